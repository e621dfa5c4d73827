package tit.service.writer;

/**
 * Writes a record to its destination (console, file, mail, JMS ...).
 */
public interface RecordWriter {

    void write(Record aRecord) throws RecordWriteException;
}
