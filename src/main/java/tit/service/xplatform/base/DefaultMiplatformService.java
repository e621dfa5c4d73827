/*
 * Contract for a service that runs the current command row and may return a dataset.
 */
package tit.service.xplatform.base;

import com.tobesoft.xplatform.data.DataSet;

public interface DefaultMiplatformService {
	public DataSet executeService(ServiceExecuteStatus status)throws Exception;
}
