package tit.biz;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.business.config.Config;
import tit.service.journal.Journal;
import tit.service.resource.ResourceFactory;
import tit.service.resource.TransactionManager;
import tit.service.writer.RecordCategory;
import tit.service.writer.RecordWriteException;

/**
 * <pre>
 * 업무 처리를 위한 기본 클래스 이다.
 * 반드시 요청 메소드는 BusinessContext 만을 매개변수로 갖는 메소드이어야 한다.
 * 요청 메소드 이름은 입력 변수 cmd 로 지정하며, 없으면 search 를 사용한다.
 * </pre>
 */
public abstract class AbstractAction extends AbstractBusinessService implements WebAction,
        AbstractActionMBean
{

   /**
    * Incremented once per doAction call before any work, so failed calls are counted too.
    */
   protected long mTotCnt;

   /**
    * Counts calls that reached the catch block, including commit failures. The success count is
    * mTotCnt minus this.
    */
   protected long mErrCnt = 0;

   
   /**
    * 서비스간 데이터 통신에 사용되는 기본 문자셋 이름을 설정하는 변수이다.
    */
   protected String mCharset = "euc-kr";
   
   /**
    * 마지막 수행한 시간 설정 변수
    */
   protected long mLastTime = 0;

   /**
    * 업무 이름을 설정하는 변수
    */
   protected String mBizName = "defaultBiz";
   
   /**
    * 출력 형식이 지정되지 않았을 때 사용하는 기본 출력 형식
    */
   protected String mMiOutputType = null;

   /**
    * 기본 Journal 서비스 이름
    */
   protected final static String C_DEFAULT_JOURNAL_SVC_NAME = "DefaultJournalServiec";

   /**
    * 기본 문자셋 이름.
    */
   protected final static String C_DEFAULT_CHARSET = "euc-kr";
   
   /**
    * Journal 기록에 대한 기본 키 명을 설정
    */
   protected final static String C_DEFAULT_ERROR_ELEMENT_NAME = "ERROR";
   
   /**
    * 트랜잭션을 수행한 이후의 JOURNAL 의 결과를 클라이언트로 전송할지의 여부를 설정한다.
    */
   protected boolean mUseReturnServiceTrace = false;
   
   /**
    * AbstractAction를 구현한 클래스에서는 생성, 삭제 작업이 필요하지 않다.
    */
   public void createService() throws Exception
   {
   }

   /**
    * AbstractAction를 구현한 클래스에서는 생성, 삭제 작업이 필요하지 않다.
    */
   public void destoryService() throws Exception
   {
   }

   /**
    * 클래스 변수(Journal, 오류 카테고리, Config, ResourceFactory) 를 획득한다.
    */
   public void startService() throws Exception
   {
      // Unlike the base class, a missing journal name falls back to C_DEFAULT_JOURNAL_SVC_NAME.
      // This method does not call super.startService, so with no factory name set,
      // mResourceFactory is left as it was.
      if (isJournalMode())
      {
         if (mJournalServiceName == null || mJournalServiceName.equals(""))
            mJournalServiceName = new ServiceName(C_DEFAULT_JOURNAL_SVC_NAME);
         
         mJournalService = (Journal) ServiceManagerFactory.getServiceObject(mJournalServiceName);
      }
      
      if (mErrorCategoryServiceName != null && !mErrorCategoryServiceName.equals(""))
         mErrorCategoryService = (RecordCategory) ServiceManagerFactory.getServiceObject(mErrorCategoryServiceName);
      
      
      if (mConfigServiceName != null && !mConfigServiceName.equals(""))
         mConfig = (Config) ServiceManagerFactory.getServiceObject(mConfigServiceName);
      
      
      if (mResourceFactoryServiceName != null && !mResourceFactoryServiceName.equals(""))
         mResourceFactory = (ResourceFactory) ServiceManagerFactory.getServiceObject(mResourceFactoryServiceName);
   }
   
   /**
    * 클래스 변수를 null 로 설정하여 GC가 수거할 수 있도록 한다.
    */
   public void stopService() throws Exception
   {
      mLastTime = 0;
      mJournalService = null;
      mErrorCategoryService = null; 
      mConfig = null;
      mResourceFactory = null;
   }
   
   public void clearCount()
   {
      mTotCnt = 0;
      mErrCnt = 0;
   }
   
   public long getErrorCount()
   {
      return mErrCnt;
   }
   
   public long getExecuteCount()
   {
      return mTotCnt;
   }
   
   public long getSuccessCount()
   {
      return mTotCnt - mErrCnt;
   }
   
   /**
    * mCharset 에 설정된 문자셋 이름을 리턴한다.
    * @return 문자셋 이름
    * @see #mCharset 
    */
   public String getCharset()
   {
      return mCharset;
   }
   
   /**
    * 입력으로 주어진 문자셋 이름이 자바에서 정의된 이름인지를 확인하여 문자셋을 설정한다.
    * 자바에서 정의된 이름이 아니면 기본 문자셋인 euc-kr 로 설정한다.
    * @param charset 새로운 문자셋 설정.
    * 
    */
   public void setCharset(String charset)
   {
      try
      {
         ("").getBytes(charset);
         // Encoding an empty string only checks that Java knows the name. An unknown name falls
         // back to euc-kr instead of throwing.
         mCharset = charset;
      }
      catch (UnsupportedEncodingException e)
      {
         mCharset = C_DEFAULT_CHARSET;
      }
   }    
   
   /**
    * 마지막으로 호출된 시간을 반환한다.
    * @return 마지막으로 호출된 시간
    */
   public Date getLastExecuteTime()
   {
      // Before the first call, and after stopService, mLastTime is 0, which gives the epoch.
      return new Date(mLastTime);
   }
   
   public void doAction(BusinessContext context) throws Exception
   {
      String cmd = "";
      try
      {
         // Matched by endIndividualLog in finally, so every call, failed or not, closes its log.
         getLogger().startIndividualLog(context.getInputVariable("titLogId"));
         long now = System.currentTimeMillis();
         synchronized (this)
         {
            mTotCnt++;
            mLastTime = now;
         }
         if (isJournalMode() && mJournalService != null)
         {
            mJournalService.startJournal(this.getClass().getName(), new java.util.Date(now));
            mJournalService.setRequestId(this.getClass().getName());
         }
         
         cmd = context.getInputVariable("cmd");
         
         if (cmd == null || cmd.equals(""))
            cmd = "search";
         
         Method method = null;
         try
         {
            // The lookup tries the first interface of the context's runtime class, then
            // BusinessContext. getDeclaredMethod only sees methods declared on the concrete class,
            // not inherited ones.
            method = getClass().getDeclaredMethod(cmd, context.getClass().getInterfaces()[0]);
         }
         catch (NoSuchMethodException e)
         {
            method = getClass().getDeclaredMethod(cmd, BusinessContext.class);
         }
         
         // Non-public methods are rejected like missing ones, so a request can only reach public
         // handlers.
         if (!Modifier.isPublic(method.getModifiers()))
            throw new NoSuchMethodException(cmd);
         
         // 업무 수행에 대한 메소드를 실행 한다.
         
         trace("start action :" + cmd);
         method.invoke(this, new Object[] { context });
         trace("end action :" + cmd);
         
         // 정상적으로 업무 수행 후 자동으로 커밋
         // error 발생시, 롤백은 catch 절에서 수행한다.
         TransactionManager.commit();
         // Commit happens only when the handler returns normally. A failure in commit itself lands
         // in catch, where it is rolled back and counted as an error.
         trace("completed commit");
         
         // The default output type applies only when the handler set none. Any unknown type
         // becomes XML.
         if (context.getOutput() == null && getOutputType() != null )
         {
            if ( getOutputType().equals("BIN"))
               context.setOutput("BIN");
            else if ( getOutputType().equals("LZSS"))
               context.setOutput("LZSS");
            else if ( getOutputType().equals("ZLIB"))
               context.setOutput("ZLIB");
            else if ( getOutputType().equals("CSV"))
               context.setOutput("CSV");
            else
               context.setOutput("XML");
         }
         trace("output type:" + context.getOutput());
        
      }
      catch (Throwable t)
      {
         // 에러 발생시, 여기서 롤백함.
         // 먼저 롤백을 해준 후, 에러카테고리, journal에 기록 한다.
         TransactionManager.rollback();
         trace("completed rollback\n error trace:");
         trace(t);
         Throwable target = null;

         // Method.invoke wraps handler exceptions, so unwrap them here. The error result and the
         // category record then carry the handler's own exception, while the journal below still
         // gets t as thrown.
         if (t instanceof InvocationTargetException)
            target = t.getCause();
         else
            target = t;
         getLogger().debug(target.getMessage(), target);

         synchronized (this)
         {
            mErrCnt++;
         }
         // 오류 카테고리 기록 실패는 로그만 남기고 계속 진행한다.
         try
         {
            if( mErrorCategoryService != null )
            {
               Map map = new HashMap();
               map.put("GV_USER_ID", context.getInputVariable("GV_USER_ID"));
               map.put("titLogId", context.getInputVariable("titLogId"));
               map.put("fsp_userId", context.getInputVariable("fsp_userId"));
               map.put("CMD", cmd);
               map.put(mErrorElementKeyName == null ? C_DEFAULT_ERROR_ELEMENT_NAME : mErrorElementKeyName , target);
               map.put("REQUEST", this.getInputRequestForError(context) );
               mErrorCategoryService.write(map);
            }
            
         }
         catch (RecordWriteException e)
         {
         	getLogger().debug("Error record write failed. [ " + e.getMessage() + "]");
         }
         if (isJournalMode() && mJournalService != null)
         {
           mJournalService.addInfo((mErrorElementKeyName == null ? C_DEFAULT_ERROR_ELEMENT_NAME : mErrorElementKeyName), t);
         }
         
         // The error is not rethrown. The caller sees a normal return with the error result in the
         // context.
         context.makeErrorResult(null, target);

         
         return;
         
      }
      finally
      {
         // 자동으로 리소스 해제.
         TransactionManager.close();
         trace("completed connection close");
         
         if (isJournalMode() && mJournalService != null)
         {
           // The trace goes back to the client when mUseReturnServiceTrace is on, or per request
           // when fsp_isSvcTrace is "Y".
           boolean flag = mUseReturnServiceTrace == true ? true : context.getInputVariable("fsp_isSvcTrace") != null && context.getInputVariable("fsp_isSvcTrace").equals("Y");
           
           if (flag)
           {
              context.addOutputVariable("fsp_svcTrace", mJournalService.endJournalAndGetString(new java.util.Date()));
           }
           else
           {
              mJournalService.endJournal(new java.util.Date());
           }
         }
         getLogger().endIndividualLog();
      }
      
   }

   /**
    * 업무 이름을 설정한다.
    * @param name 업무 이름
    */
   public void setBizName(String name)
   {
      mBizName = name;
   }
   
   /**
    * 업무 이름을 반환한다.
    * @return 업무 이름
    */
   public String getBizName()
   {
      return mBizName;
   }
   
   public void setOutputType(String outputType)
   {
      mMiOutputType = outputType;
   }

   public String getOutputType()
   {
      return mMiOutputType;
   }
   
   /**
    * 트랜잭션을 수행한 이후의 JOURNAL 의 결과를 클라이언트로 전송할지의 여부를 반환한다.
    * @return mUseReturnServiceTrace 의 값인 true 또는 false
    */
   public boolean isUseReturnServiceTrace()
   {
      return mUseReturnServiceTrace;
   }
   
   /**
    * Journal 의 서비스 내역을 클라이언트로 응답할지의 여부를 설정한다. 
    * @param useReturnServiceTrace
    */
   public void setUseReturnServiceTrace(boolean useReturnServiceTrace)
   {
      mUseReturnServiceTrace = useReturnServiceTrace;
   }

   /**
    * 오류 기록 시 REQUEST 항목으로 함께 기록할 입력값 문자열을 반환한다.
    * 기본 구현은 빈 문자열을 반환한다.
    * @param context
    * @return 입력값에 대한 String 형태
    */
   protected String getInputRequestForError(BusinessContext context)
   {
      return "";
   }
}
