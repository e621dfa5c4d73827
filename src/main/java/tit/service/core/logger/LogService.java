/*
 * Turns message codes and arguments into log output, either printed at once or queued for a daemon
 * thread that writes to LogCategory services. Every write and debug overload ends in a method that
 * holds the queue read lock and takes the current queue. With no queue (no categories, not
 * started, or stopped) it prints through output immediately. Otherwise it drops the record unless
 * some category accepts its priority, and enqueues a LogEnqueuedRecord. RecordConsumer takes the
 * records on the daemon thread and hands them to writeRecord. stopService swaps the queue out
 * under the write lock, then waits for the remaining records to be written.
 */
package tit.service.core.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.lang.ApplicationException;
import tit.service.core.msg.DefaultMessageRecordFactoryService;
import tit.service.core.msg.MessageRecordFactory;
import tit.util.thread.Daemon;
import tit.util.thread.DaemonControl;
import tit.util.thread.DaemonRunnable;

/**
 * <pre>
 * 코드로 지정된 메시지를 메시지 레코드에서 찾아 인자를 채운 뒤 기록한다.
 * 모든 write 는 write(Locale, String, Object[], Throwable) 하나로 모인다.
 *
 * CategoryServiceNames 로 로그 카테고리(LogCategory)를 지정하면, 메시지 코드의 우선순위
 * (Priorities 의 코드=우선순위, 없으면 DefaultPriority, debug 는 코드 DEBUG 로 0)를 범위에
 * 포함하는 카테고리마다 요소 Map 을 넘긴다. 요소 : DATE (Date), CODE, PRIORITY (카테고리의 이름표),
 * CATEGORY, MESSAGE, EXCEPTION (예외가 있으면 줄바꿈과 스택 트레이스, 없으면 빈 문자열).
 * 레코드는 호출한 스레드에서 만들어 큐에 넣고, 데몬 스레드가 카테고리에 기록한다.
 * 카테고리가 없거나 시작 전, 중지 후에는 콘솔에 바로 기록한다.
 * </pre>
 */
public class LogService extends ServiceBase implements Logger, LogServiceMBean
{
   /**
    * The code used by debug; getPriority gives it 0 unless Priorities names it.
    */
   public static final String DEBUG_CODE = "DEBUG";

   /**
    * Empty by default; startService then leaves mQueue null and all output goes to standard
    * output.
    */
   private String[] mCategoryServiceNames = new String[0];

   /** 코드 -> Integer 우선순위 */
   private final Map mPriorities = new HashMap();

   /**
    * The priority of any code that is neither in Priorities nor DEBUG.
    */
   private int mDefaultPriority = 50;

   /**
    * Set in startService and read only after a non-null mQueue is seen, which the later volatile
    * write of mQueue makes visible.
    */
   private LogCategory[] mCategories;

   /**
    * Non-null only between a startService that found categories and stopService; null selects
    * immediate printing in write, debug and isWrite.
    */
   private volatile BlockingQueue mQueue;

   /** 큐를 읽고 넣는 동안(read)과 큐를 떼어 내는 동안(write)을 가른다. */
   private final ReadWriteLock mQueueLock = new ReentrantReadWriteLock();

   /**
    * Null before start, when there are no categories, and after stop, which makes stopService do
    * nothing.
    */
   private Daemon mDaemon;

   /**
    * Counted down by RecordConsumer.garbage once the last records are written; stopService waits
    * on it.
    */
   private CountDownLatch mDrained;

   public void setCategoryServiceNames(String[] names) { mCategoryServiceNames = names; }

   public void setDefaultPriority(int priority) { mDefaultPriority = priority; }

   /**
    * Each value is trimmed and parsed as an integer, so A= 80 maps code A to 80; a non-number
    * throws NumberFormatException and fails the attribute. Entries add to or replace earlier ones,
    * and none are removed.
    */
   public void setPriorities(Properties priorities)
   {
      for (Iterator it = priorities.stringPropertyNames().iterator(); it.hasNext();)
      {
         String code = (String) it.next();
         mPriorities.put(code, Integer.valueOf(priorities.getProperty(code).trim()));
      }
   }

