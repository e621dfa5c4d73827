package tit.beans;

import tit.base.ServiceManagerFactory;

/**
 * 속성 편집기들이 쓰는 문자열 도우미.
 */
public class BeansUtility
{
   /**
    * ${name} 을 서버 속성(ServiceManagerFactory.getProperty) 이나 시스템 속성의 값으로 바꾼다.
    * 등록되지 않은 이름은 그대로 둔다.
    */
   public static String replaceSystemProperty(String text)
   {
      if (text == null)
         return null;
      StringBuffer buf = new StringBuffer();
      int from = 0;
      int start;
      while ((start = text.indexOf("${", from)) >= 0)
      {
         int end = text.indexOf('}', start);
         if (end < 0)
            break;
         String name = text.substring(start + 2, end);
         String value = ServiceManagerFactory.getProperty(name);
         if (value == null)
            value = System.getProperty(name);
         buf.append(text, from, start).append(value != null ? value : text.substring(start, end + 1));
         from = end + 1;
      }
      return buf.append(text.substring(from)).toString();
   }

   /**
    * XML 주석(&lt;!-- --&gt;)을 없앤다.
    */
   public static String xmlComentOut(String text)
   {
      return text == null ? null : text.replaceAll("(?s)<!--.*?-->", "");
   }

   public static String trim(String text)
   {
      return text == null ? null : text.trim();
   }

   /**
    * 값을 그대로 돌려준다. (암호화된 값을 푸는 기능은 이 배포에 없다.)
    */
   public static Object replaceBase64Property(String text)
   {
      return text;
   }
}
