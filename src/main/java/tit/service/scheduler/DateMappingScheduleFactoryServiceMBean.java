/*
 * Adds the DateEvaluator service name to the key-mapping schedule factory attributes.
 */
package tit.service.scheduler;

import tit.base.ServiceName;

public interface DateMappingScheduleFactoryServiceMBean extends KeyMappingScheduleFactoryServiceMBean
{
    public void setDateEvaluatorServiceName(ServiceName pServiceName);
    public ServiceName getDateEvaluatorServiceName();
}
