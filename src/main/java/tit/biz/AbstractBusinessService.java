package tit.biz;

import com.tobesoft.platform.data.Dataset;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.business.config.Config;
import tit.service.core.msg.MessageRecordFactory;
import tit.service.journal.Journal;
import tit.service.resource.ResourceFactory;
import tit.service.resource.TransactionManager;
import tit.service.resource.TransactionResource;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.service.writer.RecordCategory;

/**
 * 리소스 및 오류 객체 등 기본적인 작업을 자동처리할 수 있도록 하기 위한 기본 클래스.
 * 상속을 받으면 getResource, getConnection 과 같은 기본 설정이 필요한 코드를
 * 프로그램 개발자가 입력할 필요가 없다.
 *  
 * @see AbstractAction
 */
public abstract class AbstractBusinessService extends ServiceBase implements
        AbstractBusinessServiceMBean
{

   /**
    * 리소스 이름
    */
   protected String mDefaultResName = null;
    
   /**
    * 리소스 팩토리 서비스
    */
   protected ResourceFactory mResourceFactory;

   protected ServiceName mResourceFactoryServiceName;

   /**
    * Journal 서비스 이름
    * @see #mJournalService
    */
   protected ServiceName mJournalServiceName;
   
   /**
    * Error 카테고리 서비스 이름
    */
   protected ServiceName mErrorCategoryServiceName;
   
   /**
    * Error 카테고리 서비스
    */
   protected RecordCategory mErrorCategoryService;
   
   /**
    * Journal 서비스
    */
   protected Journal mJournalService;

   /**
    * Journal 사용 여부
    */
   protected boolean mJournalMode = false;
   
   /**
    * 환경설정 서비스 이름.
    * Config 클래스를 구현한 객체를 사용한다.
    */
   protected ServiceName mConfigServiceName;
   
   /**
    * 환경설정 조회 객체.
    * @see #mConfigServiceName
    */
   protected Config mConfig = null;

   /**
    * 오류가 발생한 내용을 Journal 로 남기기 위한 element 명.
    * @see #mJournalService
    * @see #C_DEFAULT_ERROR_ELEMENT_NAME
    */
   protected String mErrorElementKeyName;
   /**
    * JDBC Resource 팩토리 서비스 이름.
    */
   protected final static String C_DEFAULT_JDBC_FACTORY_SVC_NAME = "DefaultJdbcFactoryService";
   
   /**
    * Journal 기록에 대한 기본 키 명을 설정
    */
   protected final static String C_DEFAULT_ERROR_ELEMENT_NAME = "ERROR";
   
   /**
    * DB Resource 를 획득한다.
    * @see #mResourceFactoryServiceName
    * @see #C_DEFAULT_JDBC_FACTORY_SVC_NAME
    * @return 리소스
    * @throws Exception
    */
   protected TransactionResource getResource() throws Exception
   {
      // Uses the unnamed default resource, which is made with "" and bound without a name.
      return getResource(null);
   }
   
   /**
    * 주어진 name 으로 TransactionResource 를 생성하여 TransactionManager 에 바인딩한다.
    * 
    * @param name TransactionManager 의 name.
    * @return 설정된 TransactionResource
    */
   protected TransactionResource getResource(String name) throws Exception
   {
      TransactionResource resource = null;
      // A null name maps to "" for the factory and to the unnamed binding. Any other name binds
      // under that name, so later lookups must use the same name.
      if (name == null)
         resource = mResourceFactory.makeResource("");
      else
         resource = mResourceFactory.makeResource(name);
      
      if (name == null)
         TransactionManager.bindResource(resource);
      else
         TransactionManager.bindResource(name, resource);
      
      return resource;

   }

   /**
    * The resource must wrap a java.sql.Connection, or the cast fails. A null resource gives a null
    * connection.
    */
   protected Connection getConnection(TransactionResource resource) 
   {
      if ( resource == null )
         return null;
      
      return (Connection)resource.getResource();
   }
   
   /**
    * DB Connection 을 획득한다.
    * bean 객체에 mDefaultResName 변수가 설정이 되어 있지 않은 경우에는,
    * 바인딩된 Resource 를 사용하며, 존재하지 않는다면,
    * 새로 생성한다.(getResource()).
    * bean 객체에 mDefaultResName 가 설정된 경우에는 해당 name 을 사용해서 로직처리를 하게 된다. 
    * @return DB Connection
    */
   protected Connection getConnection() throws Exception
   {
      // A blank mDefaultResName means the unnamed binding. A resource already bound is reused, so
      // repeated calls in one request get the same resource.
      if (getDefaultResName() == null || getDefaultResName().equals(""))
      {
         TransactionResource resource = TransactionManager.getResource();
         if (resource == null)
         {
            resource = getResource();
         }
         return getConnection(resource);
      }
      else
      {
         return getConnection(getDefaultResName());
      }
   }
   
   
   /**
    * DB Connection 을 획득한다.
    * @param name
    * 주어진 name 으로 해당 리소스를 TransactionManager 로 부터 획득한다.
    * 만약 이미 생성되어 바인딩되어 있다면, 재사용을 한다.
    * 없으면, 새로 생성해서 바인딩하고, Connection 을 생성한다.
    * 
    * @return DB Connection
    * @see #getConnection(  )
    */
   protected Connection getConnection(String name) throws Exception
   {
      // Reuse the resource already bound under this name. A new one is created and bound only on
      // first use.
      TransactionResource resource = TransactionManager.getResource(name);
      if (resource == null)
         resource = getResource(name);
      
      return getConnection(resource);
   }
   
   protected SqlMapRecord getSqlMapRecord(String size_param)
   {
      SqlMapRecord record = SqlMapManagerUtility.getSqlRecord(size_param);
      // An unknown SqlMap name fails here rather than returning null.
      if (record == null)
         throw new IllegalArgumentException(" SqlMap name [" + size_param + "] is not exist.");
      return record;
   }
   
   protected DatasetSqlRequest createDatasetSqlRequest(String size_param)
   {
      return SqlMapManagerUtility.makeSqlRequestForDataset(size_param);
   }
   
   public void startService() throws Exception
   {
      
      // A missing factory name falls back to C_DEFAULT_JDBC_FACTORY_SVC_NAME, so getResource
      // always has a factory name to look up.
      if (mResourceFactoryServiceName == null || mResourceFactoryServiceName.equals(""))
         mResourceFactoryServiceName = new ServiceName(C_DEFAULT_JDBC_FACTORY_SVC_NAME);
      
      mResourceFactory = (ResourceFactory) ServiceManagerFactory.getServiceObject(mResourceFactoryServiceName);
      
      if (isJournalMode())
      {
         // Here the journal is looked up only if a name is set. Journal mode without a name leaves
         // mJournalService null, and doAction then skips journaling.
         if (mJournalServiceName != null && !mJournalServiceName.equals(""))
            mJournalService = (Journal) ServiceManagerFactory.getServiceObject(mJournalServiceName);
      }
      
      if (mErrorCategoryServiceName != null && !mErrorCategoryServiceName.equals(""))
         mErrorCategoryService = (RecordCategory) ServiceManagerFactory.getServiceObject(mErrorCategoryServiceName);
      
      if (mConfigServiceName != null && !mConfigServiceName.equals(""))
         mConfig = (Config) ServiceManagerFactory.getServiceObject(mConfigServiceName);
      

   }
   
   public void stopService() throws Exception
   {
      // Service names are kept so that a later startService can look the services up again.
      mResourceFactory = null;
      mJournalService = null;
      mErrorCategoryService = null;
      mConfig = null;
   }
   
   public ServiceName getResourceFactoryServiceName()
   {
      return mResourceFactoryServiceName;
   }

   public void setResourceFactoryServiceName(ServiceName serviceName)
   {
      mResourceFactoryServiceName = serviceName;
   }

   public ResourceFactory getResourceFactory()
   {
      return mResourceFactory;
   }

   public void setResourceFactory(ResourceFactory resourceFactory)
   {
      this.mResourceFactory = resourceFactory;
   }

   /**
    * Journal 에 오류 메시지를 기록할 키 이름을 반환한다.
    * 설정되지 않은 경우 ERROR 를 사용한다.
    * @return 설정된 키 이름
    */
   public String getErrorElementKeyName()
   {
      return mErrorElementKeyName;
   }

   /**
    * Journal 에 오류 메시지를 기록할 키 이름을 설정한다.
    * 설정되지 않은 경우 ERROR 를 사용한다. 
    * @param elementKeyName Journal 에 기록할 element 명
    */
   public void setErrorElementKeyName(String elementKeyName)
   {
      mErrorElementKeyName = elementKeyName;
   }
   
   public ServiceName getErrorCategoryServiceName()
   {
      return mErrorCategoryServiceName;
   }
   
   public void setErrorCategoryServiceName(ServiceName errorCategoryServiceName)
   {
      mErrorCategoryServiceName = errorCategoryServiceName;
   }

   public ServiceName getJournalServiceName()
   {
      return mJournalServiceName;
   }

   public boolean isJournalMode()
   {
      return mJournalMode;
   }

   public void setJournalMode(boolean journalMode)
   {
      mJournalMode = journalMode;
   }
   
   public void setJournalServiceName(ServiceName serviceName)
   {
      mJournalServiceName = serviceName;
   }

   public RecordCategory getErrorCategoryService()
   {
      return mErrorCategoryService;
   }
   
   public void setErrorCategoryService(RecordCategory errorCategoryService)
   {
      mErrorCategoryService = errorCategoryService;
   }

   public MessageRecordFactory getUserMessageFactory()
   {
      return getMessageRecordFactory();
   }
   
   public Journal getJournalService()
   {
      return mJournalService;
   }
   
   public void setJournalService(Journal journalService)
   {
      mJournalService = journalService;
   }
   
   public ServiceName getUserMessageFactoryServiceName()
   {
      // The user message factory is the system message record factory, so this name and the system
      // one are the same setting.
      return getSystemMessageRecordFactoryServiceName();
   }
   
   public void setUserMessageFactoryServiceName(ServiceName serviceName)
   {
      setSystemMessageRecordFactoryServiceName(serviceName);
   }

   public void setConfigServiceName(ServiceName configServiceName)
   {
      mConfigServiceName = configServiceName;
   }

   public ServiceName getConfigServiceName()
   {
      return mConfigServiceName;
   }
   
   public Config getConfig()
   {
      return mConfig;
   }
   
   public void setConfig(Config config)
   {
      mConfig = config;
   }
   

   /**
    * <pre>
    * 주어진 문자열이 NULL 또는 ""인지를 확인한다.
    * 
    * </pre>
    * @param str String
    * @return boolean
    */
   public static boolean isNull(String str) 
   {
       // Whitespace-only strings also count as null: "  " gives true.
       return (str == null || str.trim().equals(""));
   }
   
   public String getDefaultResName()
   {
      return mDefaultResName;
   }

   public void setDefaultResName(String mDefaultResName)
   {
      this.mDefaultResName = mDefaultResName;
   }
   
   
   /**
    * 환경설정의 XFW_TRACE 값이 true 인 경우 주어진 객체를 debug 로그로 남긴다.
    * Throwable 은 stack trace 를, Dataset 은 내용을 기록한다.
    */
   public void trace(Object dbData)
   {
      // Any failure while tracing, the XFW_TRACE lookup included, is swallowed, so logging never
      // changes the outcome of the business call.
      try
      {
         if (!isTrace())
            return;
         if ( dbData == null )
         {
            getLogger().debug("trace object is null.");
         }
         else if ( dbData instanceof Throwable )
         {
            StringWriter sWriter = new StringWriter();
            PrintWriter pWriter = new PrintWriter(sWriter);
            ((Throwable)dbData).printStackTrace( pWriter );

            getLogger().debug(sWriter.toString());
            pWriter.close();
         }
         else if ( dbData instanceof Dataset )
         {
            StringWriter sWriter = new StringWriter();
            PrintWriter pWriter = new PrintWriter(sWriter);
            ((Dataset)dbData).writeTo(pWriter);

            getLogger().debug(sWriter.toString());
            pWriter.close();
         }
         else
         {
            getLogger().debug(dbData.toString() + "\n");
         }
      }
      catch (Throwable e)
      {
         // throwable error will be ignored.
      }      
   }

   private boolean isTrace()
   {
      // Tracing runs only when a Config is set and XFW_TRACE equals "true", in any case.
      if ( mConfig != null && mConfig.getString("XFW_TRACE").equalsIgnoreCase("true") )
         return true;
      else
         return false;
   }
}
