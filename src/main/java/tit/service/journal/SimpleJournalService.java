/*
 * Keeps one journal entry per thread in a ThreadLocal. startJournal sets the thread's entry,
 * setRequestId and addInfo fill it, and ending it removes the entry and builds a header line
 * followed by the collected info lines. The text is then written to the service logger under code
 * JNL__00001. Calls on a thread with no started entry are ignored or return null. An optional
 * EditorFinder, resolved at start, turns info values into text.
 */
package tit.service.journal;

import java.text.SimpleDateFormat;
import java.util.Date;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.journal.editor.JournalEditor;
import tit.service.journal.finder.EditorFinder;

/**
 * <pre>
 * 스레드마다 저널 하나를 기록한다. 저널은 끝낼 때 로그(코드 JNL__00001)로 기록한다.
 *   [요청ID] 키 시작시각 - 끝시각 (경과 ms)
 *   정보키=값    (값은 EditorFinderServiceName 의 editor 가 바꾼 문자열, 없으면 toString)
 * </pre>
 */
public class SimpleJournalService extends ServiceBase implements Journal, SimpleJournalServiceMBean
{
   private ServiceName mEditorFinderServiceName;

   private EditorFinder mEditorFinder;

   private final ThreadLocal mJournal = new ThreadLocal();

   public void setEditorFinderServiceName(ServiceName name)
   {
      mEditorFinderServiceName = name;
   }

   public void startService() throws Exception
   {
      if (mEditorFinderServiceName != null)
         mEditorFinder = (EditorFinder) ServiceManagerFactory.getService(mEditorFinderServiceName.toString());
   }

   public void startJournal(String key, Date startTime)
   {
      // Any unfinished entry on this thread is replaced and never logged.
      mJournal.set(new Entry(key, startTime));
   }

   public void setRequestId(String requestId)
   {
      Entry entry = (Entry) mJournal.get();
      if (entry != null)
         entry.mRequestId = requestId;
   }

   public void addInfo(String key, Object value)
   {
      Entry entry = (Entry) mJournal.get();
      if (entry == null)
         return;
      // With no finder, or no editor for the value, String.valueOf is used, so a null value prints
      // as null.
      JournalEditor editor = mEditorFinder == null ? null : mEditorFinder.findEditor(value);
      entry.mInfo.append(System.lineSeparator()).append(key).append('=').append(editor == null ? String.valueOf(value) : editor.edit(value));
   }

   public void endJournal(Date endTime)
   {
      endJournalAndGetString(endTime);
   }

   /**
    * 시작하지 않은 스레드에서는 null.
    */
   public String endJournalAndGetString(Date endTime)
   {
      Entry entry = (Entry) mJournal.get();
      if (entry == null)
         return null;
      // Removed before formatting and logging, so a second end call returns null and the thread is
      // left with no entry.
      mJournal.remove();
      // Created on each call because a SimpleDateFormat must not be shared between threads.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      // Elapsed time is the difference in epoch milliseconds; e.g. a start of 12:00:00.000 and an
      // end of 12:00:01.250 give (1250ms). A request ID that was never set prints as [null].
      String text = "[" + entry.mRequestId + "] " + entry.mKey + " " + format.format(entry.mStartTime) + " - " + format.format(endTime)
            + " (" + (endTime.getTime() - entry.mStartTime.getTime()) + "ms)" + entry.mInfo;
      getLogger().write("JNL__00001", text);
      return text;
   }

   private static class Entry
   {
      final String mKey;

      final Date mStartTime;

      String mRequestId;

      final StringBuffer mInfo = new StringBuffer();

      Entry(String key, Date startTime)
      {
         mKey = key;
         mStartTime = startTime;
      }
   }
}
