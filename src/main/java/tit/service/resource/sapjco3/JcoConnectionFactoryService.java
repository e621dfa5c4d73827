/*
 * Writes a JCo destination file when the service starts and hands out transaction resources that
 * wrap the destination read back from that file. startService takes either a supplied Properties
 * set or the individual settings, checking and defaulting the latter. It writes
 * "<name>.jcoDestination" under the pool name in pool mode, or under the repository name
 * otherwise. makeResource looks the destination up by that same name, so startService must run
 * first and mPool must not change between the two. With global transactions enabled, resources are
 * registered with TransactionManager under a resource name and reused.
 */
package tit.service.resource.sapjco3;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import tit.base.ServiceBase;
import tit.service.resource.ResourceFactory;
import tit.service.resource.TransactionManager;
import tit.service.resource.TransactionResource;

/**
 * SAP JCO3 Connection 
 */
public class JcoConnectionFactoryService extends ServiceBase implements ResourceFactory,	JcoConnectionFactoryServiceMBean {

	/**
	 * Connection settings used only when no Properties set is supplied. In that case startService
	 * rejects an empty client, host, user or password, and defaults an empty language to KO and an
	 * empty system number to 00.
	 */
	private String mClientId = null;
	private String mHostName = null;
	private String mLang = null;
	private String mUserId = null;
	private String mPassword = null;
	private String mPoolName = null;
	private String mSystemNumber = null;
	private String mRepositoryName = null;
	
	/**
	 * Picks the destination name: the pool name when true, the repository name when false. It also
	 * decides whether pool limits are written and whether each new resource is pinged.
	 */
	private boolean mPool = true;
	private int mMaxPoolCnt = 10;
	private static final String C_DEFAULT_POOL_NAME = "XFW_DEF_JCO_POOL"; 
	private static final String C_DEFAULT_REPOSITORY_NAME = "XFW_DEF_JCO_RES"; 
	private static final String C_DEFAULT_LANG = "KO"; 
	private static final String C_DEFAULT_SYSTEM_NUMBER = "00"; 
	
	/**
	 * When true, makeResource first looks for a resource already registered under the requested
	 * name. It also registers each new resource under that name.
	 */
	private boolean mSupportGlobalTransaction = true;

	/**
	 * A non-empty set is written to the destination file exactly as given, and the individual
	 * settings above are neither checked nor written.
	 */
	private Properties connProperties;
    private boolean isProperties = false;

	public void startService() {
		
        if(connProperties != null && connProperties.size() > 0){
            isProperties = true;
        }else{
            isProperties = false;
            if (mClientId == null || mClientId.equals("")){
                throw new IllegalArgumentException("SAP client id is empty.");
            }
            if (mHostName == null || mHostName.equals("")){
                throw new IllegalArgumentException("SAP server hostname is empty.");
            }
            if (mUserId == null || mUserId.equals("")){
                throw new IllegalArgumentException("SAP user id is empty.");
            }
            if (mPassword == null || mPassword.equals("")){
                throw new IllegalArgumentException("SAP user password is empty.");
            }
            if (mLang == null || mLang.equals("")){
                mLang = C_DEFAULT_LANG;
            }
            if (mSystemNumber == null || mSystemNumber.equals("")){
                mSystemNumber = C_DEFAULT_SYSTEM_NUMBER;
            }
        }
        // Name defaults apply in both branches. With empty names the file becomes
        // XFW_DEF_JCO_POOL.jcoDestination in pool mode, or XFW_DEF_JCO_RES.jcoDestination
        // otherwise.
        if (mPoolName == null || mPoolName.equals("")){
			mPoolName = C_DEFAULT_POOL_NAME;
		}
		if (mRepositoryName == null || mRepositoryName.equals("")){
			mRepositoryName = C_DEFAULT_REPOSITORY_NAME;
		}
		if (mSystemNumber == null || mSystemNumber.equals("")){
			mSystemNumber = C_DEFAULT_SYSTEM_NUMBER;
		}
		if(isProperties){
            if (mPool) {
                createDestinationDataFile(mPoolName, connProperties);
            }else{
                createDestinationDataFile(mRepositoryName, connProperties);
            }
		}else{
			// Set Connection Variable
			Properties connectProperties = new Properties();
			// The keys are JCo destination property names, and JCoDestinationManager reads them
			// back from the written file in makeResource.
			connectProperties.setProperty("jco.client.ashost", mHostName);
			connectProperties.setProperty("jco.client.sysnr",  mSystemNumber);
			connectProperties.setProperty("jco.client.client", mClientId);
			connectProperties.setProperty("jco.client.user", mUserId);
			connectProperties.setProperty("jco.client.passwd", mPassword);
			connectProperties.setProperty("jco.client.lang", mLang);
			
			if (mPool) {
				// Capacity follows mMaxPoolCnt and the peak limit is 10 or the capacity, whichever
				// is larger. For example, setMaxPoolCnt(20) writes pool_capacity 20 and peak_limit 20.
				connectProperties.setProperty("jco.destination.pool_capacity",String.valueOf(mMaxPoolCnt));
				connectProperties.setProperty("jco.destination.peak_limit",String.valueOf(Math.max(10, mMaxPoolCnt)));
				createDestinationDataFile(mPoolName, connectProperties);
			}else{
				createDestinationDataFile(mRepositoryName, connectProperties);
			}
		}
	}

