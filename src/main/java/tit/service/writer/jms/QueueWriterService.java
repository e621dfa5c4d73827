package tit.service.writer.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueSender;

/**
 * Point-to-Point 모델 기반의 JMS 큐에 실제 전송 처리를 수행합니다.
 * 
 */
public class QueueWriterService extends DestinationWriterService {
	/**
	 * 생성자입니다.
	 */
	public QueueWriterService() {
		super();
	}

	/**
	 * messageProducer must be a QueueSender, and every message carries the configured delivery
	 * mode, priority and lifetime.
	 */
	protected void send(Message message) throws JMSException {
		((QueueSender)messageProducer).send(message, delivery, priority, lifeTime);
	}
}
