/*
 * Creates JMS consumers and durable topic subscribers. Each overload fills the arguments it lacks
 * with defaults, then delegates to one of the two all-argument overloads that call the session. A
 * missing session comes from session() in the base class: the one made at start, or a new one when
 * SessionCreate is off. A missing destination is the one found for DestinationName, a missing
 * selector is null, and noLocal defaults to false. Durable forms without a Topic argument require
 * that default destination to be a Topic. Every failure is rethrown as
 * JMSMessageConsumerCreateException.
 */
package tit.service.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/**
 * Makes consumers, and durable subscribers to a topic, for the default destination (DestinationName)
 * or a given one. What is not given is the session made at start (or a new one), the default
 * destination, no message selector and noLocal false. The durable forms without a Topic take the
 * subscription name (then the selector and noLocal) and subscribe to the default destination.
 */
public class JMSMessageConsumerFactoryService extends JMSDestinationServiceBase implements JMSMessageConsumerFactory {

    /**
     * This and the next five forms take no session, so all their consumers share the session made
     * at start. With SessionCreate off, each call instead gets a new session that is left for the
     * caller to close.
     */
    public MessageConsumer createConsumer() throws JMSMessageConsumerCreateException {
        return createConsumer(getDestination(), null, false);
    }

    public MessageConsumer createConsumer(String messageSelector) throws JMSMessageConsumerCreateException {
        return createConsumer(getDestination(), messageSelector, false);
    }

    public MessageConsumer createConsumer(String messageSelector, boolean noLocal) throws JMSMessageConsumerCreateException {
        return createConsumer(getDestination(), messageSelector, noLocal);
    }

    public MessageConsumer createConsumer(Destination destination) throws JMSMessageConsumerCreateException {
        return createConsumer(destination, null, false);
    }

    public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSMessageConsumerCreateException {
        return createConsumer(destination, messageSelector, false);
    }

    /**
     * All six session-less forms end here and fetch the session once per call.
     */
    public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal) throws JMSMessageConsumerCreateException {
        return createConsumer(newSession(), destination, messageSelector, noLocal);
    }

    /**
     * These forms use the caller's session, which the caller owns. The default destination they
     * use is null when DestinationName or DestinationFinderServiceName was not set.
     */
    public MessageConsumer createConsumer(Session session) throws JMSMessageConsumerCreateException {
        return createConsumer(session, getDestination(), null, false);
    }

    public MessageConsumer createConsumer(Session session, String messageSelector) throws JMSMessageConsumerCreateException {
        return createConsumer(session, getDestination(), messageSelector, false);
    }

    public MessageConsumer createConsumer(Session session, String messageSelector, boolean noLocal) throws JMSMessageConsumerCreateException {
        return createConsumer(session, getDestination(), messageSelector, noLocal);
    }

    public MessageConsumer createConsumer(Session session, Destination destination) throws JMSMessageConsumerCreateException {
        return createConsumer(session, destination, null, false);
    }

    public MessageConsumer createConsumer(Session session, Destination destination, String messageSelector) throws JMSMessageConsumerCreateException {
        return createConsumer(session, destination, messageSelector, false);
    }

    /**
     * The one point where a consumer is created; a null selector means no message filtering.
     */
    public MessageConsumer createConsumer(Session session, Destination destination, String messageSelector, boolean noLocal) throws JMSMessageConsumerCreateException {
        try {
            return session.createConsumer(destination, messageSelector, noLocal);
        } catch (JMSException e) {
            throw new JMSMessageConsumerCreateException(e);
        }
    }

    /**
     * The durable forms mirror the consumer ones. name is the durable subscription name, which
     * with the connection's client ID identifies the subscription.
     */
    public TopicSubscriber createDurableSubscriber(String name) throws JMSMessageConsumerCreateException {
        return createDurableSubscriber(newSession(), defaultTopic(), name, null, false);
    }

    public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSMessageConsumerCreateException {
        return createDurableSubscriber(newSession(), topic, name, null, false);
    }

    public TopicSubscriber createDurableSubscriber(Session session, String name) throws JMSMessageConsumerCreateException {
        return createDurableSubscriber(session, defaultTopic(), name, null, false);
    }

    public TopicSubscriber createDurableSubscriber(Session session, Topic topic, String name) throws JMSMessageConsumerCreateException {
        return createDurableSubscriber(session, topic, name, null, false);
    }

    public TopicSubscriber createDurableSubscriber(String name, String messageSelector, boolean noLocal) throws JMSMessageConsumerCreateException {
        return createDurableSubscriber(newSession(), defaultTopic(), name, messageSelector, noLocal);
    }

    public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector,
                                                   boolean noLocal) throws JMSMessageConsumerCreateException {
        return createDurableSubscriber(newSession(), topic, name, messageSelector, noLocal);
    }

    public TopicSubscriber createDurableSubscriber(Session session, String name, String messageSelector,
                                                   boolean noLocal) throws JMSMessageConsumerCreateException {
        return createDurableSubscriber(session, defaultTopic(), name, messageSelector, noLocal);
    }

    /**
     * The one point where a durable subscriber is created; every durable overload ends here.
     */
    public TopicSubscriber createDurableSubscriber(Session session, Topic topic, String name, String messageSelector,
                                                   boolean noLocal) throws JMSMessageConsumerCreateException {
        try {
            return session.createDurableSubscriber(topic, name, messageSelector, noLocal);
        } catch (JMSException e) {
            throw new JMSMessageConsumerCreateException(e);
        }
    }

    /**
     * Turns the base class's session failure into this factory's exception type, keeping the
     * cause, so every create method throws one checked type.
     */
    private Session newSession() throws JMSMessageConsumerCreateException {
        try {
            return session();
        } catch (JMSSessionCreateException e) {
            throw new JMSMessageConsumerCreateException(e);
        }
    }

    /**
     * A null default destination also fails here, since instanceof is false for null. For example,
     * a DestinationName of orders bound to a Queue gives "Not a topic : orders".
     */
    private Topic defaultTopic() throws JMSMessageConsumerCreateException {
        if (!(getDestination() instanceof Topic))
            throw new JMSMessageConsumerCreateException("Not a topic : " + getDestinationName());
        return (Topic) getDestination();
    }
}
