package tit.service.core.queue;

/**
 * <pre>
 * 스레드 사이에서 객체를 넘기는 FIFO 큐.
 * get() 은 큐가 비어 있는 동안 기다리며, release() 가 호출되면 기다리던 get() 이 null 을 받고 돌아간다.
 * </pre>
 */
public interface Queue
{
   void push(Object obj);

   /**
    * 맨 앞 객체를 꺼낸다. 비어 있으면 push 나 release 까지 기다리며, release 된 빈 큐는 null 을 준다.
    */
   Object get();

   /**
    * get() 과 같으나 최대 timeout ms 만 기다린다. 0 이하이면 기다리지 않는다.
    */
   Object get(long timeout);

   int size();

   /**
    * 큐를 (다시) 열어 get() 이 기다리게 한다.
    */
   void accept();

   /**
    * 큐를 닫고 기다리는 get() 을 모두 깨운다.
    */
   void release();
}
