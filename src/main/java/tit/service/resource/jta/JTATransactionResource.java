package tit.service.resource.jta;

import javax.transaction.UserTransaction;

import tit.service.resource.TransactionResource;

/**
 * Wraps a UserTransaction, forwarding commit and rollback to it; close does nothing, so the
 * transaction ends only by commit or rollback.
 */
public class JTATransactionResource implements TransactionResource {
	private UserTransaction userTx = null;

	public JTATransactionResource(UserTransaction p) throws Exception {

		userTx = p;
		// Beginning here means construction fails if the transaction cannot start.
		userTx.begin();
	}

	public void close() throws Exception {

	}

	public void commit() throws Exception {

		if (userTx != null)
			userTx.commit();
	}

	public Object getResource() {

		return userTx;
	}

	public void rollback() throws Exception {

		if (userTx != null)
			userTx.rollback();
	}
}
