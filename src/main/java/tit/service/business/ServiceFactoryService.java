/*
 * Creates business service objects by name. startService looks up the resource factory, journal,
 * error category and config services through ServiceManagerFactory, then registers this factory
 * with ServiceFactoryManager. createService maps a name to a class name through the Services
 * properties, loads and caches that class, and instantiates it. It then hands the new object the
 * dependencies held in the fields, adding charset and output type for AbstractAction instances.
 * createService works only between startService and stopService, since the class cache and the
 * looked-up services are set up in the first and dropped in the second.
 */
package tit.service.business;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.biz.AbstractAction;
import tit.biz.AbstractBusinessService;
import tit.service.business.config.Config;
import tit.service.core.msg.MessageRecordFactory;
import tit.service.journal.Journal;
import tit.service.resource.ResourceFactory;
import tit.service.writer.RecordCategory;

/**
 * ServiceFactory class
 */
public class ServiceFactoryService extends ServiceBase implements ServiceFactoryServiceMBean, ServiceFactory{
	
    /**
     * Either looked up at start from mResourceFactoryServiceName or set directly, and passed to
     * every created service.
     */
    protected ResourceFactory mResourceFactory;
    protected ServiceName mResourceFactoryServiceName;
    
    protected ServiceName mJournalServiceName;
    protected ServiceName mErrorCategoryServiceName;
    protected RecordCategory mErrorCategoryService;    
    protected Journal mJournalService;
    protected boolean mJournalMode = false;
    protected String mErrorElementKeyName;
    /**
     * Holds the fallback encoding whenever setCharset is given an encoding the JVM does not
     * support.
     */
    protected String mCharset = C_DEFAULT_CHARSET;
    /**
     * Maps a service name to a fully qualified class name; a name absent here cannot be created.
     */
    protected Properties mServiceInfo;
    /**
     * Cache from service name to loaded Class, rebuilt empty on each start so a restart reloads
     * classes; synchronized because createService may run on several threads.
     */
    protected Map mClassInfo; 
    protected ServiceName mConfigServiceName;
    
    protected Config mConfig = null;
    
    protected static final String C_DEFAULT_JOURNAL_SVC_NAME = "DefaultJournalServiec";
    protected static final String C_DEFAULT_CHARSET = "euc-kr";
    protected static final String C_DEFAULT_ERROR_ELEMENT_NAME = "ERROR";
    
    /**
     * Passed only to AbstractAction instances, together with mCharset.
     */
    protected String mOutputType = null;
    

    public ServiceFactoryService(){
        super();
    }


    public void startService() throws Exception {
        // The lookup runs only when a name was configured, so with no name a factory set directly
        // through the setter is kept.
        if(mResourceFactoryServiceName != null && !mResourceFactoryServiceName.equals("")){
        	mResourceFactory = (ResourceFactory)ServiceManagerFactory.getServiceObject(mResourceFactoryServiceName);
        }
        
        mClassInfo = Collections.synchronizedMap(new HashMap());
        
        // A journal is looked up only in journal mode; with no name given, the default journal
        // service name is used.
        if(isJournalMode()){
            if(mJournalServiceName == null || mJournalServiceName.equals(""))
                mJournalServiceName = new ServiceName(C_DEFAULT_JOURNAL_SVC_NAME);
            mJournalService = (Journal) ServiceManagerFactory.getServiceObject(mJournalServiceName);
        }
        
        if(mErrorCategoryServiceName != null && !mErrorCategoryServiceName.equals("")){
            mErrorCategoryService = (RecordCategory) ServiceManagerFactory.getServiceObject(mErrorCategoryServiceName);
        }
        

        if(mConfigServiceName != null && !mConfigServiceName.equals("")) {
            mConfig = (Config) ServiceManagerFactory.getServiceObject(mConfigServiceName);
        }
        // If any lookup above throws, this registration does not happen.
        ServiceFactoryManager.register(this);        
    }
    

    public void stopService() throws Exception {
        // Drops the references taken at start; the config reference and the configured names are
        // kept, so a later start looks the services up again.
        mResourceFactory = null;
        mClassInfo = null;
        mJournalService = null;
        mErrorCategoryService = null;
        ServiceFactoryManager.unregister(this);
    }
    
    
    public ServiceName getResourceFactoryServiceName() {
        return mResourceFactoryServiceName;
    }

    public void setResourceFactoryServiceName(ServiceName name) {
        mResourceFactoryServiceName = name;
    }    

    public Properties getServices() {
        return mServiceInfo;
    }
    
    public void setServices(Properties serviceInfo) {
        mServiceInfo = serviceInfo;
    }
 
    /**
     * A factory without Services contains none.
     */
    public boolean containsService(String serviceName) {
        // A name counts as present only if Services maps it to a non-null value.
        Object obj = mServiceInfo == null ? null : mServiceInfo.get(serviceName);
        return (obj == null) ? false:true;
    }
    
