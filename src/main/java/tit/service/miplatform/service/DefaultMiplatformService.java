/*
 * Contract for running SQL described by a service request and returning the result as a Dataset.
 */
package tit.service.miplatform.service;

import com.tobesoft.platform.data.Dataset;

import tit.service.miplatform.action.ServiceRequest;

public interface DefaultMiplatformService {
	public Dataset executeSql(ServiceRequest serviceRequest) throws Exception;
}
