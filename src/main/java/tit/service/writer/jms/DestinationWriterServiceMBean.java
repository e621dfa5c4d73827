package tit.service.writer.jms;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;
import tit.service.writer.RecordWriter;

/**
 * JMS 데스티네이션에 레코드의 입력을 수행하는 서비스의 템플릿 MBean 인터페이스입니다.
 * 
 */
public interface DestinationWriterServiceMBean extends RecordWriter, ServiceBaseMBean {
	/**
	 * 전송 데이터의 지속성을 지속으로 설정합니다.
	 */
	public static final String DELIVERY_MODE_PERSISTENT = "PERSISTENT";

	/**
	 * 전송 데이터의 지속성을 비 지속으로 설정합니다.
	 */
	public static final String DELIVERY_MODE_NON_PERSISTENT = "NON_PERSISTENT";

	/**
	 * JMS 메시지 생성자와 MessageProducer 인터페이스를 제공하는 서비스를 설정합니다.
	 * 
	 * @param name
	 *            JMS 메시지 생성자와 MessageProducer 인터페이스를 제공하는 서비스 이름
	 */
	public void setJMSMessageProducerFactoryServiceName(ServiceName name);

	/**
	 * 설정된 JMS 메시지 생성자와 MessageProducer 인터페이스를 제공하는 서비스 이름을 반환합니다.
	 * 
	 * @return JMS 메시지 생성자와 MessageProducer 인터페이스를 제공하는 서비스 이름
	 */
	public ServiceName getJMSMessageProducerFactoryServiceName();

	/**
	 * JMS 메시지 생성자 서비스를 설정합니다.
	 * 
	 * @param name
	 *            JMS 메시지 생성자를 제공하는 서비스 이름
	 */
	public void setJMSMessageCreatorServiceName(ServiceName name);

	/**
	 * 설정된 JMS 메시지 생성자 서비스 이름을 반환합니다.
	 * 
	 * @return JMS 메시지 생성자 서비스 이름
	 */
	public ServiceName getJMSMessageCreatorServiceName();

	/**
	 * JMS 메시지 생성자 클래스 이름을 설정합니다.
	 * 
	 * @param name
	 *            JMS 메시지 생성자 클래스 이름
	 */
	public void setJMSMessageCreatorClassName(String name);

	/**
	 * 설정된 JMS 메시지 생성자 클래스 이름을 반환합니다.
	 * 
	 * @return JMS 메시지 생성자 클래스 이름
	 */
	public String getJMSMessageCreatorClassName();

	/**
	 * 전송 데이터의 우선순위를 설정합니다.
	 * 
	 * @param priority
	 *            전송 데이터의 우선순위
	 */
	public void setPriority(int priority);

	/**
	 * 설정된 전송 데이터의 우선순위를 반환합니다.
	 */
	public int getPriority();

	/**
	 * 지정된 전송 데이터의 지속성을 설정합니다.
	 * 
	 * @param deliveryMode
	 *            전송 데이터의 지속성
	 * @throws IllegalArgumentException
	 */
	public void setDeliveryMode(String deliveryMode) throws IllegalArgumentException;

	/**
	 * 설정된 전송 데이터의 지속성을 반환합니다.
	 */
	public String getDeliveryMode();

	/**
	 * 전송 데이터의 수명을 지정합니다.
	 * 
	 * @param timeToLive
	 *            전송 데이터의 수명
	 */
	public void setLifeTime(long timeToLive);

	/**
	 * 설정된 전송 데이터의 수명을 반환합니다.
	 */
	public long getLifeTime();
}
