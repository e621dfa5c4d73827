package tit.service.core.logger;

import tit.service.core.msg.MessageRecord;

/**
 * 로그 메시지 코드와 그 메시지 레코드(정의에 없는 코드는 null), 그리고 메시지를 받을 카테고리를
 * 고르는 우선순위.
 */
public class LogMessageRecord
{
   private final String mCode;

   private final int mPriority;

   private final MessageRecord mMessageRecord;

   public LogMessageRecord(String code, int priority, MessageRecord messageRecord)
   {
      mCode = code;
      mPriority = priority;
      mMessageRecord = messageRecord;
   }

   public String getMessageCode()
   {
      return mCode;
   }

   public int getPriority()
   {
      return mPriority;
   }

   public MessageRecord getMessageRecord()
   {
      return mMessageRecord;
   }
}
