package tit.base.lang;

/**
 * 서비스 클래스를 읽는 클래스 로더. 웹 애플리케이션에서는 그 컨텍스트 클래스 로더이다.
 */
public class TitClassLoader
{
   public static ClassLoader getInstance()
   {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      return loader != null ? loader : TitClassLoader.class.getClassLoader();
   }
}
