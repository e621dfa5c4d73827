package tit.service.remote.run;

import tit.base.ServiceBase;
import tit.service.remote.RemoteService;

/**
 * 예제 정의(example/socket-service.xml)용 RemoteService. 받은 메시지 앞에 Prefix 를 붙여 돌려준다.
 * 실제 서비스는 서버를 배포하는 쪽이 RemoteService 를 구현하여 선언한다.
 */
public class EchoRemoteService extends ServiceBase implements RemoteService
{
   private String mPrefix = "";

   public void setPrefix(String prefix)
   {
      mPrefix = prefix;
   }

   public Object notified(String message)
   {
      return mPrefix + message;
   }
}
