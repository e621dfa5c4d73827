/*
 * Checked exception for failure to create a JMS message consumer; it extends
 * JMSSessionCreateException, so handlers of that type also catch it.
 */
package tit.service.jms;

public class JMSMessageConsumerCreateException extends JMSSessionCreateException {

    public JMSMessageConsumerCreateException() {
        super();
    }

    public JMSMessageConsumerCreateException(String message) {
        super(message);
    }

    public JMSMessageConsumerCreateException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public JMSMessageConsumerCreateException(Throwable throwable) {
        super(throwable);
    }
}
