package tit.service.jms;

import javax.jms.Destination;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Creates message producers, using a supplied destination or a supplied session and destination.
 * All failures surface as JMSMessageProducerCreateException. Under JMS, a producer made with a
 * null destination needs one on every send.
 */
public interface JMSMessageProducerFactory {

    /**
     * @return Session
     */
    Session getSession();

    /**
     * @return JMSSessionFactory
     */
    JMSSessionFactory getSessionFactory();

    /**
     * @return Destination
     */
    Destination getDestination();

    /**
     * @return MessageProducer
     * @throws JMSMessageProducerCreateException if the producer could not be created
     */
    MessageProducer createProducer() throws JMSMessageProducerCreateException;

    /**
     * @param destination destination
     * @return MessageProducer
     * @throws JMSMessageProducerCreateException if the producer could not be created
     */
    MessageProducer createProducer(Destination destination) throws JMSMessageProducerCreateException;

    /**
     * @param session     Session
     * @param destination destination
     * @return MessageProducer
     * @throws JMSMessageProducerCreateException if the producer could not be created
     */
    MessageProducer createProducer(Session session, Destination destination) throws JMSMessageProducerCreateException;
}
