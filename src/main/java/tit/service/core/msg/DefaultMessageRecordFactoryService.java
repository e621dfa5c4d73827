/*
 * Loads message definition files into a code-to-record map when the service starts and answers
 * lookups from that map. Each lookup goes through findMessageRecord. Found codes are formatted by
 * the record, with an explicit locale taking priority over the one stored by findLocale. Unknown
 * codes come back as the code followed by its arguments. The primitive overloads box single values
 * or widen arrays with toObjects before reaching findEmbedMessage(Locale, String, Object[]).
 */
package tit.service.core.msg;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import tit.base.ServiceBase;
import tit.base.ServiceBaseMBean;
import tit.base.Utility;

/**
 * <pre>
 * 메시지 정의 파일(코드=템플릿, UTF-8 properties 형식)을 읽어 메시지 레코드를 제공한다.
 * 속성 MessageFiles 로 파일(또는 클래스패스 자원)을 지정하며, 기본값은
 * tit/service/core/msg/messages.properties 이다. 없는 코드는 코드와 인자를 그대로 돌려준다.
 * </pre>
 */
public class DefaultMessageRecordFactoryService extends ServiceBase implements MessageRecordFactory, ServiceBaseMBean
{
   /**
    * By default a single path is loaded; setMessageFiles replaces the whole list.
    */
   private String[] mMessageFiles = {"tit/service/core/msg/messages.properties"};

   /**
    * Null until startService completes, so lookups made before that find no record.
    */
   private Map mRecords;

   /**
    * Null unless findLocale is called, and used whenever a caller gives no locale.
    */
   private Locale mLocale;

   public void setMessageFiles(String[] files) { mMessageFiles = files; }

   public String[] getMessageFiles() { return mMessageFiles; }

   /**
    * Files are read in list order into a HashMap, so a code repeated in a later file replaces the
    * earlier template.
    */
   public void startService() throws Exception
   {
      // The map is built locally and published only after all files load, so an IO failure leaves
      // the previous records in place.
      Map records = new HashMap();
      for (int i = 0; i < mMessageFiles.length; i++)
      {
         URL url = Utility.convertServicePathToURL(mMessageFiles[i]);
         Properties prop = new Properties();
         InputStream in = url.openStream();
         try
         {
            // An explicit UTF-8 reader is used because Properties.load on a raw stream decodes
            // ISO-8859-1.
            prop.load(new InputStreamReader(in, "UTF-8"));
         }
         finally
         {
            // Closed in finally so the stream is released even when parsing throws.
            in.close();
         }
         for (Iterator it = prop.stringPropertyNames().iterator(); it.hasNext();)
         {
            String code = (String) it.next();
            records.put(code, new DefaultMessageRecord(code, prop.getProperty(code)));
         }
      }
      mRecords = records;
   }

   /**
    * 기본 배열을 Object 배열로 바꾼다.
    */
   public static Object[] toObjects(Object array)
   {
      // Null passes through as null, which makeMessage treats as no arguments.
      if (array == null)
         return null;
      // Array.get boxes each element, e.g. int[]{1, 2} becomes {Integer 1, Integer 2}. A non-array
      // argument makes Array.getLength throw IllegalArgumentException.
      Object[] objects = new Object[Array.getLength(array)];
      for (int i = 0; i < objects.length; i++)
         objects[i] = Array.get(array, i);
      return objects;
   }

   /**
    * Only stores the default locale used by the overloads without a locale argument.
    */
   public void findLocale(Locale locale) { mLocale = locale; }

   public MessageRecord findMessageRecord(String code)
   {
      return mRecords == null ? null : (MessageRecord) mRecords.get(code);
   }

   /**
    * Uses the stored default locale, which may be null.
    */
   public String findMessageTemplete(String code) { return findMessageTemplete(mLocale, code); }

   public String findMessageTemplete(Locale locale, String code)
   {
      MessageRecord record = findMessageRecord(code);
      // Returns null for an unknown code. With DefaultMessageRecord the locale has no effect on
      // the template.
      return record == null ? null : record.getMessageTemplate(locale);
   }

   /**
    * Passing null args means a found record returns its template unformatted.
    */
   public String findMessage(String code) { return findEmbedMessage(mLocale, code, (Object[]) null); }

   public String findMessage(Locale locale, String code) { return findEmbedMessage(locale, code, (Object[]) null); }

   public String findEmbedMessage(Locale locale, String code, Object[] args)
   {
      MessageRecord record = findMessageRecord(code);
      if (record != null)
         return record.makeMessage(locale != null ? locale : mLocale, args);
      // The fallback text for a missing code: "E001" with {"x", 3} gives "E001 : x, 3", a null
      // code gives "null", and null args give the code alone.
      StringBuffer buf = new StringBuffer(String.valueOf(code));
      for (int i = 0; args != null && i < args.length; i++)
         buf.append(i == 0 ? " : " : ", ").append(args[i]);
      return buf.toString();
   }

