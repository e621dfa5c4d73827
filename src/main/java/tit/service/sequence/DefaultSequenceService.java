package tit.service.sequence;

import java.util.concurrent.atomic.AtomicLong;

import tit.base.ServiceBase;

/**
 * 메모리 일련번호 서비스. 1 부터 차례로 발급하며, 서비스가 다시 로드되면 처음부터 다시 센다.
 */
public class DefaultSequenceService extends ServiceBase implements Sequence
{
   private final AtomicLong mValue = new AtomicLong();

   public String increment()
   {
      return String.valueOf(mValue.incrementAndGet());
   }
}
