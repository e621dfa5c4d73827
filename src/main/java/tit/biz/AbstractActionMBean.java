package tit.biz;

import java.util.Date;

/**
 * AbstractActionMBean.
 *
 */
public interface AbstractActionMBean extends AbstractBusinessServiceMBean
{
   
   /**
    * 마지막 실행된 시간을 반환한다.
    * @return Date
    */
   public Date getLastExecuteTime();
   
   /**
    * 총 실행된 수를 반환한다.
    * @return long
    */
   public long getExecuteCount();
   
   /**
    * 에러가 발생한 실행 수를 반환한다.
    * @return long
    */
   public long getErrorCount();

   /**
    * 성공한 실행 수를 반환한다.
    * @return long
    */
   public long getSuccessCount();
   
   /**
    * Resets both the execute and the error count. The last execute time is kept.
    */
   public void clearCount();
   
   public String getCharset();
   
   /**
    * An encoding name that Java does not support sets euc-kr instead.
    */
   public void setCharset(String charset);

   public void setBizName(String name);
   
   public String getBizName();
   
   /**
    * doAction 에서 최종적으로 설정된 outputType 이 설정되어 있지 않은 경우 사용되는 기본값을 설정한다.
    */
   public void setOutputType(String outputType);

   /**
    * doAction 에서 사용되는 outputType 의 기본값을 리턴한다.
    */
   public String getOutputType();
   
   /**
    * doAction 메소드가 실행이 끝난후 Journal 결과를 클라이언트로 전송할지의 여부를 반환한다.
    * @return true 인 경우 응답 context 객체에 fsp_svcTrace 변수로 Journal 결과를 설정한다.  
    */
   public boolean isUseReturnServiceTrace();
   
   /**
    * When false, a single request can still ask for the trace with fsp_isSvcTrace=Y.
    */
   public void setUseReturnServiceTrace(boolean useReturnServiceTrace);
}
