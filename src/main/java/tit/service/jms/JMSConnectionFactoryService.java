/*
 * Looks up a JMS ConnectionFactory through a named JndiFinder service at start, then opens and
 * starts one shared connection. getSession makes every session on that connection, and stop closes
 * it. getConnection and its credential form each open a further, separate connection from the same
 * factory. Start must come before any of these calls, because both the factory and the shared
 * connection are set only there.
 */
package tit.service.jms;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Session;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.jndi.JndiFinder;

/**
 * Finds the JMS ConnectionFactory (ConnectionFactoryName) through the JndiFinderServiceName
 * service. getConnection makes a new connection; as the session factory it opens one connection
 * at start (UserName/Password, ClientID) and makes its sessions on it (not transacted,
 * AUTO_ACKNOWLEDGE); stop closes it.
 */
public class JMSConnectionFactoryService extends ServiceBase implements JMSConnectionFactory, JMSSessionFactory {

    private ServiceName mJndiFinderServiceName;
    private String mConnectionFactoryName = "ConnectionFactory";
    private String mUserName;
    private String mPassword;
    private String mClientID;
    private ConnectionFactory mConnectionFactory;
    private Connection mConnection;

    public void startService() throws Exception {
        // Checked first because the finder service is the only way the factory is obtained.
        if (mJndiFinderServiceName == null)
            throw new IllegalArgumentException("JndiFinderServiceName must be specified.");
        JndiFinder finder = (JndiFinder) ServiceManagerFactory.getService(mJndiFinderServiceName.toString());
        mConnectionFactory = (ConnectionFactory) finder.lookup(mConnectionFactoryName, ConnectionFactory.class);
        // Relies on mConnectionFactory being set just above. With no UserName the no-credential
        // form is used and Password is ignored; otherwise Password is passed as given, even if
        // null.
        mConnection = mUserName == null ? getConnection() : getConnection(mUserName, mPassword);
        // Set before start, because JMS accepts a client ID only on a fresh connection, before it
        // is used for anything else.
        if (mClientID != null)
            mConnection.setClientID(mClientID);
        // Starts message delivery, so consumers made on the shared connection's sessions receive
        // messages.
        mConnection.start();
    }

    public void stopService() throws Exception {
        mConnection.close();
    }

    public Connection getConnection() throws JMSConnectionCreateException {
        try {
            // Each call opens a new connection that the caller owns and must close; stop does not
            // close it.
            return mConnectionFactory.createConnection();
        } catch (JMSException e) {
            throw new JMSConnectionCreateException(e);
        }
    }

    public Connection getConnection(String user, String password) throws JMSConnectionCreateException {
        try {
            return mConnectionFactory.createConnection(user, password);
        } catch (JMSException e) {
            throw new JMSConnectionCreateException(e);
        }
    }

    public Session getSession() throws JMSSessionCreateException {
        try {
            // Each call makes a new session on the one shared connection; the session is not
            // transacted and acknowledges automatically.
            return mConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        } catch (JMSException e) {
            throw new JMSSessionCreateException(e);
        }
    }

    public void setJndiFinderServiceName(ServiceName name) {
        mJndiFinderServiceName = name;
    }

    public void setConnectionFactoryName(String name) {
        mConnectionFactoryName = name;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setClientID(String clientID) {
        mClientID = clientID;
    }
}
