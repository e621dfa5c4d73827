/*
 * Holds one message code with its template and builds the final text. Every overload reduces to
 * makeMessage(Locale, Object[]). Single values are boxed into a one-element array, and primitive
 * arrays are widened with DefaultMessageRecordFactoryService.toObjects. When arguments are present
 * the template is formatted with java.text.MessageFormat.
 */
package tit.service.core.msg;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * 메시지 코드와 그 템플릿. 템플릿의 {0}, {1} ... 에 인자를 채운다. (java.text.MessageFormat)
 */
public class DefaultMessageRecord implements MessageRecord
{
   private final String mCode;

   private final String mTemplate;

   public DefaultMessageRecord(String code, String template)
   {
      mCode = code;
      mTemplate = template;
   }

   public String getMessageCode() { return mCode; }

   public String getMessageTemplate() { return mTemplate; }

   /**
    * The locale is ignored; every locale gets the same template.
    */
   public String getMessageTemplate(Locale locale) { return mTemplate; }

   public String makeMessage(Locale locale, Object[] args)
   {
      // With null args the template comes back verbatim, so MessageFormat quoting such as '' is
      // not processed. With args, "file {0} missing" and {"a.txt"} give "file a.txt missing". A
      // null locale falls back to the JVM default, and numbers follow that locale's format, e.g.
      // 1234 becomes "1,234" under Locale.US. A new MessageFormat is built on every call.
      return args == null ? mTemplate : new MessageFormat(mTemplate, locale != null ? locale : Locale.getDefault()).format(args);
   }

   /**
    * No arguments, so the raw template is returned.
    */
   public String makeMessage(Locale locale) { return makeMessage(locale, (Object[]) null); }
   /**
    * Even a null arg is wrapped as {null}, so formatting runs and {0} prints "null".
    */
   public String makeMessage(Locale locale, Object arg) { return makeMessage(locale, new Object[] {arg}); }
   /**
    * Null locale and null args: the template is returned unchanged.
    */
   public String makeMessage() { return makeMessage(null, (Object[]) null); }
   public String makeMessage(Object arg) { return makeMessage(null, new Object[] {arg}); }
   public String makeMessage(Object[] args) { return makeMessage(null, args); }
   /**
    * The cast autoboxes to Byte, which MessageFormat then formats as a number.
    */
   public String makeMessage(Locale locale, byte arg) { return makeMessage(locale, (Object) arg); }
   /**
    * A null array stays null through toObjects, so the raw template is returned.
    */
   public String makeMessage(Locale locale, byte[] args) { return makeMessage(locale, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(byte arg) { return makeMessage(null, (Object) arg); }
   public String makeMessage(byte[] args) { return makeMessage(null, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(Locale locale, short arg) { return makeMessage(locale, (Object) arg); }
   public String makeMessage(Locale locale, short[] args) { return makeMessage(locale, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(short arg) { return makeMessage(null, (Object) arg); }
   public String makeMessage(short[] args) { return makeMessage(null, DefaultMessageRecordFactoryService.toObjects(args)); }
   /**
    * The char is boxed to Character and placed into the text as-is.
    */
   public String makeMessage(Locale locale, char arg) { return makeMessage(locale, (Object) arg); }
   public String makeMessage(Locale locale, char[] args) { return makeMessage(locale, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(char arg) { return makeMessage(null, (Object) arg); }
   public String makeMessage(char[] args) { return makeMessage(null, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(Locale locale, int arg) { return makeMessage(locale, (Object) arg); }
   public String makeMessage(Locale locale, int[] args) { return makeMessage(locale, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(int arg) { return makeMessage(null, (Object) arg); }
   public String makeMessage(int[] args) { return makeMessage(null, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(Locale locale, long arg) { return makeMessage(locale, (Object) arg); }
   public String makeMessage(Locale locale, long[] args) { return makeMessage(locale, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(long arg) { return makeMessage(null, (Object) arg); }
   public String makeMessage(long[] args) { return makeMessage(null, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(Locale locale, float arg) { return makeMessage(locale, (Object) arg); }
   public String makeMessage(Locale locale, float[] args) { return makeMessage(locale, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(float arg) { return makeMessage(null, (Object) arg); }
   public String makeMessage(float[] args) { return makeMessage(null, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(Locale locale, double arg) { return makeMessage(locale, (Object) arg); }
   public String makeMessage(Locale locale, double[] args) { return makeMessage(locale, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(double arg) { return makeMessage(null, (Object) arg); }
   public String makeMessage(double[] args) { return makeMessage(null, DefaultMessageRecordFactoryService.toObjects(args)); }
   /**
    * Boxed to Boolean, it prints as "true" or "false".
    */
   public String makeMessage(Locale locale, boolean arg) { return makeMessage(locale, (Object) arg); }
   public String makeMessage(Locale locale, boolean[] args) { return makeMessage(locale, DefaultMessageRecordFactoryService.toObjects(args)); }
   public String makeMessage(boolean arg) { return makeMessage(null, (Object) arg); }
   public String makeMessage(boolean[] args) { return makeMessage(null, DefaultMessageRecordFactoryService.toObjects(args)); }
}
