package tit.beans;

import java.beans.PropertyEditorSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <pre>
 *     문자열을 java.util.SortedMap 클래스로 변환한다.
 *   TreeMap 클래스를 사용하여 SortedMap 을 구현한다.
 *   입력값의 형식은 다음과 같다.
 *   key1=값1
 *   key2=값2
 *   keyString1=한글키값
 *   
 *   key=value 쌍을 반드시 '='으로 구분해야 한다.
 *   
 *   빈 줄은 무시한다.
 *   그 외의 줄은 3 자 이상이어야 하며, key 와 value 가 비어 있으면 오류가 발생한다.
 * </pre>
 */
public class SortedMapEditor extends PropertyEditorSupport implements Serializable
{

   /**
    * Map 을 구성하기 위한 입력값을 설정한다.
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

      StringReader reader = new StringReader(text);
      // The buffer is sized to the whole text, with a minimum of 1 because BufferedReader
      // rejects a size of 0.
      BufferedReader in = new BufferedReader(reader, Math.max(1, text.length()));

      // TreeMap keeps keys in natural String order, and a repeated key keeps the last value read.
      SortedMap map = new TreeMap();

      try
      {
         String line = null;

         while ((line = in.readLine()) != null)
         {
            line = BeansUtility.trim(line);
            int length = line.length();
            if (length == 0)
               continue;
            
            if (line == null || length <= 2)
               throw new IllegalArgumentException(line);

            // Split on the first '=', so a value may contain '=': "a=b=c" gives key "a" and value
            // "b=c". An empty key or an empty value is rejected.
            int eq_index = line.indexOf('=');
            if (eq_index == -1 || eq_index == 0 || eq_index == length - 1)
               throw new IllegalArgumentException(line);

            map.put(line.substring(0, eq_index), line.substring(eq_index + 1));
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

      setValue(map);

   }

   /* (non-Javadoc)
    * @see java.beans.PropertyEditor#getAsText()
    */
   public String getAsText()
   {
      SortedMap map = (SortedMap) this.getValue();

      if (map == null)
         return null;

      // Output is one key=value per line in key order, which is the format setAsText accepts.
      Iterator keys = map.keySet().iterator();

      StringWriter writer = new StringWriter();
      PrintWriter out = new PrintWriter(writer);
      while (keys.hasNext())
      {
         Object key = keys.next();
         out.print(key);
         out.print('=');
         out.println(map.get(key));
      }

      return writer.toString();
   }

}
