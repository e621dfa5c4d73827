package tit.service.writer.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicPublisher;

/**
 * Publish/Subscribe 모델 기반의 JMS 토픽에 실제 전송 처리를 수행합니다.
 * 
 */
public class TopicWriterService extends DestinationWriterService {
	/**
	 * 생성자입니다.
	 */
	public TopicWriterService() {
		super();
	}

	/**
	 * messageProducer must be a TopicPublisher, and every publish uses the configured delivery
	 * mode, priority and lifetime.
	 */
	protected void send(Message message) throws JMSException {
		((TopicPublisher)messageProducer).publish(message, delivery, priority, lifeTime);
	}
}
