/*
 * A record element that renders its date value as text with a SimpleDateFormat pattern, falling
 * back to a fixed default pattern.
 */
package tit.service.writer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateElement extends SimpleElement {

    private String mFormatStr = DEFAULT_FORMAT;
    protected static final String DEFAULT_FORMAT = "yyyy/MM/dd HH:mm:ss";

    public DateElement() {
    }

    public DateElement(Date aValue) {
        super(aValue);
    }

    public DateElement(Object aKey, Date aValue) {
        super(aKey,aValue);
    }

    /**
     * A null pattern is ignored, so the previous pattern stays in effect.
     */
    public void setFormat(String aFormatStr) {
        if (aFormatStr != null)
            mFormatStr = aFormatStr;
    }

    public String toString() {
        // An element with no value renders as an empty string.
        if (mValue == null)
            return "";
        String ret = null;
        SimpleDateFormat format = null;

        try {
            // A new formatter is made on each call; an invalid pattern makes the constructor throw
            // IllegalArgumentException, and the default pattern is used instead.
            format = new SimpleDateFormat(mFormatStr);
            ret = format.format(mValue);
        } catch (IllegalArgumentException ex) {
            format = new SimpleDateFormat(DEFAULT_FORMAT);
            ret = format.format(mValue);
        }
        return ret;
    }

    /**
     * Returns the formatted text, not the Date itself.
     */
    public Object toObject() {
        return toString();
    }
}
