package tit.service.writer;

/**
 * A record element that prints its value as it is.
 */
public class SimpleElement implements RecordElement {

    private Object mKey;
    protected Object mValue;

    public SimpleElement() {
    }

    public SimpleElement(Object aValue) {
        mValue = aValue;
    }

    public SimpleElement(Object aKey, Object aValue) {
        mKey = aKey;
        mValue = aValue;
    }

    public void setKey(Object aKey) {
        mKey = aKey;
    }

    public Object getKey() {
        return mKey;
    }

    public void setValue(Object aValue) {
        mValue = aValue;
    }

    public Object getValue() {
        return mValue;
    }

    /**
     * A missing value prints as an empty string, so a record tolerates absent keys.
     */
    public String toString() {
        return mValue == null ? "" : mValue.toString();
    }

    public Object toObject() {
        return mValue;
    }
}
