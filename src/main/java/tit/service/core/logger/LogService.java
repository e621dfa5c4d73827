package tit.service.core.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tit.base.ServiceBase;
import tit.base.lang.ApplicationException;
import tit.service.core.msg.DefaultMessageRecordFactoryService;

/**
 * <pre>
 * 코드로 지정된 메시지를 메시지 레코드에서 찾아 인자를 채운 뒤 콘솔에 기록한다.
 * 모든 write 는 write(Locale, String, Object[], Throwable) 하나로 모인다.
 * </pre>
 */
public class LogService extends ServiceBase implements Logger, LogServiceMBean
{
   public void write(String code) { write((Locale) null, code, (Object[]) null, null); }
   public void write(String code, Object arg) { write((Locale) null, code, new Object[] {arg}, null); }
   public void write(String code, Object[] args) { write((Locale) null, code, args, null); }
   public void write(String code, Throwable t) { write((Locale) null, code, (Object[]) null, t); }
   public void write(String code, Object arg, Throwable t) { write((Locale) null, code, new Object[] {arg}, t); }
   public void write(String code, Object[] args, Throwable t) { write((Locale) null, code, args, t); }
   public void write(Locale locale, String code) { write(locale, code, (Object[]) null, null); }
   public void write(Locale locale, String code, Object arg) { write(locale, code, new Object[] {arg}, null); }
   public void write(Locale locale, String code, Object[] args) { write(locale, code, args, null); }
   public void write(Locale locale, String code, Throwable t) { write(locale, code, (Object[]) null, t); }
   public void write(Locale locale, String code, Object arg, Throwable t) { write(locale, code, new Object[] {arg}, t); }
   public void write(String code, byte arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, byte arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, byte arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, byte arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, byte[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, byte[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, byte[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, byte[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, short arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, short arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, short arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, short arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, short[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, short[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, short[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, short[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, char arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, char arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, char arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, char arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, char[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, char[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, char[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, char[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, int arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, int arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, int arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, int arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, int[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, int[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, int[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, int[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, long arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, long arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, long arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, long arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, long[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, long[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, long[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, long[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, float arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, float arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, float arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, float arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, float[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, float[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, float[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, float[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, double arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, double arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, double arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, double arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, double[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, double[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, double[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, double[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(String code, boolean arg) { write((Locale) null, code, (Object) arg, null); }
   public void write(String code, boolean arg, Throwable t) { write((Locale) null, code, (Object) arg, t); }
   public void write(Locale locale, String code, boolean arg) { write(locale, code, (Object) arg, null); }
   public void write(Locale locale, String code, boolean arg, Throwable t) { write(locale, code, (Object) arg, t); }
   public void write(String code, boolean[] args) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(String code, boolean[] args, Throwable t) { write((Locale) null, code, DefaultMessageRecordFactoryService.toObjects(args), t); }
   public void write(Locale locale, String code, boolean[] args) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), null); }
   public void write(Locale locale, String code, boolean[] args, Throwable t) { write(locale, code, DefaultMessageRecordFactoryService.toObjects(args), t); }

   public void write(ApplicationException e) { write((Locale) null, e); }

   public void write(Locale locale, ApplicationException e) { write(locale, e.getCode(), new Object[] {e.getMessage()}, e); }

   /**
    * 메시지를 만들어 기록한다.
    */
   public void write(Locale locale, String code, Object[] args, Throwable t)
   {
      output(code, getMessageRecordFactory().findEmbedMessage(locale, code, args), t);
   }

   public boolean isWrite(String code) { return true; }

   public void debug(Object message) { debug(message, null); }

   public void debug(Object message, Throwable t) { output("DEBUG", String.valueOf(message), t); }

   public boolean isDebugWrite() { return true; }

   public void startIndividualLog(String reqId) { }

   public void endIndividualLog() { }

   protected void output(String code, String message, Throwable t)
   {
      synchronized (System.out)
      {
         System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + code + "] " + message);
         if (t != null)
            t.printStackTrace(System.out);
      }
   }
}
