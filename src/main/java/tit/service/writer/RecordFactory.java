/*
 * Turns an arbitrary message object into a record of elements.
 */
package tit.service.writer;

public interface RecordFactory {

    Record createRecord(Object aMessage);
}
