package tit.service.jms;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * Service version of JMSMessageProducerFactory
 * Creates JMS MessageProducer
 */
public interface JMSMessageProducerFactoryServiceMBean extends ServiceBaseMBean, JMSMessageProducerFactory {

    /**
     * The session factory is referenced by ServiceName rather than held as an object.
     */
    void setJMSSessionFactoryServiceName(ServiceName jMSSessionFactoryServiceName);

    ServiceName getJMSSessionFactoryServiceName();

    /**
     * The destination is configured as a finder service plus a name, not as a Destination object.
     */
    void setDestinationFinderServiceName(ServiceName destinationFinderServiceName);

    ServiceName getDestinationFinderServiceName();

    void setDestinationName(String destinationName);

    /**
     * Name of the destination.
     *
     * @return destinationName
     */
    String getDestinationName();

    /**
     * Set - creates session when the service is started
     *
     * @param sessionCreate
     */
    void setSessionCreate(boolean sessionCreate);

    /**
     * Set - creates session when the service is started
     *
     * @return sessionCreate
     */
    boolean isSessionCreate();

    /**
     * Closes session on service stop.
     *
     * @param closeSession
     */
    void setCloseSession(boolean closeSession);

    /**
     * @return closeSession
     */
    boolean isCloseSession();
}
