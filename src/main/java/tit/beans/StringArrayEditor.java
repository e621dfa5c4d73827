package tit.beans;

import java.beans.PropertyEditorSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 문자열을 String[] 클래스로 변환한다.
 * 문자열을 구분하기 위해 사용하는 구분 기호는 , 이다.
 * 즉, a,b,c 형식으로 입력하면, a, b, c 가 String[] 의 각각 요소로 설정이 된다.
 * 문자열 자체안에 , 를 포함하고 있을 경우는 \ 로 이를 구분한다.
 * a\,b\\\d,3,4 와 같은 형식으로 입력하면 a,b\\d , 3 , 4 가 String[] 으로 설정된다.
 * 요소의 앞뒤가 큰따옴표(")로 감싸져 있으면 큰따옴표를 제거한다.
 * </pre>
 */
public class StringArrayEditor extends PropertyEditorSupport implements Serializable
{

   /**
    * 문자열을 String[] 으로 변환한다.
    * 문자열을 구분하기 위해 사용하는 구분 기호는 , 이다.
    * 즉, a,b,c 형식으로 입력하면, a, b, c 가 String[] 의 각각 요소로 설정이 된다.
    * 문자열 자체안에 , 를 포함하고 있을 경우는 \ 로 이를 구분한다.
    * a\,b\\\d,3,4 와 같은 형식으로 입력하면 a,b\\d , 3 , 4 가 String[] 으로 설정된다.
    * @see java.beans.PropertyEditor#setAsText(java.lang.String)
    */
   public void setAsText(String text)
   {
      if (text == null)
      {
         setValue(null);
         return;
      }

      text = BeansUtility.replaceSystemProperty(BeansUtility.xmlComentOut(text));
      int text_length = text.length();
      // Return before building the reader, because BufferedReader rejects a buffer size of 0.
      if (text_length == 0)
      {
         setValue(new String[] {});
         return;
      }
      StringReader reader = new StringReader(text);
      BufferedReader in = new BufferedReader(reader, text_length);

      List list = new ArrayList();

      try
      {
         String line = null;
         // The escape state and the current element both carry across lines. A line break neither
         // ends an element nor clears a pending backslash, so "a" then "b" on the next line gives
         // "ab".
         boolean escape = false;
         StringBuffer sBuffer = new StringBuffer();
         while ((line = in.readLine()) != null)
         {
            line = BeansUtility.trim(line);
            int length = line.length();

            for (int i = 0; i < length; i++)
            {

               char c = line.charAt(i);

               switch (c)
               {
               // A doubled backslash yields one backslash and backslash-comma yields a comma.
               // Before any other character the backslash is kept, so \d stays \d.
               case '\\':
                  if (escape)
                  {
                     escape = false;
                     sBuffer.append(c);
                  }
                  else
                     escape = true;

                  continue;
               case ',':
                  if (escape)
                  {
                     sBuffer.append(c);
                     escape = false;
                  }
                  else
                  {
                     // Empty elements are dropped: "a,,b" gives two elements, and "," alone gives
                     // an empty array.
                     if (sBuffer.length() != 0)
                     {
                        list.add(trimDoubleQuote(sBuffer));
                        sBuffer.setLength(0);
                     }

                  }
                  continue;
                  
               default:
                  if (escape)
                  {
                     sBuffer.append('\\');
                     escape = false;
                  }
                  sBuffer.append(c);
                  continue;
               }

            }

         }

         // Flush the last element. A lone backslash at the very end is never appended, so it is
         // lost.
         if (sBuffer.length() != 0)
         {
            list.add(trimDoubleQuote(sBuffer));
            sBuffer.setLength(0);
         }

      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      finally
      {
         
         try
         {
            in.close();
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
         
         reader.close();
      }

      setValue((String[]) list.toArray(new String[list.size()]));

   }

   private String trimDoubleQuote(StringBuffer buf)
   {
      if (buf == null)
         return buf.toString();

      // Quotes are removed only as a pair around the whole element, after unescaping. A single '"'
      // stays as it is, and '""' becomes "".
      if (buf.length() > 1 && buf.charAt(0) == '"' && buf.charAt(buf.length() - 1) == '"')
         return buf.substring(1, buf.length() - 1);
      else
         return buf.toString();
   }

   /* (non-Javadoc)
    * @see java.beans.PropertyEditor#getAsText()
    */
   public String getAsText()
   {
      String strings[] = (String[]) this.getValue();

      if (strings == null)
         return null;

      StringBuffer sBuffer = new StringBuffer();
      int len = strings.length;
      for (int i = 0; i < len; i++)
      {
         sBuffer.append(strings[i].replace("\\", "\\\\").replace(",", "\\,"));
         if (i != len - 1)
         {
            sBuffer.append(',');
         }
      }
      return sBuffer.toString();
   }

}
