package tit.service.journal;

import java.util.Date;

/**
 * <pre>
 * 요청 하나의 처리 기록(저널). 요청을 처리하는 스레드에서 startJournal 로 시작하여
 * 정보를 더하고 endJournal (또는 그 문자열을 돌려받는 endJournalAndGetString) 으로 끝낸다.
 * </pre>
 */
public interface Journal
{
   void startJournal(String key, Date startTime);

   void setRequestId(String requestId);

   void addInfo(String key, Object value);

   void endJournal(Date endTime);

   String endJournalAndGetString(Date endTime);
}
