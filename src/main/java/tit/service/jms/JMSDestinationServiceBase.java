package tit.service.jms;

import javax.jms.Destination;
import javax.jms.Session;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.jndi.JndiFinder;

/**
 * What the producer and consumer factory services share: sessions from the
 * JMSSessionFactoryServiceName service and the default destination, DestinationName found through
 * the DestinationFinderServiceName service (a JndiFinder). With SessionCreate (default true) one
 * session is made at start and used when no session is given, and closed on stop with
 * CloseSession (default true); without it each such call makes a new session.
 */
public abstract class JMSDestinationServiceBase extends ServiceBase {

    private ServiceName mJMSSessionFactoryServiceName;
    private ServiceName mDestinationFinderServiceName;
    private String mDestinationName;
    private boolean mSessionCreate = true;
    private boolean mCloseSession = true;
    private JMSSessionFactory mSessionFactory;
    private Session mSession;
    private Destination mDestination;

    public void startService() throws Exception {
        if (mJMSSessionFactoryServiceName == null)
            throw new IllegalArgumentException("JMSSessionFactoryServiceName must be specified.");
        mSessionFactory = (JMSSessionFactory) ServiceManagerFactory.getService(mJMSSessionFactoryServiceName.toString());
        if (mDestinationFinderServiceName != null && mDestinationName != null) {
            JndiFinder finder = (JndiFinder) ServiceManagerFactory.getService(mDestinationFinderServiceName.toString());
            mDestination = (Destination) finder.lookup(mDestinationName, Destination.class);
        }
        if (mSessionCreate)
            mSession = mSessionFactory.getSession();
    }

    public void stopService() throws Exception {
        if (mSession != null && mCloseSession)
            mSession.close();
        mSession = null;
    }

    /**
     * The session made at start, else a new one.
     */
    protected Session session() throws JMSSessionCreateException {
        return mSession != null ? mSession : mSessionFactory.getSession();
    }

    public Session getSession() {
        return mSession;
    }

    public JMSSessionFactory getSessionFactory() {
        return mSessionFactory;
    }

    public Destination getDestination() {
        return mDestination;
    }

    public void setJMSSessionFactoryServiceName(ServiceName jMSSessionFactoryServiceName) {
        mJMSSessionFactoryServiceName = jMSSessionFactoryServiceName;
    }

    public ServiceName getJMSSessionFactoryServiceName() {
        return mJMSSessionFactoryServiceName;
    }

    public void setDestinationFinderServiceName(ServiceName destinationFinderServiceName) {
        mDestinationFinderServiceName = destinationFinderServiceName;
    }

    public ServiceName getDestinationFinderServiceName() {
        return mDestinationFinderServiceName;
    }

    public void setDestinationName(String destinationName) {
        mDestinationName = destinationName;
    }

    public String getDestinationName() {
        return mDestinationName;
    }

    public void setSessionCreate(boolean sessionCreate) {
        mSessionCreate = sessionCreate;
    }

    public boolean isSessionCreate() {
        return mSessionCreate;
    }

    public void setCloseSession(boolean closeSession) {
        mCloseSession = closeSession;
    }

    public boolean isCloseSession() {
        return mCloseSession;
    }
}
