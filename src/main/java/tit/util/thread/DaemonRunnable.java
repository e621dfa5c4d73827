package tit.util.thread;

/**
 * Daemon 이 반복 수행하는 작업. provide 가 준 객체(null 포함)를 consume 에 넘긴다.
 */
public interface DaemonRunnable
{
   boolean onStart();

   boolean onStop();

   boolean onSuspend();

   boolean onResume();

   Object provide(DaemonControl control) throws Throwable;

   void consume(Object obj, DaemonControl control) throws Throwable;

   /**
    * 데몬이 멈춘 뒤 남은 작업을 처리한다.
    */
   void garbage();
}
