package tit.service.jms;

/**
 * Checked exception thrown when a JMS session cannot be created, so callers must handle it.
 */
public class JMSSessionCreateException extends Exception {

    public JMSSessionCreateException() {
        super();
    }

    public JMSSessionCreateException(String message) {
        super(message);
    }

    public JMSSessionCreateException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public JMSSessionCreateException(Throwable throwable) {
        super(throwable);
    }
}
