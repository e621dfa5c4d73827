package tit.beans;

import java.beans.PropertyEditorSupport;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL 클래스로 문자열을 변환한다.
 * 문자열을 ${fsp_target_env} 등과 같이 미리 등록된 값으로 변환하여 사용한다.
 * 예를 들어 fsp_target_env=http://localhost:7070/ 으로 설정되어 있고
 * ${fsp_target_env}/server/test.xml 으로 URL 을 생성하면 
 * http://localhost:7070/server/test.xml 으로 변환해서 URL 클래스를 생성한다.
 * @see java.net.URL
 * @see BeansUtility
 */
public class URLEditor extends PropertyEditorSupport implements Serializable
{

   /**
    * URL 을 구성하기 위한 String 값을 처리한다.
    * 문자열에 ${fsp_target_env} 등과 같은 문자열이 있을 경우 미리 등록된 값으로 변경한다. 
    * @see java.beans.PropertyEditor#setAsText(java.lang.String)
    */
   public void setAsText(String text)
   {
      try
      {
         setValue(new URL(BeansUtility.replaceSystemProperty(text)));
      }
      catch (MalformedURLException e)
      {
         // PropertyEditor callers expect IllegalArgumentException for bad text. Only the message
         // is carried over, not the original exception as its cause.
         throw new IllegalArgumentException(e.getMessage());
      }

   }

   public String getAsText()
   {
      URL url = (URL) this.getValue();

      // An unset value gives null, not an empty string.
      if (url == null)
         return null;

      return url.toString();
   }

}
