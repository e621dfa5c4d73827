package tit.base;

/**
 * 요청한 이름의 서비스가 로드되어 있지 않다.
 */
public class ServiceNotFoundException extends Exception
{
   public ServiceNotFoundException(String name)
   {
      super("Service [" + name + "] is not found.");
   }
}
