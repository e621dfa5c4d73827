/*
 * Declares the logging contract: write overloads taking a String message plus at most one extra
 * value of any primitive, Object or array type, each with an optional trailing Throwable and an
 * optional leading Locale. It also has write methods for an ApplicationException, a key check,
 * debug output and a pair of calls that bracket per-request logging. In ThreadManagedLogService,
 * startIndividualLog stores a request id for the calling thread and endIndividualLog clears it.
 * Each record created in between carries that id.
 */
package tit.service.core.logger;

import java.util.Locale;

import tit.base.lang.ApplicationException;

public interface Logger {
  /**
   * A primitive argument binds to its own overload, so it is not boxed at the call site; a char
   * argument selects the char overload rather than int.
   */
  public abstract void write(String message);
  /**
   * Any reference type without a more specific overload binds here, but a String[] binds to the
   * Object[] overload and a Throwable binds to write(String, Throwable). A bare null second
   * argument does not compile, because the Object[], primitive array and Throwable overloads are
   * equally specific; cast it to pick one.
   */
  public abstract void write(String message, Object message1);
  public abstract void write(String message, byte message1);
  public abstract void write(String message, short message1);
  public abstract void write(String message, char   message1);
  public abstract void write(String message, int   message1);
  public abstract void write(String message, long   message1);
  public abstract void write(String message, float   message1);
  public abstract void write(String message, double   message1);
  public abstract void write(String message, boolean   message1);
  /**
   * Reference arrays such as String[] or Integer[] resolve here; primitive arrays have their own
   * overloads because they are not Object[].
   */
  public abstract void write(String message, Object[]   message1);
  public abstract void write(String message, byte[]   message1);
  public abstract void write(String message, short[]   message1);
  public abstract void write(String message, char[]   message1);
  public abstract void write(String message, int[]   message1);
  public abstract void write(String message, long[]   message1);
  public abstract void write(String message, float[]   message1);
  public abstract void write(String message, double[]   message1);
  public abstract void write(String message, boolean[]   message1);
  /**
   * With a lone Throwable the exception takes the place of the extra value, so write(msg, ex)
   * never reaches the Object overload.
   */
  public abstract void write(String message, Throwable t);
  /**
   * The Throwable is always last, so write(msg, value, ex) keeps the value and the exception apart
   * even when the value is itself an exception typed as Object.
   */
  public abstract void write(String message, Object   message1, Throwable t);
  public abstract void write(String message, byte   message1, Throwable t);
  public abstract void write(String message, short   message1, Throwable t);
  public abstract void write(String message, char   message1, Throwable t);
  public abstract void write(String message, int   message1, Throwable t);
  public abstract void write(String message, long   message1, Throwable t);
  public abstract void write(String message, float   message1, Throwable t);
  public abstract void write(String message, double   message1, Throwable t);
  public abstract void write(String message, boolean   message1, Throwable t);
  public abstract void write(String message, Object[]   message1, Throwable t);
  public abstract void write(String message, byte[]   message1, Throwable t);
  public abstract void write(String message, short[]   message1, Throwable t);
  public abstract void write(String message, char[]   message1, Throwable t);
  public abstract void write(String message, int[]   message1, Throwable t);
  public abstract void write(String message, long[]   message1, Throwable t);
  public abstract void write(String message, float[]   message1, Throwable t);
  public abstract void write(String message, double[]   message1, Throwable t);
  public abstract void write(String message, boolean[]   message1, Throwable t);

  /**
   * Mirrors each overload above one for one, with the same second and third parameters, adding a
   * leading Locale.
   */
  public abstract void write(Locale  locale, String message);
  public abstract void write(Locale locale, String message, Object message1);
  public abstract void write(Locale locale, String message, byte message1);
  public abstract void write(Locale locale, String message, short message1);
  public abstract void write(Locale locale, String message, char   message1);
  public abstract void write(Locale locale, String message, int   message1);
  public abstract void write(Locale locale, String message, long   message1);
  public abstract void write(Locale locale, String message, float   message1);
  public abstract void write(Locale locale, String message, double   message1);
  public abstract void write(Locale locale, String message, boolean   message1);
  public abstract void write(Locale locale, String message, Object[]   message1);
  public abstract void write(Locale locale, String message, byte[]   message1);
  public abstract void write(Locale locale, String message, short[]   message1);
  public abstract void write(Locale locale, String message, char[]   message1);
  public abstract void write(Locale locale, String message, int[]   message1);
  public abstract void write(Locale locale, String message, long[]   message1);
  public abstract void write(Locale locale, String message, float[]   message1);
  public abstract void write(Locale locale, String message, double[]   message1);
  public abstract void write(Locale locale, String message, boolean[]   message1);
  public abstract void write(Locale locale, String message, Throwable t);
  public abstract void write(Locale locale, String message, Object   message1, Throwable t);
  public abstract void write(Locale locale, String message, byte   message1, Throwable t);
  public abstract void write(Locale locale, String message, short   message1, Throwable t);
  public abstract void write(Locale locale, String message, char   message1, Throwable t);
  public abstract void write(Locale locale, String message, int   message1, Throwable t);
  public abstract void write(Locale locale, String message, long   message1, Throwable t);
  public abstract void write(Locale locale, String message, float   message1, Throwable t);
  public abstract void write(Locale locale, String message, double   message1, Throwable t);
  public abstract void write(Locale locale, String message, boolean   message1, Throwable t);
  public abstract void write(Locale locale, String message, Object[]   message1, Throwable t);
  public abstract void write(Locale locale, String message, byte[]   message1, Throwable t);
  public abstract void write(Locale locale, String message, short[]   message1, Throwable t);
  public abstract void write(Locale locale, String message, char[]   message1, Throwable t);
  public abstract void write(Locale locale, String message, int[]   message1, Throwable t);
  public abstract void write(Locale locale, String message, long[]   message1, Throwable t);
  public abstract void write(Locale locale, String message, float[]   message1, Throwable t);
  public abstract void write(Locale locale, String message, double[]   message1, Throwable t);
  public abstract void write(Locale locale, String message, boolean[]   message1, Throwable t);

  /**
   * Takes only the exception; this signature has no separate message or value argument.
   */
  public abstract void write(ApplicationException applicationException);  
  public abstract void write(Locale locale, ApplicationException applicationException);

  /**
   * Returns a boolean for a single String key, so a caller can test the key before building
   * arguments for a write call.
   */
  public abstract boolean isWrite(String key);

  /**
   * Takes an Object rather than a String, unlike the write family, and has no Locale or
   * extra-value variants.
   */
  public abstract void debug(Object message);
  public abstract void debug(Object message, Throwable throwable);

  /**
   * Lets a caller test before building a costly debug message.
   */
  public abstract boolean isDebugWrite();

  /**
   * In ThreadManagedLogService the id goes into an InheritableThreadLocal, so it applies to the
   * calling thread and to threads it starts afterwards, until endIndividualLog is called.
   */
  public abstract void startIndividualLog(String reqId);
  public abstract void endIndividualLog();

}
