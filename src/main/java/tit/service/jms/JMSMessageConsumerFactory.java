/*
 * Declares a factory for JMS message consumers and durable topic subscribers. The overloads differ
 * only in which of session, destination or topic, selector and noLocal flag the caller supplies.
 * Every creation method reports failure through JMSMessageConsumerCreateException.
 */
package tit.service.jms;

import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public interface JMSMessageConsumerFactory {

    /**
     * Session held by the factory, as opposed to one passed per call to the overloads that take an
     * explicit Session.
     */
    Session getSession();

    /**
     * @return JMSSessionFactory
     */
    JMSSessionFactory getSessionFactory();

    /**
     * Destination held by the factory, as opposed to one passed per call to the Destination-taking
     * overloads.
     */
    Destination getDestination();

    MessageConsumer createConsumer() throws JMSMessageConsumerCreateException;

    /**
     * messageSelector uses JMS selector syntax; only messages whose headers and properties match
     * it are delivered to the consumer.
     */
    MessageConsumer createConsumer(String messageSelector) throws JMSMessageConsumerCreateException;

    /**
     * When noLocal is true, the consumer is not sent messages published by its own connection, as
     * JMS defines for topics.
     */
    MessageConsumer createConsumer(String messageSelector, boolean noLocal) throws JMSMessageConsumerCreateException;

    MessageConsumer createConsumer(Destination destination) throws JMSMessageConsumerCreateException;

    MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSMessageConsumerCreateException;

    MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal) throws JMSMessageConsumerCreateException;

    MessageConsumer createConsumer(Session session) throws JMSMessageConsumerCreateException;

    MessageConsumer createConsumer(Session session, String messageSelector) throws JMSMessageConsumerCreateException;

    MessageConsumer createConsumer(Session session, String messageSelector, boolean noLocal) throws JMSMessageConsumerCreateException;

    MessageConsumer createConsumer(Session session, Destination destination) throws JMSMessageConsumerCreateException;

    MessageConsumer createConsumer(Session session, Destination destination, String messageSelector) throws JMSMessageConsumerCreateException;

    MessageConsumer createConsumer(Session session, Destination destination, String messageSelector, boolean noLocal) throws JMSMessageConsumerCreateException;

    TopicSubscriber createDurableSubscriber(String topicName) throws JMSMessageConsumerCreateException;

    /**
     * name identifies the durable subscription; in JMS, reusing the same name under the same
     * client ID resumes it and receives messages kept while it was inactive.
     */
    TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSMessageConsumerCreateException;

    /**
     * Takes a subscription name but no Topic, so which topic is subscribed is left to the
     * implementation.
     */
    TopicSubscriber createDurableSubscriber(Session session, String name) throws JMSMessageConsumerCreateException;

    TopicSubscriber createDurableSubscriber(Session session, Topic topic, String name) throws JMSMessageConsumerCreateException;

    TopicSubscriber createDurableSubscriber(String topicName, String name, boolean noLocal) throws JMSMessageConsumerCreateException;

    TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector,
                                            boolean noLocal) throws JMSMessageConsumerCreateException;

    TopicSubscriber createDurableSubscriber(Session session, String name, String messageSelector,
                                            boolean noLocal) throws JMSMessageConsumerCreateException;

    TopicSubscriber createDurableSubscriber(Session session, Topic topic, String name, String messageSelector,
                                            boolean noLocal) throws JMSMessageConsumerCreateException;
}
