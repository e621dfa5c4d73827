package tit.service.writer;

/**
 * A record could not be written; the cause tells why.
 */
public class RecordWriteException extends Exception {

    public RecordWriteException(Throwable aCause) {
        super(aCause);
    }
}
