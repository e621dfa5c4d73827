/*
 * Management interface exposing the reload interval, the SQL id and the JDBC factory service name
 * as properties, plus an on-demand reload of the code table.
 */
package tit.service.util.code;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

public interface MemoryCodeMasterServiceMBean extends ServiceBaseMBean {
	
	public long getCheckIntervalTime();
	public void setCheckIntervalTime(long pCheckIntervalTime);

	public void reloadCode();
	
	public String getCodeSqlId();
	public void setCodeSqlId(String pCodeSqlId);
	
	public ServiceName getJdbcFactoryServiceName();
	public void setJdbcFactoryServiceName(ServiceName pJdbcFactoryServiceName);
}