   /**
    * 카테고리 서비스들은 이 서비스보다 먼저 시작되어 있어야 한다.
    */
   public void startService() throws Exception
   {
      // Without categories, no daemon or queue is created and every record is printed directly.
      if (mCategoryServiceNames.length == 0)
         return;
      LogCategory[] categories = new LogCategory[mCategoryServiceNames.length];
      for (int i = 0; i < categories.length; i++)
         categories[i] = (LogCategory) ServiceManagerFactory.getService(mCategoryServiceNames[i]);
      mCategories = categories;
      // The queue is published last, so the categories and the running daemon are in place before
      // any writer can enqueue.
      BlockingQueue queue = new LinkedBlockingQueue();
      mDrained = new CountDownLatch(1);
      mDaemon = new Daemon(new RecordConsumer(queue, mDrained));
      mDaemon.start();
      mQueue = queue;
   }

   /**
    * 큐에 남은 레코드를 모두 기록한 뒤 돌아온다. (카테고리의 writer 들은 그 뒤에 중지된다.)
    */
   public void stopService() throws Exception
   {
      if (mDaemon == null)
         return;
      // Taking the write lock waits for every writer holding the read lock to finish its offer, so
      // once mQueue is null no record can reach the old queue.
      mQueueLock.writeLock().lock();
      try
      {
         mQueue = null;
      }
      finally
      {
         mQueueLock.writeLock().unlock();
      }
      // The daemon keeps its own reference to the old queue, so garbage can still write whatever
      // is left in it.
      mDaemon.stop();
      mDaemon = null;
      // Waits at most 10 seconds; on a timeout it returns anyway, since the result of await is not
      // checked.
      mDrained.await(10, TimeUnit.SECONDS);
   }

