/*
 * Management interface exposing the SQL-map manager's service names, JDBC connection service list
 * and user, table and view SQL templates as readable and writable attributes.
 */
package tit.engine.sqlmap;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * SqlMapManagerActionForSqlServer declares public get and set pairs matching the table and view
 * template attributes.
 */
public interface SqlMapManagerActionMBean extends ServiceBaseMBean {    
   
    ServiceName getSqlMapManagerServiceName();
    void setSqlMapManagerServiceName(ServiceName serviceName);
	
    ServiceName getDBExecutorServiceName();
    void setDBExecutorServiceName(ServiceName serviceName);
    
	String []getJdbcConnectionServiceNames();
	void setJdbcConnectionServiceNames(String [] jdbcList);
	
	public String getUserSelectSql();
	public void setUserSelectSql(String userSelectSql);
	
	public String getTableSelectSql();
	public void setTableSelectSql(String tableSelectSql);	
	
	public String getViewSelectSql() ;
	public void setViewSelectSql(String pViewSelectSql) ;
	
}
