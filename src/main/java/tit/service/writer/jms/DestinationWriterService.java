/*
 * Turns records into JMS messages and passes each one to a subclass's send. startService must run
 * first: it opens the session, then chooses the message creator, then builds the producer on that
 * session. write then uses that same session and creator under the object's lock, and stopService
 * releases the producer before the session.
 */
package tit.service.writer.jms;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.base.lang.TitClassLoader;
import tit.service.jms.JMSMessageProducerFactory;
import tit.service.writer.Record;
import tit.service.writer.RecordWriteException;

/**
 * JMS 데스티네이션에 레코드를 전송하는 서비스의 템플릿입니다. 시작할 때 JMSMessageProducerFactoryServiceName 서비스의
 * 기본 데스티네이션과 그 세션 팩토리가 만든 이 서비스만의 세션으로 MessageProducer를 만들고, 레코드마다 메시지 생성자(JMSMessageCreatorServiceName 서비스, 또는
 * JMSMessageCreatorClassName 클래스, 기본 ObjectMessageCreator)로 메시지를 만들어 send로 보냅니다.
 */
public abstract class DestinationWriterService extends ServiceBase implements DestinationWriterServiceMBean {

	/**
	 * Created by startService on the session held in mSession, and null until then.
	 */
	protected MessageProducer messageProducer;
	/**
	 * Delivery mode, priority and time to live start at the JMS Message defaults and change only
	 * through the setters below.
	 */
	protected int delivery = Message.DEFAULT_DELIVERY_MODE;
	protected int priority = Message.DEFAULT_PRIORITY;
	protected long lifeTime = Message.DEFAULT_TIME_TO_LIVE;

	private ServiceName mProducerFactoryServiceName;
	private ServiceName mMessageCreatorServiceName;
	/**
	 * Used only when no creator service name is set, and the named class needs a no-argument
	 * constructor that reflection can call.
	 */
	private String mMessageCreatorClassName = ObjectMessageCreator.class.getName();
	private MessageCreator mMessageCreator;
	private Session mSession;

	public DestinationWriterService() {
	}

	/**
	 * 메시지를 전송합니다.
	 */
	protected abstract void send(Message message) throws JMSException;

	/**
	 * 세션은 한 스레드에서만 쓸 수 있으므로 한 번에 하나의 레코드만 전송합니다. 생성자가 null을 반환하면 전송하지 않습니다.
	 */
	public synchronized void write(Record record) throws RecordWriteException {
		try {
			Message message = mMessageCreator.createMessage(mSession, record);
			if (message != null)
				send(message);
		} catch (Exception e) {
			// Any failure leaves as a RecordWriteException that wraps the cause, including the
			// NullPointerException thrown when write is called before startService has set the
			// creator.
			throw new RecordWriteException(e);
		}
	}

	public void startService() throws Exception {
		// Checked first, so a missing factory name fails before any session is opened.
		if (mProducerFactoryServiceName == null)
			throw new IllegalArgumentException("JMSMessageProducerFactoryServiceName must be specified.");
		JMSMessageProducerFactory factory = (JMSMessageProducerFactory) ServiceManagerFactory.getService(mProducerFactoryServiceName.toString());
		// The session comes from the factory's session factory and belongs to this service, which
		// closes it in stopService.
		mSession = factory.getSessionFactory().getSession();
		// A creator service name wins over the class name; the class is loaded and initialized
		// through TitClassLoader, and a new instance is made for this service.
		if (mMessageCreatorServiceName != null)
			mMessageCreator = (MessageCreator) ServiceManagerFactory.getService(mMessageCreatorServiceName.toString());
		else
			mMessageCreator = (MessageCreator) Class.forName(mMessageCreatorClassName, true, TitClassLoader.getInstance())
				.getDeclaredConstructor().newInstance();
		// The producer is created last, on this service's session and for the factory's default
		// destination; a failure in any earlier step propagates out of startService.
		messageProducer = factory.createProducer(mSession, factory.getDestination());
	}

	public void stopService() throws Exception {
		try {
			// The producer is closed inside try and the session in finally, so the session is
			// still closed when closing the producer throws.
			messageProducer.close();
		} finally {
			mSession.close();
		}
	}

	public void setJMSMessageProducerFactoryServiceName(ServiceName name) {
		mProducerFactoryServiceName = name;
	}

	public ServiceName getJMSMessageProducerFactoryServiceName() {
		return mProducerFactoryServiceName;
	}

	public void setJMSMessageCreatorServiceName(ServiceName name) {
		mMessageCreatorServiceName = name;
	}

	public ServiceName getJMSMessageCreatorServiceName() {
		return mMessageCreatorServiceName;
	}

	public void setJMSMessageCreatorClassName(String name) {
		mMessageCreatorClassName = name;
	}

	public String getJMSMessageCreatorClassName() {
		return mMessageCreatorClassName;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Accepts only the two MBean constants; any other string, null included, throws and leaves the
	 * current mode unchanged.
	 */
	public void setDeliveryMode(String deliveryMode) throws IllegalArgumentException {
		if (DELIVERY_MODE_PERSISTENT.equals(deliveryMode))
			delivery = DeliveryMode.PERSISTENT;
		else if (DELIVERY_MODE_NON_PERSISTENT.equals(deliveryMode))
			delivery = DeliveryMode.NON_PERSISTENT;
		else
			throw new IllegalArgumentException("DeliveryMode must be " + DELIVERY_MODE_PERSISTENT + " or " + DELIVERY_MODE_NON_PERSISTENT + " : " + deliveryMode);
	}

	public String getDeliveryMode() {
		// Every value other than PERSISTENT maps to the non-persistent name; the initial
		// Message.DEFAULT_DELIVERY_MODE is PERSISTENT, so a fresh service reports persistent.
		return delivery == DeliveryMode.PERSISTENT ? DELIVERY_MODE_PERSISTENT : DELIVERY_MODE_NON_PERSISTENT;
	}

	/**
	 * Stored as given, with no range check here.
	 */
	public void setLifeTime(long timeToLive) {
		this.lifeTime = timeToLive;
	}

	public long getLifeTime() {
		return lifeTime;
	}
}
