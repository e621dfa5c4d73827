/*
 * Declares lookups by message code. findMessageRecord returns a MessageRecord;
 * findMessageTemplete, findMessage and findEmbedMessage return strings, and findEmbedMessage also
 * takes one argument or an array of arguments. Most lookups come in a form that takes a Locale and
 * a form that does not. findLocale takes a Locale and returns nothing, so any effect it has can
 * only be a side effect inside the implementation.
 */
package tit.service.core.msg;

import java.util.Locale;

public interface MessageRecordFactory {
    /**
     * Nothing in the interface ties this call to the lookups without a Locale, so check the
     * implementation before relying on an order of calls.
     */
    void findLocale(Locale locale);

    MessageRecord findMessageRecord(String messageCode);

    /**
     * Templete is spelled as declared, and every implementing class and caller depends on this
     * exact name, so renaming it breaks them all.
     */
    String findMessageTemplete(String messageCode);

    String findMessageTemplete(Locale locale, String messageCode);

    String findMessage(String messageCode);

    String findMessage(Locale locale, String messageCode);

    /**
     * Primitive arrays have separate overloads because Java would otherwise bind an int[] to the
     * single-argument Object form below instead of to Object[].
     */
    String findEmbedMessage(String messageCode, Object[] args);

    String findEmbedMessage(String messageCode, byte[] args);

    String findEmbedMessage(String messageCode, short[] args);

    String findEmbedMessage(String messageCode, char[] args);

    String findEmbedMessage(String messageCode, int[] args);

    String findEmbedMessage(String messageCode, long[] args);

    String findEmbedMessage(String messageCode, float[] args);

    String findEmbedMessage(String messageCode, double[] args);

    String findEmbedMessage(String messageCode, boolean[] args);

    /**
     * The Locale always comes before the code, the same order used by every other method here and
     * in MessageRecord that takes a Locale.
     */
    String findEmbedMessage(Locale locale, String messageCode, Object[] args);

    String findEmbedMessage(Locale locale, String messageCode, byte[] args);

    String findEmbedMessage(Locale locale, String messageCode, short[] args);

    String findEmbedMessage(Locale locale, String messageCode, char[] args);

    String findEmbedMessage(Locale locale, String messageCode, int[] args);

    String findEmbedMessage(Locale locale, String messageCode, long[] args);

    String findEmbedMessage(Locale locale, String messageCode, float[] args);

    String findEmbedMessage(Locale locale, String messageCode, double[] args);

    String findEmbedMessage(Locale locale, String messageCode, boolean[] args);

    /**
     * A call such as findEmbedMessage(code, 5) selects the int overload with no boxing, while
     * findEmbedMessage(code, null) fails to compile as ambiguous between the Object[] and
     * primitive array forms unless null is cast.
     */
    String findEmbedMessage(String messageCode, Object arg);

    String findEmbedMessage(String messageCode, byte arg);

    String findEmbedMessage(String messageCode, short arg);

    String findEmbedMessage(String messageCode, char arg);

    String findEmbedMessage(String messageCode, int arg);

    String findEmbedMessage(String messageCode, long arg);

    String findEmbedMessage(String messageCode, float arg);

    String findEmbedMessage(String messageCode, double arg);

    String findEmbedMessage(String messageCode, boolean arg);

    String findEmbedMessage(Locale locale, String messageCode, Object arg);

    String findEmbedMessage(Locale locale, String messageCode, byte arg);

    String findEmbedMessage(Locale locale, String messageCode, short arg);

    String findEmbedMessage(Locale locale, String messageCode, char arg);

    String findEmbedMessage(Locale locale, String messageCode, int arg);

    String findEmbedMessage(Locale locale, String messageCode, long arg);

    String findEmbedMessage(Locale locale, String messageCode, float arg);

    String findEmbedMessage(Locale locale, String messageCode, double arg);

    String findEmbedMessage(Locale locale, String messageCode, boolean arg);
}
