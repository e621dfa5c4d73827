package tit.service.jms;

import javax.jms.Session;

/**
 * Source of JMS sessions for the producer and consumer factories.
 */
public interface JMSSessionFactory {

    /**
     * Creates a session on a started connection.
     *
     * @return Session
     */
    Session getSession() throws JMSSessionCreateException;
}
