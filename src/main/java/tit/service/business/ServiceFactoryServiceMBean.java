/*
 * Management interface for the factory: exposes the service-name-to-class mapping, journal mode,
 * charset and error element key, plus the names of the services the factory looks up at start.
 */
package tit.service.business;

import java.util.Properties;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * ServiceFactoryServiceMBean 인터페이스
 */
public interface ServiceFactoryServiceMBean extends ServiceBaseMBean {
    
    public Properties getServices();
    public void setServices(Properties services);
    
    /**
     * Maps onto the message record factory name held by the base service.
     */
    public ServiceName getUserMessageFactoryServiceName();
    public void setUserMessageFactoryServiceName(ServiceName serviceName);
    
    public void setJournalMode(boolean mode);
    public boolean isJournalMode();
    
    public void setJournalServiceName(ServiceName name);
    public ServiceName getJournalServiceName();
    
	public ServiceName getErrorCategoryServiceName();
	public void setErrorCategoryServiceName(ServiceName errorCategoryServiceName);
	
    public String getCharset();
    public void setCharset(String charset);

	public String getErrorElementKeyName();
	public void setErrorElementKeyName(String errorElementKeyName);
	
    public void setConfigServiceName(ServiceName config);
    public ServiceName getConfigServiceName();
    
    
    public ServiceName getResourceFactoryServiceName();
    public void setResourceFactoryServiceName(ServiceName resourceFactoryServiceName);
}