   /**
    * The null arguments are cast because, with this many four-argument overloads, a bare null
    * would be ambiguous.
    */
   public void write(String code) { write((Locale) null, code, (Object[]) null, null); }
   public void write(String code, Object arg) { write((Locale) null, code, new Object[] {arg}, null); }
   public void write(String code, Object[] args) { write((Locale) null, code, args, null); }
   public void write(String code, Throwable t) { write((Locale) null, code, (Object[]) null, t); }
   public void write(String code, Object arg, Throwable t) { write((Locale) null, code, new Object[] {arg}, t); }
   public void write(String code, Object[] args, Throwable t) { write((Locale) null, code, args, t); }
   public void write(Locale locale, String code) { write(locale, code, (Object[]) null, null); }
   public void write(Locale locale, String code, Object arg) { write(locale, code, new Object[] {arg}, null); }
   public void write(Locale locale, String code, Object[] args) { write(locale, code, args, null); }
   public void write(Locale locale, String code, Throwable t) { write(locale, code, (Object[]) null, t); }
   public void write(Locale locale, String code, Object arg, Throwable t) { write(locale, code, new Object[] {arg}, t); }
   /**
    * The Object cast boxes the primitive and routes the call to the single-Object overload;
    * without it the call would resolve to the same-typed Locale overload, which for that overload
    * is itself.
    */
   public void write(String code, byte arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, byte arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, byte arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, byte arg, Throwable t) { write(locale, code, (Object) arg, t); }
   /**
    * Primitive arrays are turned into the Object[] form by toObjects before reaching the common
    * write.
    */
   public void write(String code, byte[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, byte[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, byte[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, byte[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, short arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, short arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, short arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, short arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, short[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, short[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, short[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, short[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, char arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, char arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, char arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, char arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, char[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, char[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, char[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, char[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, int arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, int arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, int arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, int arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, int[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, int[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, int[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, int[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, long arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, long arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, long arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, long arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, long[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, long[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, long[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, long[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, float arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, float arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, float arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, float arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, float[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, float[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, float[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, float[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, double arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, double arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, double arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, double arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, double[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, double[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, double[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, double[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, boolean arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, boolean arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, boolean arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, boolean arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, boolean[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, boolean[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, boolean[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, boolean[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }

   public void write(ApplicationException e) { write((Locale) null, e); }

   /**
    * The exception's code becomes the message code, its message the single argument, and the
    * exception itself the cause whose stack trace is logged.
    */
   public void write(Locale locale, ApplicationException e) { write(locale, e.getCode(), new Object[] {e.getMessage()}, e); }

   /**
    * 메시지를 만들어 기록한다.
    */
   public void write(Locale locale, String code, Object[] args, Throwable t)
   {
      // The read lock lets many writers enqueue at once while stopping stopService from removing
      // the queue in the middle of an offer.
      mQueueLock.readLock().lock();
      try
      {
      BlockingQueue queue = mQueue;
      // Resolved through ServiceBase.getMessageRecordFactory on every call, so a factory service
      // that starts later is picked up.
      MessageRecordFactory factory = getMessageRecordFactory();
      // findMessageRecord gives null for a code the factory does not define; the priority is fixed
      // here so that the filter below and writeRecord use the same value.
      LogMessageRecord record = new LogMessageRecord(code, getPriority(code), factory.findMessageRecord(code));
      // Without a queue the message is built now and printed whatever its priority. Otherwise a
      // record that no category accepts is dropped, and because LinkedBlockingQueue is unbounded
      // here, offer does not block the caller.
      if (queue == null)
         output(code, factory.findEmbedMessage(locale, code, args), t);
      else if (isWrite(record.getPriority()))
         // 정의에 없는 코드는 여기서 문장으로 만든다.
         queue.offer(record.getMessageRecord() == null ? createLogEnqueuedRecord(record, locale, factory.findEmbedMessage(locale, code, args), t)
               : createLogEnqueuedRecord(record, locale, toStrings(args), t));
      }
      finally
      {
         // Unlocking in finally means an exception from the factory cannot leave stopService
         // waiting forever for the write lock.
         mQueueLock.readLock().unlock();
      }
   }

   /**
    * 우선순위를 받는 카테고리가 있는지. 카테고리가 없으면 모두 콘솔에 기록하므로 true.
    */
   public boolean isWrite(String code) { return isWrite(getPriority(code)); }

   public void debug(Object message) { debug(message, null); }

   /**
    * Works like write but uses code DEBUG, no locale and no message factory; the text is
    * String.valueOf(message), so a null message logs as null.
    */
   public void debug(Object message, Throwable t)
   {
      mQueueLock.readLock().lock();
      try
      {
      BlockingQueue queue = mQueue;
      LogMessageRecord record = new LogMessageRecord(DEBUG_CODE, getPriority(DEBUG_CODE), null);
      if (queue == null)
         output(DEBUG_CODE, String.valueOf(message), t);
      else if (isWrite(record.getPriority()))
         queue.offer(createLogEnqueuedRecord(record, null, String.valueOf(message), t));
      }
      finally
      {
         mQueueLock.readLock().unlock();
      }
   }

   public boolean isDebugWrite() { return isWrite(DEBUG_CODE); }

   public void startIndividualLog(String reqId) { }

   public void endIndividualLog() { }

   /**
    * A hook that lets subclasses enqueue their own record subtype; it runs on the writer's thread.
    */
   protected LogEnqueuedRecord createLogEnqueuedRecord(LogMessageRecord lmr, Locale locale, String message, Throwable t)
   {
      return new LogEnqueuedRecord(lmr, locale, message, t);
   }

   protected LogEnqueuedRecord createLogEnqueuedRecord(LogMessageRecord lmr, Locale locale, String[] args, Throwable t)
   {
      return new LogEnqueuedRecord(lmr, locale, args, t);
   }

   /**
    * 카테고리에 넘길 요소 Map. 기본 요소는 이미 record.getWritableElements() 에 들어 있다.
    */
   protected Map createWritableElementMap(LogEnqueuedRecord record, LogCategory category)
   {
      // Returns the same map for every category after writeRecord has refilled it; a subclass can
      // return a different map per category.
      return record.getWritableElements();
   }

   private int getPriority(String code)
   {
      Integer priority = (Integer) mPriorities.get(code);
      // Example with Priorities A=80: code A gives 80, DEBUG gives 0, and any other code gives
      // mDefaultPriority, 50 unless set; a Priorities entry for DEBUG replaces the 0.
      return priority != null ? priority.intValue() : DEBUG_CODE.equals(code) ? 0 : mDefaultPriority;
   }

   private boolean isWrite(int priority)
   {
      // With no queue every record is printed, so every priority counts as written.
      if (mQueue == null)
         return true;
      // True as soon as one enabled category's range holds the priority.
      for (int i = 0; i < mCategories.length; i++)
         if (accepts(mCategories[i], priority))
            return true;
      return false;
   }

   private static boolean accepts(LogCategory category, int priority)
   {
      return category.isEnabled() && category.isValidPriorityRange(priority);
   }

   /**
    * 인자는 기록을 요청한 때의 문자열로 남긴다.
    */
   private static String[] toStrings(Object[] args)
   {
      // For example, args {5, null} become {"5", null}, and a null array stays null.
      if (args == null)
         return null;
      String[] strings = new String[args.length];
      for (int i = 0; i < args.length; i++)
         strings[i] = args[i] == null ? null : args[i].toString();
      return strings;
   }

   /**
    * 데몬 스레드에서 레코드를 받는 카테고리마다 기록한다. 기록에 실패하면 콘솔에 남긴다.
    * (ServiceManagerFactory 를 부르지 않는다: 정의를 내리는 스레드가 그 잠금을 쥔 채 큐가 비기를 기다린다.)
    */
   private void writeRecord(LogEnqueuedRecord record)
   {
      LogMessageRecord lmr = record.getLogMessageRecord();
      // Unknown codes and debug text arrive with mMessage already built; defined codes are
      // formatted here, on the daemon thread, from the stored strings and the caller's locale.
      String message = record.mMessage != null ? record.mMessage
            : lmr.getMessageRecord().makeMessage(record.mLocale, (Object[]) record.mArgs);
      // The stack trace is rendered once per record and shared by all categories; it is trimmed,
      // then prefixed with a single line separator.
      String trace = "";
      if (record.mThrowable != null)
      {
         StringWriter writer = new StringWriter();
         record.mThrowable.printStackTrace(new PrintWriter(writer));
         trace = System.lineSeparator() + writer.toString().trim();
      }
      for (int i = 0; i < mCategories.length; i++)
      {
         LogCategory category = mCategories[i];
         if (!accepts(category, lmr.getPriority()))
            continue;
         // The same map is reused and overwritten for each category, so PRIORITY and CATEGORY
         // reflect the category being written.
         Map elements = record.getWritableElements();
         elements.put("DATE", record.mDate);
         elements.put("CODE", lmr.getMessageCode());
         elements.put("PRIORITY", category.getLabel(lmr.getPriority()));
         elements.put("CATEGORY", category.getCategoryName());
         elements.put("MESSAGE", message);
         elements.put("EXCEPTION", trace);
         try
         {
            // A category that throws is reported through output, and the loop goes on to the next
            // category.
            category.write(createWritableElementMap(record, category));
         }
         catch (Exception e)
         {
            output(lmr.getMessageCode(), message, e);
         }
      }
   }

   protected void output(String code, String message, Throwable t)
   {
      // Locking System.out keeps a line and its stack trace together when several threads print; a
      // new SimpleDateFormat is made on each call because that class is not thread-safe.
      synchronized (System.out)
      {
         System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + code + "] " + message);
         if (t != null)
            t.printStackTrace(System.out);
      }
   }

   /**
    * 큐에서 레코드를 꺼내 기록한다. 멈추면 남은 레코드를 기록하고 알린다.
    */
   private class RecordConsumer implements DaemonRunnable
   {
      /**
       * The consumer's own reference to the queue, so it keeps draining after stopService sets
       * mQueue to null.
       */
      private final BlockingQueue mRecords;

      private final CountDownLatch mDone;

      RecordConsumer(BlockingQueue records, CountDownLatch done)
      {
         mRecords = records;
         mDone = done;
      }

      public boolean onStart() { return true; }

      public boolean onStop() { return true; }

      public boolean onSuspend() { return true; }

      public boolean onResume() { return true; }

      /**
       * Blocks the daemon thread until a record arrives.
       */
      public Object provide(DaemonControl control) throws Throwable { return mRecords.take(); }

      public void consume(Object record, DaemonControl control) { writeRecord((LogEnqueuedRecord) record); }

      public void garbage()
      {
         // Empties what is left without blocking, then releases the wait in stopService.
         for (Object record; (record = mRecords.poll()) != null;)
            writeRecord((LogEnqueuedRecord) record);
         mDone.countDown();
      }
   }
}
