package tit.util;

import java.util.ArrayList;

/**
 * 구분자로 나눈 문자열 목록. 빈 토큰도 남긴다 ("a##b" 를 "#" 로 나누면 "a", "", "b").
 */
public class CsvArrayList extends ArrayList
{
   /**
    * 목록을 비우고 str 을 delim 으로 나눠 채운다. str 이 null 이면 빈 목록이 된다.
    */
   public void split(String str, String delim)
   {
      clear();
      if (str == null)
         return;
      int prev = 0;
      int pos;
      while ((pos = str.indexOf(delim, prev)) >= 0 && delim.length() > 0)
      {
         add(str.substring(prev, pos));
         prev = pos + delim.length();
      }
      add(str.substring(prev));
   }

   public String getStr(int index)
   {
      return (String) get(index);
   }
}
