package tit.service.resource.sapjco;

import tit.base.ServiceBaseMBean;

/**
 * Sap jco info class.
 * 
 */

public interface JcoConnectionFactoryServiceMBean extends ServiceBaseMBean {

	/**
	 * connection pool 접근시 명칭
	 * 
	 * @param p
	 *            String
	 */
	public void setPoolName(String p);

	public String getPoolName();

	/**
	 * SAP client id
	 * 
	 * @param p
	 *            String
	 */
	public void setClientId(String p);

	public String getClientId();

	/**
	 * connection pool size
	 * 
	 * @param p
	 *            int
	 */
	public void setMaxPoolCnt(int p);

	/**
	 * Used only when the pool is created at start; a later change does not resize it.
	 */
	public int getMaxPoolCnt();

	/**
	 * SAP user id
	 * 
	 * @param p
	 *            String
	 */
	public void setUserId(String p);

	public String getUserId();

	/**
	 * SAP user password
	 * 
	 * @param p
	 *            String
	 */
	public void setPassword(String p);

	public String getPassword();

	/**
	 * SAP server hostname
	 * 
	 * @param p
	 *            String
	 */
	public void setHostName(String p);

	public String getHostName();

	/**
	 * SAP server system number
	 * 
	 * @param systemNumber
	 *            String
	 */
	public void setSystemNumber(String systemNumber);

	/**
	 * An empty value is replaced by "00" at start.
	 */
	public String getSystemNumber();

	/**
	 * SAP server,client사용 언어
	 * 
	 * @param p
	 *            String
	 */
	public void setLang(String p);

	/**
	 * An empty value is replaced by "KO" at start.
	 */
	public String getLang();

	/**
	 * JCO repository 명칭
	 * 
	 * @param repositoryName
	 *            String
	 */
	public void setRepositoryName(String repositoryName);

	public String getRepositoryName();

	/**
	 * pooling 여부
	 * 
	 * @return boolean
	 */
	public boolean isPool();

	/**
	 * With pooling off, every makeResource call whose key is not already bound opens its own
	 * client and repository.
	 */
	public void setPool(boolean pool);
}
