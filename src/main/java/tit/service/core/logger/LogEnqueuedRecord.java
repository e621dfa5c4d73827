/*
 * Carries one log call from the caller's thread to the daemon thread. It holds the resolved code
 * and priority, the locale, either finished text or string arguments, the cause and the time of
 * the call. LogService reads the package fields directly and fills the element map.
 */
package tit.service.core.logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <pre>
 * 기록을 요청한 스레드에서 만들어 큐에 넣고, LogService 의 데몬 스레드가 꺼내
 * 카테고리마다 기록할 요소(key -> 값)로 만든다.
 * 메시지는 완성된 문장(message) 이거나 메시지 코드의 인자(args) 이다.
 * </pre>
 */
public class LogEnqueuedRecord
{
   private final LogMessageRecord mLogMessageRecord;

   final Locale mLocale;

   final String mMessage;

   final String[] mArgs;

   final Throwable mThrowable;

   /**
    * Taken when the record is built on the caller's thread, so DATE is the time of the call, not
    * the time of writing.
    */
   final Date mDate = new Date();

   private String mReqId;

   /**
    * Shared by every category the record goes to; writeRecord overwrites its keys for each
    * category.
    */
   private final Map mWritableElements = new HashMap();

   public LogEnqueuedRecord(LogMessageRecord lmr, Locale locale, String message, Throwable t)
   {
      this(lmr, locale, message, null, t);
   }

   public LogEnqueuedRecord(LogMessageRecord lmr, Locale locale, String[] args, Throwable t)
   {
      this(lmr, locale, null, args, t);
   }

   private LogEnqueuedRecord(LogMessageRecord lmr, Locale locale, String message, String[] args, Throwable t)
   {
      mLogMessageRecord = lmr;
      mLocale = locale;
      mMessage = message;
      mArgs = args;
      mThrowable = t;
   }

   public LogMessageRecord getLogMessageRecord()
   {
      return mLogMessageRecord;
   }

   public String getReqId()
   {
      return mReqId;
   }

   public void setReqId(String reqId)
   {
      mReqId = reqId;
   }

   public void addWritableElement(String key, String value)
   {
      mWritableElements.put(key, value);
   }

   public Map getWritableElements()
   {
      return mWritableElements;
   }
}
