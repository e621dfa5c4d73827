/*
 * Checked exception for failure to create a JMS message producer; it extends
 * JMSSessionCreateException, so handlers of that type also catch it.
 */
package tit.service.jms;

public class JMSMessageProducerCreateException extends JMSSessionCreateException {

    public JMSMessageProducerCreateException() {
        super();
    }

    public JMSMessageProducerCreateException(String message) {
        super(message);
    }

    public JMSMessageProducerCreateException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public JMSMessageProducerCreateException(Throwable throwable) {
        super(throwable);
    }
}
