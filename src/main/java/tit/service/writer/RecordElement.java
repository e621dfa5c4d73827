/*
 * One keyed value in a record, rendered as text by toString or as an object by toObject.
 */
package tit.service.writer;

public interface RecordElement {
    void setKey(Object aKey);

    Object getKey();

    String toString();

    Object toObject();

    void setValue(Object aValue);

    Object getValue();
}
