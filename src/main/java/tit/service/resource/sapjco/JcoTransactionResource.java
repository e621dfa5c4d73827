package tit.service.resource.sapjco;

import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import tit.service.resource.TransactionResource;

/**
 * Jco Connection Wrapper class.
 * 
 */
public class JcoTransactionResource implements TransactionResource {

	// Jco Client
	private JCO.Client mJCOClient = null;

	// Jco Repository
	private IRepository mRepository = null;

	/**
	 * constructor
	 * 
	 * JCO CONNECTION MANAGER 에 의해 호출.
	 */
	public JcoTransactionResource(JCO.Client jcoClient, IRepository jcoRepository) {

		mJCOClient = jcoClient;
		mRepository = jcoRepository;
	}

	public void close() throws Exception {

		// A null client is left alone. A pooled client goes back to its pool; any other
		// live client is disconnected.
		if (mJCOClient != null) {
			if (mJCOClient.isPooled()) {
				JCO.releaseClient(mJCOClient);
			} else if (mJCOClient.isAlive())
				mJCOClient.disconnect();
		}
	}

	/**
	 * JCO 트랜잭션인 commit, rollback 시 특별한 동작이 없다.
	 */
	public void commit() throws Exception {

	}

	public Object getResource() {

		return mJCOClient;
	}

	public void rollback() throws Exception {

	}

	/**
	 * getter
	 * 
	 * @return IRepository
	 */
	public IRepository getJcoRepository() {
		// With pooling on, every resource from one factory shares the same repository.
		return mRepository;
	}
}
