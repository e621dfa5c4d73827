package tit.util;

/**
 * 문자열 치환 유틸리티.
 */
public class StringOperator
{
   /**
    * target 의 모든 from 을 to 로 바꾼다. target 이 null 이거나 from 이 비어 있으면 target 을 그대로 준다.
    */
   public static String replaceString(String target, String from, String to)
   {
      return replaceString(target, from, to, 0);
   }

   /**
    * startPos 위치부터 target 의 모든 from 을 to 로 바꾼다.
    */
   public static String replaceString(String target, String from, String to, int startPos)
   {
      if (target == null || from == null || from.length() == 0)
         return target;
      if (to == null)
         to = "";
      StringBuffer buf = new StringBuffer(target.length());
      int prev = 0;
      int pos = target.indexOf(from, Math.max(startPos, 0));
      while (pos >= 0)
      {
         buf.append(target, prev, pos).append(to);
         prev = pos + from.length();
         pos = target.indexOf(from, prev);
      }
      return buf.append(target.substring(prev)).toString();
   }
}
