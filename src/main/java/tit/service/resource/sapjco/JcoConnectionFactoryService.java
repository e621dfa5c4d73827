package tit.service.resource.sapjco;

import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import tit.base.ServiceBase;
import tit.service.resource.ResourceFactory;
import tit.service.resource.TransactionManager;
import tit.service.resource.TransactionResource;

/**
 * Jco Connection factory. Uses a client pool or, with pooling off, creates a
 * client per resource.
 * 
 */

public class JcoConnectionFactoryService extends ServiceBase implements ResourceFactory, JcoConnectionFactoryServiceMBean {

	private String mClientId = null;

	// R3 Server Host-Name/IP-Address
	private String mHostName = null;

	// R3 USER LANGUAGE
	private String mLang = null;

	// R3 USER ID
	private String mUserId = null;

	// R3 USER PASSWORD
	private String mPassword = null;

	// JCO POOL 공유 name
	private String mPoolName = null;

	// R3 SYSTEM NUMBER
	private String mSystemNumber = null;

	// JCO Repository Name
	private String mRepositoryName = null;

	// use connection pool
	private boolean mPool = true;

	// pool max count
	private int mMaxPoolCnt = 10;

	// Defaults
	private static final String C_DEFAULT_POOL_NAME = "XFW_DEF_JCO_POOL";
	private static final String C_DEFAULT_REPOSITORY_NAME = "XFW_DEF_JCO_RES";

	private static final String C_DEFAULT_LANG = "KO";
	private static final String C_DEFAULT_SYSTEM_NUMBER = "00";

	// JCO
	private IRepository mRepository = null;

	public JcoConnectionFactoryService() {
		super();
	}

	/**
	 * Service startup
	 */
	public void startService() {

		// setting
		if (mClientId == null || mClientId.equals(""))
			throw new IllegalArgumentException("SAP client id is null.");
		if (mHostName == null || mHostName.equals(""))
			throw new IllegalArgumentException("SAP server hostname is null.");
		if (mUserId == null || mUserId.equals(""))
			throw new IllegalArgumentException("SAP user id is null.");
		if (mPassword == null || mPassword.equals(""))
			throw new IllegalArgumentException("SAP user password is null.");
		// Language, pool name, repository name and system number fall back to defaults. Client,
		// host, user and password have no default and stop the start.
		if (mLang == null || mLang.equals(""))
			mLang = C_DEFAULT_LANG;
		if (mPoolName == null || mPoolName.equals(""))
			mPoolName = C_DEFAULT_POOL_NAME;
		if (mRepositoryName == null || mRepositoryName.equals(""))
			mRepositoryName = C_DEFAULT_REPOSITORY_NAME;
		if (mSystemNumber == null || mSystemNumber.equals(""))
			mSystemNumber = C_DEFAULT_SYSTEM_NUMBER;

		// SET connection pool
		if (mPool == true) {
			// The pool and the shared repository are created only when pooling is on. With pooling
			// off, makeResource builds a repository for each client.
			JCO.addClientPool(mPoolName, mMaxPoolCnt, mClientId, mUserId, mPassword, mLang, mHostName, mSystemNumber);
			mRepository = JCO.createRepository(mRepositoryName, mPoolName);
		}
	}

	/**
	 * Service down
	 */
	public void stopService() {
		JCO.removeClientPool(mPoolName);
	}

	/**
	 * @param pResName
	 *            String
	 * @throws Exception
	 * @return TransactionResource
	 */
	public TransactionResource makeResource(String pResName) throws Exception {

		// key
		if(pResName == null || pResName.trim().equals(""))
			pResName = "_TIT_JCO_DEF";

		// Resource transaction bind 된 resoure인지 판단.
		TransactionResource resource = TransactionManager.getResource(pResName);
		// A null or blank key becomes "_TIT_JCO_DEF". A resource already bound under the key is
		// returned as is, so repeated calls with the same key share one client.
		if(resource != null)
			return resource;

		// getting resource
		JCO.Client jcoClient = null;
		IRepository repository = mRepository;
		if (mPool == true) {
			jcoClient = JCO.getClient(mPoolName);
		} else {
			jcoClient = JCO.createClient(mClientId, mUserId, mPassword, mLang, mHostName, mSystemNumber);
			jcoClient.connect();
			// Each unpooled call builds its own repository. Resources made earlier keep the repository
			// they were given.
			repository = new JCO.Repository(mRepositoryName, jcoClient);
		}

		// wrap client & repository
		JcoTransactionResource retObj = new JcoTransactionResource(jcoClient, repository);

		// bind transaction
		TransactionManager.bindResource(pResName, retObj);

		return retObj;
	}

	// getter, setter

	public String getClientId() {
		return mClientId;
	}

	public String getHostName() {
		return mHostName;
	}

	public String getLang() {
		return mLang;
	}

	public int getMaxPoolCnt() {
		return mMaxPoolCnt;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getPoolName() {
		return mPoolName;
	}

	public String getRepositoryName() {
		return mRepositoryName;
	}

	public String getSystemNumber() {
		return mSystemNumber;
	}

	public String getUserId() {
		return mUserId;
	}

	public boolean isPool() {
		return mPool;
	}

	public void setClientId(String pClientId) {
		mClientId = pClientId;
	}

	public void setHostName(String pHostName) {
		mHostName = pHostName;
	}

	public void setLang(String pLang) {
		mLang = pLang;
	}

	/**
	 * Read only when the pool is created, so a change after start does not resize it.
	 */
	public void setMaxPoolCnt(int pMaxPoolCnt) {
		mMaxPoolCnt = pMaxPoolCnt;
	}

	public void setPassword(String pPassword) {
		mPassword = pPassword;
	}

	public void setPool(boolean pPool) {
		mPool = pPool;
	}

	/**
	 * Changing this after start makes stopService remove a pool under the new name.
	 */
	public void setPoolName(String pPoolName) {
		mPoolName = pPoolName;
	}

	public void setRepositoryName(String pRepositoryName) {
		mRepositoryName = pRepositoryName;
	}

	public void setSystemNumber(String pSystemNumber) {
		mSystemNumber = pSystemNumber;
	}

	public void setUserId(String pUserId) {
		mUserId = pUserId;
	}
}
