/*
 * Base for every managed service. The synchronized create, start, stop and destroy methods move
 * mState through its values and call matching hook methods, which do nothing here and which
 * subclasses override. Each lifecycle method returns early when called in a state it does not
 * apply to. Services also get a Logger and a MessageRecordFactory, falling back to the
 * ServiceManagerFactory defaults when none was set.
 */
package tit.base;

import tit.service.core.logger.Logger;
import tit.service.core.msg.MessageRecordFactory;

/**
 * <pre>
 * 서비스의 기본 클래스.
 * ServiceManagerFactory 가 서비스 정의 파일을 읽어 생성하고, 속성을 설정한 뒤
 * create, start 순서로 기동하며 종료할 때 stop, destroy 를 역순으로 수행한다.
 * 상태 : 0 생성 전, 1 생성됨, 2 시작 중, 3 시작됨, 4 중지됨, 5 소멸됨
 * </pre>
 */
public class ServiceBase implements ServiceBaseMBean
{
   String mServiceName;

   String mManagerName;

   /**
    * Volatile so that getState and ServiceManagerFactory.findStarted read the current state
    * without taking the lock.
    */
   private volatile int mState = 0;

   private Logger mLogger;

   private MessageRecordFactory mMessageRecordFactory;

   private ServiceName mSystemMessageRecordFactoryServiceName;

   public ServiceBase()
   {
   }

   public void createService() throws Exception
   {
   }

   public void startService() throws Exception
   {
   }

   public void stopService() throws Exception
   {
   }

   public void destroyService() throws Exception
   {
   }

   public synchronized void create() throws Exception
   {
      // Runs only from state 0 or 5, so a second create does nothing; if createService throws, the
      // state stays as it was.
      if (mState != 0 && mState != 5)
         return;
      createService();
      mState = 1;
   }

   public synchronized void start() throws Exception
   {
      if (mState == 3)
         return;
      // State 2 keeps the service out of findStarted while it starts; a failure returns it to 1
      // before the exception is rethrown.
      mState = 2;
      try
      {
         startService();
      }
      catch (Exception e)
      {
         mState = 1;
         throw e;
      }
      mState = 3;
   }

   public synchronized void stop() throws Exception
   {
      if (mState != 3)
         return;
      // Set before stopService, so the state is 4 even if that hook throws.
      mState = 4;
      stopService();
   }

   public synchronized void destroy() throws Exception
   {
      stop();
      // Set before destroyService, so create can run again even after a failing hook.
      mState = 5;
      destroyService();
   }

   public int getState()
   {
      return mState;
   }

   public String getServiceName()
   {
      return mServiceName;
   }

   public Logger getLogger()
   {
      return mLogger != null ? mLogger : ServiceManagerFactory.getLogger();
   }

   public void setLogger(Logger logger)
   {
      mLogger = logger;
   }

   public MessageRecordFactory getMessageRecordFactory()
   {
      if (mMessageRecordFactory != null)
         return mMessageRecordFactory;
      // Not cached: each call looks up the named service again and accepts it in any state.
      Object factory = ServiceManagerFactory.getServiceObject(mSystemMessageRecordFactoryServiceName);
      return factory instanceof MessageRecordFactory ? (MessageRecordFactory) factory
            : ServiceManagerFactory.getMessageRecordFactory();
   }

   public void setMessageRecordFactory(MessageRecordFactory factory)
   {
      mMessageRecordFactory = factory;
   }

   public ServiceName getSystemMessageRecordFactoryServiceName()
   {
      return mSystemMessageRecordFactoryServiceName;
   }

   public void setSystemMessageRecordFactoryServiceName(ServiceName name)
   {
      mSystemMessageRecordFactoryServiceName = name;
   }
}