   public String findEmbedMessage(String code, Object[] args) { return findEmbedMessage(mLocale, code, args); }
   /**
    * A null arg is still wrapped, so a missing code yields "code : null".
    */
   public String findEmbedMessage(String code, Object arg) { return findEmbedMessage(mLocale, code, new Object[] {arg}); }
   public String findEmbedMessage(Locale locale, String code, Object arg) { return findEmbedMessage(locale, code, new Object[] {arg}); }
   public String findEmbedMessage(String code, byte arg) { return findEmbedMessage(mLocale, code, new Object[] {arg}); }
   public String findEmbedMessage(Locale locale, String code, byte arg) { return findEmbedMessage(locale, code, new Object[] {arg}); }
   /**
    * Primitive arrays are widened by toObjects, and a null array yields just the code for a
    * missing record.
    */
   public String findEmbedMessage(String code, byte[] args) { return findEmbedMessage(mLocale, code, toObjects(args)); }
   public String findEmbedMessage(Locale locale, String code, byte[] args) { return findEmbedMessage(locale, code, toObjects(args)); }
   public String findEmbedMessage(String code, short arg) { return findEmbedMessage(mLocale, code, new Object[] {arg}); }
   public String findEmbedMessage(Locale locale, String code, short arg) { return findEmbedMessage(locale, code, new Object[] {arg}); }
   public String findEmbedMessage(String code, short[] args) { return findEmbedMessage(mLocale, code, toObjects(args)); }
   public String findEmbedMessage(Locale locale, String code, short[] args) { return findEmbedMessage(locale, code, toObjects(args)); }
   public String findEmbedMessage(String code, char arg) { return findEmbedMessage(mLocale, code, new Object[] {arg}); }
   public String findEmbedMessage(Locale locale, String code, char arg) { return findEmbedMessage(locale, code, new Object[] {arg}); }
   public String findEmbedMessage(String code, char[] args) { return findEmbedMessage(mLocale, code, toObjects(args)); }
   public String findEmbedMessage(Locale locale, String code, char[] args) { return findEmbedMessage(locale, code, toObjects(args)); }
   public String findEmbedMessage(String code, int arg) { return findEmbedMessage(mLocale, code, new Object[] {arg}); }
   public String findEmbedMessage(Locale locale, String code, int arg) { return findEmbedMessage(locale, code, new Object[] {arg}); }
   public String findEmbedMessage(String code, int[] args) { return findEmbedMessage(mLocale, code, toObjects(args)); }
   public String findEmbedMessage(Locale locale, String code, int[] args) { return findEmbedMessage(locale, code, toObjects(args)); }
   public String findEmbedMessage(String code, long arg) { return findEmbedMessage(mLocale, code, new Object[] {arg}); }
   public String findEmbedMessage(Locale locale, String code, long arg) { return findEmbedMessage(locale, code, new Object[] {arg}); }
   public String findEmbedMessage(String code, long[] args) { return findEmbedMessage(mLocale, code, toObjects(args)); }
   public String findEmbedMessage(Locale locale, String code, long[] args) { return findEmbedMessage(locale, code, toObjects(args)); }
   public String findEmbedMessage(String code, float arg) { return findEmbedMessage(mLocale, code, new Object[] {arg}); }
   public String findEmbedMessage(Locale locale, String code, float arg) { return findEmbedMessage(locale, code, new Object[] {arg}); }
   public String findEmbedMessage(String code, float[] args) { return findEmbedMessage(mLocale, code, toObjects(args)); }
   public String findEmbedMessage(Locale locale, String code, float[] args) { return findEmbedMessage(locale, code, toObjects(args)); }
   public String findEmbedMessage(String code, double arg) { return findEmbedMessage(mLocale, code, new Object[] {arg}); }
   public String findEmbedMessage(Locale locale, String code, double arg) { return findEmbedMessage(locale, code, new Object[] {arg}); }
   public String findEmbedMessage(String code, double[] args) { return findEmbedMessage(mLocale, code, toObjects(args)); }
   public String findEmbedMessage(Locale locale, String code, double[] args) { return findEmbedMessage(locale, code, toObjects(args)); }
   public String findEmbedMessage(String code, boolean arg) { return findEmbedMessage(mLocale, code, new Object[] {arg}); }
   public String findEmbedMessage(Locale locale, String code, boolean arg) { return findEmbedMessage(locale, code, new Object[] {arg}); }
   public String findEmbedMessage(String code, boolean[] args) { return findEmbedMessage(mLocale, code, toObjects(args)); }
   public String findEmbedMessage(Locale locale, String code, boolean[] args) { return findEmbedMessage(locale, code, toObjects(args)); }
}
