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
 * Action을 만들어내는 서비스.
 */
public class ActionFactoryService extends ServiceBase
    implements ServiceFactoryServiceMBean, ServiceFactory {
    /**
     * Fields such as mResourceFactory, mJournalService, mErrorCategoryService and mConfig are
     * either set directly by setters or looked up from their service names in startService; a
     * lookup only overwrites a field when the matching name is set.
     */
    protected ResourceFactory mResourceFactory;
    protected ServiceName mResourceFactoryServiceName;
    protected ServiceName mJournalServiceName;
    protected ServiceName mErrorCategoryServiceName;
    protected RecordCategory mErrorCategoryService;
    protected Journal mJournalService;
    protected boolean mJournalMode = false;
    protected String mErrorElementKeyName;
    protected String mCharset = C_DEFAULT_CHARSET;
    protected Properties mServiceInfo;
    /**
     * This class cache is rebuilt empty on every start and set to null on stop, so loaded classes
     * are cached only for one start/stop cycle.
     */
    protected Map mClassInfo;//key: 서비스 이름<String>, value: 클래스<Class>
    
    protected ServiceName mConfigServiceName;
    protected Config mConfig = null; 

    protected static final String C_DEFAULT_JOURNAL_SVC_NAME
        = "DefaultJournalServiec";
    /**
     * Initial charset, and the fallback used by setCharset when a name is not supported.
     */
    protected static final String C_DEFAULT_CHARSET = "euc-kr";
    protected static final String C_DEFAULT_ERROR_ELEMENT_NAME = "ERROR";

    /**
     * Servcie 시작시에 서비스 이름에 따른 서비스 객체를 찾는다.
     */
    public void startService() throws Exception {
        // Each dependency is looked up only when its name is set. Registration with
        // ServiceFactoryManager comes last, so lookups find this factory only after its
        // dependencies are resolved.
        if ((mResourceFactoryServiceName != null)
            && !mResourceFactoryServiceName.equals("")) {
            mResourceFactory = (ResourceFactory) ServiceManagerFactory
                .getServiceObject(mResourceFactoryServiceName);
        }

        mClassInfo = Collections.synchronizedMap(new HashMap());

        // Journal이 있는 경우 찾는다.
        if (isJournalMode()) {
            // The default journal name is used only in journal mode. Without journal mode no
            // journal is looked up, and mJournalService keeps any value set directly.
            if ((mJournalServiceName == null)
                || mJournalServiceName.equals("")) {
                mJournalServiceName = new ServiceName(
                    C_DEFAULT_JOURNAL_SVC_NAME);
            }
            mJournalService = (Journal) ServiceManagerFactory
                .getServiceObject(mJournalServiceName);
        }

        if ((mErrorCategoryServiceName != null)
            && !mErrorCategoryServiceName.equals("")) {
            mErrorCategoryService = (RecordCategory) ServiceManagerFactory
                .getServiceObject(mErrorCategoryServiceName);
        }
        
        if ((mConfigServiceName != null)
            && !mConfigServiceName.equals("")) {
            mConfig = (Config) ServiceManagerFactory
                .getServiceObject(mConfigServiceName);
        }

        // register in ServiceFactoryManager
        ServiceFactoryManager.register(this);
    }

    /**
     * Servcie 를 멈춘다.
     */
    public void stopService() throws Exception {
        // mConfig and the configured service names are kept, so a later start resolves them again.
        mResourceFactory = null;
        mClassInfo = null;
        mJournalService = null;
        mErrorCategoryService = null;
        // unregister from ServiceFactoryManager
        ServiceFactoryManager.unregister(this);
    }

    /**
     * 생성하고자 하는 customer service의 리소스 팩토리 서비스 이름을 지정
     */
    public ServiceName getResourceFactoryServiceName() {
        return mResourceFactoryServiceName;
    }

    public void setResourceFactoryServiceName(ServiceName serviceName) {
        mResourceFactoryServiceName = serviceName;
    }

    /**
     * 생성하려는 서비스 정보를 반환. key:service name value:class name
     */
    public Properties getServices() {
        return mServiceInfo;
    }

    /**
     * 서비스를 생성하기 위한 서비스 정보를 설정.<br> key: implemented service 이름<br> value:
     * 구현 클래스 이름(package path 포함)
     */
    public void setServices(Properties services) {
        mServiceInfo = services;
    }

    /**
     * 이 서비스 팩토리에서 이름으로 지정한 서비스를 생성할 수 있는지 확인.
     * 
     * @param serviceName 서비스 이름
     * @return 서비스 가능 여부. 생성가능한 서비스이면 <code>true</code>, 그렇지 않으면
     *          <code>false</code>
     */
    public boolean containsService(String serviceName) {
        // Only keys with a non-null value count; a factory without Services contains none.
        return mServiceInfo != null && mServiceInfo.get(serviceName) != null;
    }

    /**
     * 메시지 레코드를 만들기 위한 메시지 팩토리 서비스 이름.<br>
     * {@link #getSystemMessageRecordFactoryServiceName()} 와 같다.
     */
    public ServiceName getUserMessageFactoryServiceName() {
        return getSystemMessageRecordFactoryServiceName();
    }

    /**
     * 메시지 레코드를 만들기 위한 메시지 팩토리 서비스 이름.<br>
     * {@link #setSystemMessageRecordFactoryServiceName(ServiceName)} 와 같다.
     */
    public void setUserMessageFactoryServiceName(ServiceName serviceName) {
        setSystemMessageRecordFactoryServiceName(serviceName);
    }

    /**
     * 생성한 서비스의 에러 정보를 넣을 엘리먼트의 키 이름. customer생성 서비스에서 에러가 발생한 경우
     * errorKeyName값을 가진 엘리먼트를 만들어 에러 메시지를 넣는다
     */
    public String getErrorElementKeyName() {
        return this.mErrorElementKeyName;
    }

    public void setErrorElementKeyName(String mErrorElementKeyName) {
        this.mErrorElementKeyName = mErrorElementKeyName;
    }

    /**
     * 에러 메시지를 얻기 위한 에러 카테고리 서비스 이름.
     */
    public ServiceName getErrorCategoryServiceName() {
        return this.mErrorCategoryServiceName;
    }

    /**
     * 에러 메시지를 얻기 위한 에러 카테고리 서비스 이름.
     */
    public void setErrorCategoryServiceName(ServiceName errorCategoryName) {
        this.mErrorCategoryServiceName = errorCategoryName;
    }

    /**
     * 저널 서비스 이름.
     */
    public ServiceName getJournalServiceName() {
        return this.mJournalServiceName;
    }

    /**
     * 저널 작성 여부.
     */
    public boolean isJournalMode() {
        return this.mJournalMode;
    }

    public void setJournalMode(boolean mJournalMode) {
        this.mJournalMode = mJournalMode;
    }

    public void setJournalServiceName(ServiceName journalSvcName) {
        this.mJournalServiceName = journalSvcName;
    }

    public void setConfigServiceName(ServiceName serviceName) {
        this.mConfigServiceName = serviceName;
    }

    public ServiceName getConfigServiceName() {
        return this.mConfigServiceName;
    }


    /**
     * 서비스 문자셋.
     */
    public String getCharset() {
        return this.mCharset;
    }

    public void setCharset(String charset) {
        // The name is checked by encoding an empty string. An unsupported name falls back to
        // euc-kr instead of raising an error.
        try {
            new String("").getBytes(charset);
            this.mCharset = charset;
        } catch (UnsupportedEncodingException e) {
            this.mCharset = C_DEFAULT_CHARSET;
        } 
    }

    /**
     * 에러 카테고리 서비스 객체.
     */
    public RecordCategory getErrorCategoryService() {
        return this.mErrorCategoryService;
    }

    public void setErrorCategoryService(RecordCategory errorCategory) {
        this.mErrorCategoryService = errorCategory;
    }

    /**
     * 메시지 레코드 팩토리 서비스 객체.
     */
    public MessageRecordFactory getUserMessageFactory() {
        return getMessageRecordFactory();
    }

    /**
     * 저널 서비스 객체.
     */
    public Journal getJournalService() {
        return this.mJournalService;
    }

    public void setJournalService(Journal journal) {
        this.mJournalService = journal;
    }

    public Config getConfig() {
        return mConfig;
    }

    public void setConfig(Config config) {
        mConfig = config;
    }
    
    /**
     * 리소스 팩토리 서비스 객체.
     */
    public ResourceFactory getResourceFactory() {
        return this.mResourceFactory;
    }

    public void setResourceFactory(ResourceFactory resourceFactory) {
        this.mResourceFactory = resourceFactory;
    }

    /**
     * 서비스를 생성한다.
     * 
     * @return 서비스 객체
     */
    public Object createService(String serviceId) throws Exception {
        // Instances are created only while getState() returns 3; any other state raises
        // IllegalAccessException.
        if (getState() != 3)
            throw new IllegalAccessException(
                "ActionFactoryService is not started.");

        if (!containsService(serviceId))
            throw new IllegalArgumentException(serviceId
                + " is not valid.");

        // The class for each serviceId is loaded on first use and cached, so later calls skip
        // Class.forName.
        Class clazz = (Class) mClassInfo.get(serviceId);
        AbstractBusinessService service = null;
        try {
            //첫 번째 생성시는 클래스를 로드하여 저장해 둔다.
            if (clazz == null) {
                clazz = Class.forName(mServiceInfo.getProperty(serviceId));
                mClassInfo.put(serviceId, clazz);
            }
            // The class needs an accessible no-arg constructor. Reflection failures are wrapped in
            // ServiceCreateFailedException. A class that is not an AbstractBusinessService becomes
            // IllegalArgumentException.
            service = (AbstractBusinessService) clazz.newInstance();
        } catch (InstantiationException e) {
            throw new ServiceCreateFailedException(serviceId, e);
        } catch (IllegalAccessException e) {
            throw new ServiceCreateFailedException(serviceId, e);
        } catch (ClassNotFoundException e) {
            throw new ServiceCreateFailedException(serviceId, e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Class type of " + serviceId
                + " is not ActionService.");
        }
        
        //객체 설정
        service.setErrorCategoryService(getErrorCategoryService());
        // Collaborators and settings are handed over at creation. Later setter calls on the
        // factory do not reach instances already created.
        service.setErrorElementKeyName(getErrorElementKeyName());
        service.setResourceFactory(getResourceFactory());
        service.setJournalService(getJournalService());
        service.setLogger(getLogger());
        service.setMessageRecordFactory(getMessageRecordFactory());
        service.setJournalMode(isJournalMode());
        service.setConfig(getConfig());
        
        //AbstractAction 경우 문자셋 설정
        if (service instanceof AbstractAction)
        	((AbstractAction) service).setCharset(this.getCharset());
        return service;
    }
}
