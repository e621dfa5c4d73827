/*
 * Converts attribute text into a ServiceName for setAttribute and back.
 */
package tit.beans;

import java.beans.PropertyEditorSupport;
import java.io.Serializable;

import tit.base.ServiceName;

/**
 * 문자열을 tit.base.ServiceName 으로 변환한다. ("매니저명#서비스명" 또는 "서비스명")
 * @see BeansUtility
 */
public class ServiceNameEditor extends PropertyEditorSupport implements Serializable
{
   public void setAsText(String text)
   {
      // Example: " ${m}#Log " with property m=default becomes manager default and service Log;
      // null stays null.
      text = BeansUtility.trim(BeansUtility.replaceSystemProperty(text));
      setValue(text == null ? null : new ServiceName(text));
   }

   public String getAsText()
   {
      Object value = getValue();
      return value == null ? null : value.toString();
   }
}
