/*
 * Contract for "AS" rows, which run a select and then a found or not-found statement.
 */
package tit.service.xplatform.base;

import com.tobesoft.xplatform.data.DataSet;

public interface ExecuteAfterSelectService {
	public DataSet executeService(ServiceExecuteStatus status)throws Exception;
}
