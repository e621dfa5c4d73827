package tit.service.jndi;

import java.util.Properties;

import tit.base.ServiceBaseMBean;

public interface JndiFinderServiceMBean extends ServiceBaseMBean {
	/**
	 * InitialContext environment (java.naming.factory.initial, java.naming.provider.url, ...);
	 * none gives the platform's default context (jndi.properties).
	 */
	public void setEnvironment(Properties pEnvironment);

	public Properties getEnvironment();

	/**
	 * Put before every name looked up, e.g. "java:comp/".
	 */
	public void setPrefix(String pPrefix);

	public String getPrefix();
}
