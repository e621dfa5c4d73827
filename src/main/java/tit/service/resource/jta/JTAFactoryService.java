/*
 * Produces JTA transaction resources by looking up a UserTransaction through a JndiFinder service.
 * startService fetches the finder by its configured service name, replacing any finder passed to
 * setJndiFinder earlier. Each makeResource call looks up a UserTransaction and returns it already
 * begun.
 */
package tit.service.resource.jta;

import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.base.lang.ServiceException;
import tit.service.jndi.JndiFinder;
import tit.service.resource.ResourceFactory;
import tit.service.resource.TransactionResource;

public class JTAFactoryService extends ServiceBase implements
		ResourceFactory, JTAFactoryServiceMBean {
	private JndiFinder mJndiFinder = null;
	private ServiceName mJndiFinderServiceName = null;
	/**
	 * JNDI name used when a request names none; it starts empty.
	 */
	private String userTxName = "";

	public void startService() {
		mJndiFinder = (JndiFinder) ServiceManagerFactory.getServiceObject(mJndiFinderServiceName);
	}

	public void stopService() {
		mJndiFinder = null;
	}

	public TransactionResource makeResource(String pResName) throws Exception {
		UserTransaction userTx = null;

		// A null or empty request name falls back to userTxName.
		if(pResName == null || pResName.length() == 0){
			pResName = userTxName;
		}
		try {
			userTx = (UserTransaction) mJndiFinder.lookup(pResName, UserTransaction.class);
		} catch(NamingException nex) {
			throw new ServiceException("JTAFactoryService001" , "NamingException key is " + pResName, nex);
		}
		// The resource constructor calls begin, so a returned resource always holds a started
		// transaction.
		return new JTATransactionResource(userTx);
	}

	public void setJndiFinderServiceName(ServiceName jndiFinderServiceName) {
		mJndiFinderServiceName = jndiFinderServiceName;
	}

	public ServiceName getJndiFinderServiceName() {
		return mJndiFinderServiceName;
	}

	public void setJndiFinder(JndiFinder finder) {
		this.mJndiFinder = finder;
	}

	public String getUserTransactionName() {
		return userTxName;
	}

	public void setUserTransactionName(String userTxName) {
		this.userTxName = userTxName;
	}
}
