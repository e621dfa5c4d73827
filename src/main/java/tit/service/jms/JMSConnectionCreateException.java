/*
 * Checked exception signalling that a JMS connection could not be created; its four constructors
 * pass message and cause straight to Exception.
 */
package tit.service.jms;

public class JMSConnectionCreateException extends Exception {

    public JMSConnectionCreateException() {
        super();
    }

    public JMSConnectionCreateException(String message) {
        super(message);
    }

    public JMSConnectionCreateException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public JMSConnectionCreateException(Throwable throwable) {
        super(throwable);
    }
}
