/*
 * JMX management interface that exposes the service's root directory, config location, charset and
 * indent settings as attributes.
 */
package tit.engine.sqlmap;

import tit.base.ServiceBaseMBean;

public interface SqlMapManagerServiceMBean extends ServiceBaseMBean {
	
	void setSqlMapDirPath(String sqlMapDirPath);
	String getSqlMapDirPath();

	boolean isIndent();
	void setIndent(boolean indent);
	
	String getCharset();
	void setCharset(String charset);
	
	String getServiceConfigUrl();
	void setServiceConfigUrl(String configUrl); 
}
