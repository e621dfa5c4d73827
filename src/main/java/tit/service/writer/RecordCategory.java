/*
 * A destination that can be switched on and off and takes a message object for writing, failing
 * with RecordWriteException.
 */
package tit.service.writer;

public interface RecordCategory {
    boolean isEnabled();

    void setEnabled(boolean enable);

    void write(Object aMessage) throws RecordWriteException;
}
