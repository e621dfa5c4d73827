/*
 * Runs the current command row of the status and returns an output dataset or null.
 */
package tit.service.miplatform.base;

import com.tobesoft.platform.data.Dataset;

public interface DefaultMiplatformService {
	public Dataset executeService(ServiceExecuteStatus sm) throws Exception;
}