    public ServiceName getUserMessageFactoryServiceName() {
        // Alias that reads the message record factory name kept by the base class.
        return getSystemMessageRecordFactoryServiceName();
    }

    public void setUserMessageFactoryServiceName(ServiceName name) {
        setSystemMessageRecordFactoryServiceName(name);
    }


    public String getErrorElementKeyName() {
        return mErrorElementKeyName;
    }


    public void setErrorElementKeyName(String errorElementKeyName) {
        mErrorElementKeyName = errorElementKeyName;
    }


    public ServiceName getErrorCategoryServiceName() {
        return mErrorCategoryServiceName;
    }


    public void setErrorCategoryServiceName(ServiceName errorCategoryServiceName) {
        mErrorCategoryServiceName = errorCategoryServiceName;
    }


    public ServiceName getJournalServiceName() {
        return mJournalServiceName;
    }

    public boolean isJournalMode() {
        return mJournalMode;
    }

    public void setJournalMode(boolean mode) {
        mJournalMode = mode;
    }
    
    public void setJournalServiceName(ServiceName name) {
        mJournalServiceName = name;
    }


    public void setConfigServiceName(ServiceName config){
        mConfigServiceName = config;
    }


    public ServiceName getConfigServiceName(){
        return mConfigServiceName;
    }


    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        try {
            // Encoding the empty string only probes the charset: getBytes throws
            // UnsupportedEncodingException for an unknown name, so setCharset("no-such") leaves
            // mCharset as euc-kr.
            new String("").getBytes(charset);
            mCharset = charset;
        }
        catch(UnsupportedEncodingException e) {
            mCharset = C_DEFAULT_CHARSET;
        }        
    }    
    
    public RecordCategory getErrorCategoryService() {
        return mErrorCategoryService;
    }


    public void setErrorCategoryService(RecordCategory errorCategoryService) {
        mErrorCategoryService = errorCategoryService;
    }
    
   	
	/**
	 * JournalService를 반환한다.
	 * @return
	 */
	public Journal getJournalService() {
	    return mJournalService;
	}

	/**
	 * JournalService를 설정한다.
	 * @param journal
	 */
	public void setJournalService(Journal journal) {
	    mJournalService = journal;
	}
 
	
	public Config getConfig(){
	    return mConfig;
	}
	
	
    public void setConfig(Config config) {
        this.mConfig = config;
    }
    
    public MessageRecordFactory getUserMessageFactory() {
        return getMessageRecordFactory();
    }    
    
    
    public ResourceFactory getResourceFactory(){
        return mResourceFactory;
    }
    
    public void setResourceFactory(ResourceFactory resourceFactory){
        mResourceFactory = resourceFactory;
    }       
    

    public Object createService(String svcName) throws Exception{
        // state 3: service started
        if(getState() != 3) {
            throw new IllegalAccessException("ActionFactoryService is not started.");
        }
        // Checked before the cache, so an unknown name fails with IllegalArgumentException rather
        // than a wrapped ClassNotFoundException.
        if(!containsService(svcName)){
            throw new IllegalArgumentException(svcName + " is not valid.");
        }
        
        Class svcClass = (Class) mClassInfo.get(svcName);
        AbstractBusinessService service = null;
        try{
            // The first request for a name loads the class named in Services and caches it; later
            // requests reuse that Class, but every call still builds a new instance with the
            // no-arg constructor.
            if(svcClass ==null){
                svcClass = Class.forName(mServiceInfo.getProperty(svcName));
                mClassInfo.put(svcName, svcClass);                
            }
            service = (AbstractBusinessService) svcClass.newInstance();
        }
        catch(InstantiationException e){
            throw new ServiceCreateFailedException(svcName, e);
        }
        catch(IllegalAccessException e){
            throw new ServiceCreateFailedException(svcName, e);
        }
        catch(ClassNotFoundException e){
            throw new ServiceCreateFailedException(svcName, e);
        }
        catch(ClassCastException e){
            // A configured class that is not an AbstractBusinessService is reported as a bad
            // argument rather than as a creation failure.
            throw new IllegalArgumentException("Class type of " + svcName + " is not ActionService.");
        }
        
        // Each new instance gets this factory's current dependencies, so changes made later
        // through the setters affect only services created afterwards.
        service.setErrorCategoryService(getErrorCategoryService());
        service.setErrorElementKeyName(getErrorElementKeyName());
        service.setResourceFactory(getResourceFactory());
        service.setJournalService(getJournalService());
        service.setLogger(getLogger());
        service.setMessageRecordFactory(getMessageRecordFactory());
        service.setJournalMode(isJournalMode());
        service.setConfig(getConfig());
        
        // Only AbstractAction instances receive the charset and output type.
        if(service instanceof AbstractAction) {
            ((AbstractAction)service).setCharset(getCharset());
            ((AbstractAction)service).setOutputType(getOutputType());
        }
        
        return service;
    }

    public void setOutputType(String outputType){
        mOutputType = outputType;
    }
    
    public String getOutputType(){
        return mOutputType;
    }
    
}
