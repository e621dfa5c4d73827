package tit.biz;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * AbstractBusinessServiceMBean.
 *
 */
public interface AbstractBusinessServiceMBean extends ServiceBaseMBean
{

   /**
    * When unset, startService uses DefaultJdbcFactoryService.
    */
   ServiceName getResourceFactoryServiceName();
   
   void setResourceFactoryServiceName(ServiceName serviceName);
   
   /**
    * Alias for the system message record factory service name. Both setter and getter act on that
    * one value.
    */
   ServiceName getUserMessageFactoryServiceName();
   
   void setUserMessageFactoryServiceName(ServiceName serviceName);

   /**
    * Journal 서비스 사용 여부를 설정한다.
    * @param journalMode
    */
   void setJournalMode(boolean journalMode);
   
   /**
    * Journal 서비스 사용 여부를 반환한다.
    * @return
    */
   boolean isJournalMode();
   
   /**
    * Looked up in startService. Setting it later does not replace a Journal already obtained.
    */
   void setJournalServiceName(ServiceName serviceName);
   ServiceName getJournalServiceName();
   
   ServiceName getErrorCategoryServiceName();
   
   /**
    * Without a name, no error records are written, but failures still produce an error result.
    */
   void setErrorCategoryServiceName(ServiceName errorCategoryServiceName);
   
   /**
    * Journal 에 기록하는 오류 element 키 이름을 반환한다
    * @return 오류 Element 이름
    */
   String getErrorElementKeyName();
   
   /**
    * Journal 에 기록하는 오류 element 키 이름을 변경한다.
    * @param elementKeyName 오류 Element 이름
    */
   void setErrorElementKeyName(String elementKeyName);
   
   /**
    * 환경설정 조회객체서비스 이름을 설정한다.
    * @param configServiceName 환경설정 조회객체 서비스 이름.
    */   
   void setConfigServiceName(ServiceName configServiceName);

   /**
    * 환경설정 조회객체서비스 이름을 반환한다.
    * @return 환경설정 조회객체 서비스 이름.
    */   
   ServiceName getConfigServiceName();
   
   /**
    * Bean 객체에 리소스 이름이 설정되어 있는 경우 이를 반환한다.
    * @return 리소스 이름
    */
   public String getDefaultResName();
   
   /**
    * 리소스 이름을 설정한다.
    * @param mDefaultResName 리소스 이름
    */
   public void setDefaultResName(String mDefaultResName);
   
}