	public void stopService() {
		if (mPool) {
		}
	}
	
	private static void createDestinationDataFile(String destinationName, Properties connectProperties)	{
		// The path is relative, so the file is created in the process's current working directory.
		// Passing false for append replaces any existing file of that name.
		File destCfg = new File(destinationName+".jcoDestination");
		try	{
			FileOutputStream fos = new FileOutputStream(destCfg, false);
			connectProperties.store(fos, "jco test!");
			fos.close();
		}catch (Exception e)	{
			// A write failure becomes an unchecked exception, so startService fails instead of
			// carrying on with no destination file.
			throw new RuntimeException("Unable to create the destination files", e);
		}
	}
	
	/** 
	 * Transaction Resource 불러온다.  내부적으로 Transaction이 ResourceName이 있으면 Transaction에서 가져오고
	 * 트랜잭션에 없으면 새로 생성해서 전달함. 
	 */
	public TransactionResource makeResource(String resourceName) throws Exception{
		return makeResource(resourceName, false);
	}
	/**
	 * Null or blank names fall back to _TIT_JCO_DEF. With global transactions on and newTrans
	 * false, a resource already registered under the name is returned unchanged. Otherwise a new
	 * resource wraps the destination and, when global transactions are on, is registered under
	 * that name.
	 */
	public TransactionResource makeResource(String resourceName, boolean newTrans) throws Exception {
		JCoDestination destination = null;
		if (resourceName == null || resourceName.trim().equals("")){
			resourceName = "_TIT_JCO_DEF";
		}
		if (isSupportGlobalTransaction() && ! newTrans){
			TransactionResource resource =TransactionManager.getResource(resourceName); 
			if (resource != null){
				return resource;
			}
		}
		if (mPool){
			// ping makes a round trip to SAP and throws if the destination cannot be reached, so a
			// bad pooled destination fails here. The non-pooled branch skips this check.
			destination = JCoDestinationManager.getDestination(mPoolName);
			destination.ping();
		}else{
			destination = JCoDestinationManager.getDestination(mRepositoryName);
		}
		JcoTransactionResource resource = new JcoTransactionResource(destination);
		if (isSupportGlobalTransaction()){
			TransactionManager.bindResource(resourceName, resource);
		}
		return (TransactionResource)resource;
	}
	
	 public String getClientId() {		return mClientId; 	 	}
	 public String getHostName() {		return mHostName;	}
	 public String getLang() {		return mLang; 	 	}
	 public int getMaxPoolCnt() {		return mMaxPoolCnt;	}
	 public String getPassword() {		return mPassword; 	 	}
	 public String getPoolName() {		return mPoolName; 	 	}
	 public String getRepositoryName() {		return mRepositoryName; 	 	}
	 public String getSystemNumber() {		return mSystemNumber;	}
	 public String getUserId() {		return mUserId;  	 	}
	 public boolean isPool() {		return mPool; 	 	}
	 public void setClientId(String clientId) {		mClientId = clientId; 	 	}
	 public void setHostName(String hostName) {		mHostName = hostName;	}
	 public void setLang(String lang) {		mLang = lang; 	 	}
	 public void setMaxPoolCnt(int maxPoolCnt) {		mMaxPoolCnt = maxPoolCnt;	}
	 public void setPassword(String password) {		mPassword = password; 	 	}
	 public void setPool(boolean bool) {		mPool = bool; 	 	}
	 public void setPoolName(String poolName) {		mPoolName = poolName; 	 	}
	 public void setRepositoryName(String rName) {		mRepositoryName = rName; 	 	}
	 public void setSystemNumber(String sNumber) {		mSystemNumber = sNumber;}
	 public void setUserId(String userId) { mUserId  = userId; 	}

	public boolean isSupportGlobalTransaction() {
		return mSupportGlobalTransaction;
	}
	public void setSupportGlobalTransaction(boolean supportGlobalTransaction) {
		mSupportGlobalTransaction = supportGlobalTransaction;
	}
    /**
     * Must be set before startService to take effect. A non-empty set replaces the individual
     * settings for the destination file.
     */
    public void setProperties(Properties connProperties) {
        this.connProperties = connProperties;
    }

    public Properties getProperties() {
        return this.connProperties;
    }

}
