package tit.service.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSession;

/**
 * Makes producers for the default destination (DestinationName) or a given one. A Queue gets a
 * QueueSender and a Topic a TopicPublisher when the session serves those models, as the queue and
 * topic writers need.
 */
public class JMSMessageProducerFactoryService extends JMSDestinationServiceBase implements JMSMessageProducerFactoryServiceMBean {

    public MessageProducer createProducer() throws JMSMessageProducerCreateException {
        return createProducer(getDestination());
    }

    public MessageProducer createProducer(Destination destination) throws JMSMessageProducerCreateException {
        try {
            return createProducer(session(), destination);
        } catch (JMSSessionCreateException e) {
            throw new JMSMessageProducerCreateException(e);
        }
    }

    public MessageProducer createProducer(Session session, Destination destination) throws JMSMessageProducerCreateException {
        try {
            if (destination instanceof Queue && session instanceof QueueSession)
                return ((QueueSession) session).createSender((Queue) destination);
            if (destination instanceof Topic && session instanceof TopicSession)
                return ((TopicSession) session).createPublisher((Topic) destination);
            return session.createProducer(destination);
        } catch (JMSException e) {
            throw new JMSMessageProducerCreateException(e);
        }
    }
}
