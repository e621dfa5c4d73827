package tit.service.resource.jdbc;

import tit.base.ServiceBaseMBean;

/**
 * Management interface exposing the auto-commit flag and config file path of the file-driven JDBC
 * factory.
 */
public interface JdbcConnectionFactoryFileDriverServiceMBean extends ServiceBaseMBean {
	public void setAutoCommit(boolean pIsAutoCommit);
	
	public void setConfigFile(String pConfigFile);
	public String getConfigFile();
}
