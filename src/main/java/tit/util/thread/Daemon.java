package tit.util.thread;

/**
 * <pre>
 * DaemonRunnable 을 데몬 스레드에서 stop 될 때까지 provide -> consume 순서로 반복 수행한다.
 * provide, consume 에서 던진 예외는 무시하고 계속 수행하며, 멈춘 뒤 garbage 를 호출한다.
 * </pre>
 */
public class Daemon implements DaemonControl, Runnable
{
   private final DaemonRunnable mRunnable;

   private volatile Thread mThread;

   private final Object mRunLock = new Object();

   public Daemon(DaemonRunnable runnable)
   {
      mRunnable = runnable;
   }

   public synchronized void start()
   {
      if (mThread != null || !mRunnable.onStart())
         return;
      mThread = new Thread(this, "Daemon-" + mRunnable.getClass().getName());
      mThread.setDaemon(true);
      mThread.start();
   }

   public void stop()
   {
      Thread thread;
      synchronized (this)
      {
         thread = mThread;
         if (thread == null || !mRunnable.onStop())
            return;
         mThread = null;
      }
      if (thread != Thread.currentThread())
         thread.interrupt();
   }

   public void run()
   {
      synchronized (mRunLock)
      {
         while (mThread == Thread.currentThread())
         {
            try
            {
               mRunnable.consume(mRunnable.provide(this), this);
            }
            catch (Throwable t)
            {
               if (mThread != Thread.currentThread())
                  break;
            }
         }
         mRunnable.garbage();
      }
   }
}
