/*
 * Management interface for the file-backed config: the file list and the check interval in
 * milliseconds, where zero or less means load once at start.
 */
package tit.service.business.config;

import tit.base.ServiceBaseMBean;

public interface FileConfigServiceMBean extends ServiceBaseMBean {
    
    public void setConfigFiles(String[] configFiles);
    public String[] getConfigFiles();
    public long getFileCheckInterval();
    public void setFileCheckInterval(long interval);    
}
