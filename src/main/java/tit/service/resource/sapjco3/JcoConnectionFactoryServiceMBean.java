/*
 * Management interface exposing the connection factory's settings as attribute getters and
 * setters. The implementing service uses these values when startService writes the destination
 * file. The Properties set and the global-transaction switch are not part of this interface.
 */
package tit.service.resource.sapjco3;

import tit.base.ServiceBaseMBean;

/** 
 * SAP JCO3 Connection 
 */
public interface JcoConnectionFactoryServiceMBean extends ServiceBaseMBean {
	public String getPoolName();
	public void setPoolName(String poolName);
	
	public String getClientId();
	public void setClientId(String clientId);
	
	public int getMaxPoolCnt();
	public void setMaxPoolCnt(int maxPoolCnt);

	public String getUserId();
	public void setUserId(String userId);
	
	public String getPassword();
	public void setPassword(String password);

	public String getHostName();
	public void setHostName(String hostName);
	

	public String getSystemNumber();
	public void setSystemNumber(String systemNumber);
	
	public String getLang();
	public void setLang(String lang);

	public String getRepositoryName();
	public void setRepositoryName(String repositoryName);

	public boolean isPool();
	public void setPool(boolean bool);
}
