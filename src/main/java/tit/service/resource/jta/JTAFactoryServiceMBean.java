package tit.service.resource.jta;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * Management interface for the JTA factory's finder service name and its default UserTransaction
 * lookup name.
 */
public interface JTAFactoryServiceMBean extends ServiceBaseMBean {
	public void setJndiFinderServiceName(ServiceName jndiFinderServiceName);

	public ServiceName getJndiFinderServiceName();

	public void setUserTransactionName(String userTxName);

	public String getUserTransactionName();
}
