/*
 * Management interface that exposes the JTA resource factory and its service name as read-write
 * properties, on top of the inherited action attributes.
 */
package tit.biz;

import tit.base.ServiceName;
import tit.service.resource.ResourceFactory;

public interface AbstractJTAActionMBean extends AbstractActionMBean {

	public ResourceFactory getJTAResourceFactoryService();
	public void setJTAResourceFactoryService(ResourceFactory jtaResourceService);
	public ServiceName getJTAResourceFactoryServiceName();
	public void setJTAResourceFactoryServiceName(ServiceName jtaResourceServiceName);
}
