package tit.beans;

import java.beans.PropertyEditorSupport;
import java.io.Serializable;

/**
 * <pre>
 * 문자열을 스트링으로 처리한다.
 * @see BeansUtility
 * </pre>
 */
public class StringEditor extends PropertyEditorSupport implements Serializable
{

   /**
    * 주어진 문자열을 설정한다.
    * 첫 문자와 마지막 문자가 큰따옴표(")인 경우
    * 해당 문자를 제거해서 설정한다.
    * @see java.beans.PropertyEditor#setAsText(java.lang.String)
    */
   public void setAsText(String text)
   {
      text = BeansUtility.replaceSystemProperty(text);
      if (text != null)
      {
         int len = text.length();
         // Quotes are stripped after system-property replacement and before Base64 replacement.
         // This needs length > 1, so a lone '"' is kept and '""' becomes "".
         if (len > 1 && text.charAt(0) == '"' && text.charAt(len - 1) == '"')
         {
            text = text.substring(1, len - 1);
         }
      }
      setValue(BeansUtility.replaceBase64Property(text));
   }

}
