package tit.service.xplatform.action;

import tit.base.ServiceName;
import tit.biz.AbstractActionMBean;
import tit.service.jndi.JndiFinder;

/**
 * The Interface MultiTxActionServiceMBean.
 */
public interface MultiTxActionServiceMBean extends AbstractActionMBean {
	
	/**
	 * Gets the jndi finder service.
	 *
	 * @return the jndi finder service
	 */
	public JndiFinder getJndiFinderService();
	
	/**
	 * Sets the jndi finder service.
	 *
	 * @param pJndiFinderService the new jndi finder service
	 */
	public void setJndiFinderService(JndiFinder pJndiFinderService);
	
	/**
	 * Gets the jndi finder service name.
	 *
	 * @return the jndi finder service name
	 */
	public ServiceName getJndiFinderServiceName();
	
	/**
	 * Sets the jndi finder service name.
	 *
	 * @param pJndiFinderServiceName the new jndi finder service name
	 */
	public void setJndiFinderServiceName(ServiceName pJndiFinderServiceName);
}
