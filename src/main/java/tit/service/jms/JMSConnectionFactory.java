package tit.service.jms;

import javax.jms.Connection;

/**
 * Source of JMS connections; creation failures are reported only as JMSConnectionCreateException.
 */
public interface JMSConnectionFactory {

    /**
     * Creates JMS connection
     *
     * @return Connection.
     */
    Connection getConnection() throws JMSConnectionCreateException;

    /**
     * Creates JMS connection
     *
     * @return Connection
     */
    Connection getConnection(String user, String password) throws JMSConnectionCreateException;
}
