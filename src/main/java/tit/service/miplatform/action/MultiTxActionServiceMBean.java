/*
 * Management interface for the multi-transaction action, exposing the JNDI finder that supplies
 * its UserTransaction, settable directly or by service name.
 */
package tit.service.miplatform.action;

import tit.base.ServiceName;
import tit.biz.AbstractActionMBean;
import tit.service.jndi.JndiFinder;

public interface MultiTxActionServiceMBean extends AbstractActionMBean {
	
	public JndiFinder getJndiFinderService();
	
	public void setJndiFinderService(JndiFinder service);
	
	public ServiceName getJndiFinderServiceName();
	
	public void setJndiFinderServiceName(ServiceName serviceName);
}
