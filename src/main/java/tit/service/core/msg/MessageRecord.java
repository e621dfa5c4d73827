/*
 * Declares a message, identified by a code, that renders its text with or without a Locale and
 * with no argument, one argument or an array of arguments. Each primitive type and Object has its
 * own overload, so callers pass values such as an int or a long[] directly. getMessageTemplate
 * returns the template text, with or without a Locale.
 */
package tit.service.core.msg;

import java.util.Locale;

public interface MessageRecord {
    String getMessageCode();

    String makeMessage(Locale locale);

    String makeMessage(Locale locale, Object arg0);

    String makeMessage(Locale locale, byte arg0);

    String makeMessage(Locale locale, short arg0);

    String makeMessage(Locale locale, char arg0);

    String makeMessage(Locale locale, int arg0);

    String makeMessage(Locale locale, long arg0);

    String makeMessage(Locale locale, float arg0);

    String makeMessage(Locale locale, double arg0);

    String makeMessage(Locale locale, boolean arg0);

    /**
     * Primitive arrays need their own overloads because an int[] is not an Object[] in Java, so
     * without them it would bind to the single Object form as one argument.
     */
    String makeMessage(Locale locale, Object[] args);

    String makeMessage(Locale locale, byte[] args);

    String makeMessage(Locale locale, short[] args);

    String makeMessage(Locale locale, char[] args);

    String makeMessage(Locale locale, int[] args);

    String makeMessage(Locale locale, long[] args);

    String makeMessage(Locale locale, float[] args);

    String makeMessage(Locale locale, double[] args);

    String makeMessage(Locale locale, boolean[] args);

    /**
     * These forms without a Locale mirror the Locale forms above, argument for argument, and the
     * interface leaves the choice of Locale to the implementation.
     */
    String makeMessage();

    String makeMessage(Object arg0);

    String makeMessage(byte arg0);

    String makeMessage(short arg0);

    String makeMessage(char arg0);

    String makeMessage(int arg0);

    String makeMessage(long arg0);

    String makeMessage(float arg0);

    String makeMessage(double arg0);

    String makeMessage(boolean arg0);

    String makeMessage(Object[] args);

    String makeMessage(byte[] args);

    String makeMessage(short[] args);

    String makeMessage(char[] args);

    String makeMessage(int[] args);

    String makeMessage(long[] args);

    String makeMessage(float[] args);

    String makeMessage(double[] args);

    String makeMessage(boolean[] args);

    String getMessageTemplate();

    String getMessageTemplate(Locale locale);
}
