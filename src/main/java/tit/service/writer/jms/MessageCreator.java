package tit.service.writer.jms;

import javax.jms.Message;
import javax.jms.Session;

import tit.service.writer.Record;

/**
 * JMS 메시지 생성자를 구현하기 위한 공통 인터페이스입니다.
 * 
 */
public interface MessageCreator {
	/**
	 * 레코드로부터 JMS 메시지를 생성합니다. 메시지를 생성할 수 없는 경우 null이 반환될 수 있습니다.<br>
	 * <br>
	 * 구현클래스에서 복수개의 레코드 엘리먼트를 이용하는 경우 List 객체를 이용하여 하나의 메시지 데이터로 생성할 수 있으며 수신측에서는 별도의
	 * 프로토콜을 정의하여 해석할 수 있습니다. 하나의 구현체가 다른 구현체의 구현 규칙을 참조할 수 있으나 별도의 규칙이 정의되어 있지 않은 경우
	 * 구현체의 내부 처리가 변경되는 경우 데이터 프로토콜이 변경될 수 있으므로 가급적 하나의 레코드는 하나의 레코드 엘리먼트를 사용하는 것이 좋습니다.
	 * 하나의 엘리먼트로 런타임에 확장이 제한된 경우 별도의 값타입 클래스를 만들어 복수개의 데이터를 전송하는 방법을 이용할 수 있습니다.
	 * 
	 * @param session
	 *            사용할 세션
	 * @param record
	 *            입력할 레코드 객체
	 * @throws Exception
	 */
	public Message createMessage(Session session, Record record) throws Exception;
}
