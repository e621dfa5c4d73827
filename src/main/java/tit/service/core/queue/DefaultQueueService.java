/*
 * Holds pushed objects in a linked list guarded by the instance lock and hands them to get callers
 * in push order. A get call blocks while the list is empty and the queue is accepting.
 * startService opens the queue, and stopService releases it and wakes every waiter. A get call
 * returns null when the queue is released and empty, or when the waiting thread is interrupted.
 */
package tit.service.core.queue;

import java.util.LinkedList;

import tit.base.ServiceBase;

/**
 * <pre>
 * 메모리 큐 서비스. 서비스 정의에 선언하거나 new 로 만든 뒤 create(), start(), accept() 를 직접 호출해 쓴다.
 * start 에서 큐가 열리고 stop 에서 release 된다.
 * </pre>
 */
public class DefaultQueueService extends ServiceBase implements Queue
{
   private final LinkedList mList = new LinkedList();

   /**
    * Starts false, so a get made before accept or start never waits: it returns the head element
    * at once, or null if the list is empty.
    */
   private boolean mAccept = false;

   public void startService() throws Exception
   {
      accept();
   }

   public void stopService() throws Exception
   {
      release();
   }

   public synchronized void push(Object obj)
   {
      mList.addLast(obj);
      notifyAll();
   }

   public synchronized Object get()
   {
      while (mList.isEmpty() && mAccept)
      {
         try
         {
            wait();
         }
         catch (InterruptedException e)
         {
            // Restores the interrupt flag that wait cleared, so the caller can still see it, and
            // reports the interruption as a null result.
            Thread.currentThread().interrupt();
            return null;
         }
      }
      // Also reached after release: items still queued are handed out even while closed, and null
      // comes only from an empty list.
      return mList.isEmpty() ? null : mList.removeFirst();
   }

   public synchronized Object get(long timeout)
   {
      long end = System.currentTimeMillis() + timeout;
      long left = timeout;
      while (mList.isEmpty() && mAccept && left > 0)
      {
         try
         {
            wait(left);
         }
         catch (InterruptedException e)
         {
            Thread.currentThread().interrupt();
            return null;
         }
         // Recomputes the time left from the fixed deadline, so a notify that finds the list still
         // empty does not restart the full timeout; e.g. with timeout 1000, a wakeup at 300 ms
         // leaves 700.
         left = end - System.currentTimeMillis();
      }
      return mList.isEmpty() ? null : mList.removeFirst();
   }

   public synchronized int size()
   {
      return mList.size();
   }

   public synchronized void accept()
   {
      mAccept = true;
   }

   public synchronized void release()
   {
      mAccept = false;
      notifyAll();
   }
}
