package tit.service.writer.jms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Message;
import javax.jms.Session;

import tit.service.writer.Record;
import tit.service.writer.RecordElement;

/**
 * 레코드에 포함된 데이터를 문자열로 추출하여 ObjectMessage에 삽입하여 반환합니다. 레코드에 포함된 모든 RecordElement의 문자열을 삽입합니다. 레코드에
 * 포함된 RecordElement가 하나인 경우 해당 문자열을 삽입하지만 여러개인 경우 모든 문자열을 List 객체에 삽입합니다. 여러개의 데이터가
 * 삽입된 ObjectMessage에 대한 처리는 수신측 클라이언트에서 List 객체를 이용해야 합니다. 레코드 엘리먼트에 디폴트값을 설정하거나 수신측
 * 클라이언트에서 이를 처리하기 위한 객체 매핑 코드가 요구됩니다.
 * 
 */
public class StringMessageCreator implements MessageCreator {
	/**
	 * Same layout as ObjectMessageCreator, but each element is sent as its toString() text, not
	 * its value.
	 */
	public Message createMessage(Session session, Record record) throws Exception {
		List elements = record.getElements();
		if(elements==null || elements.size() == 0) return null;
		if(elements.size() == 1) {
			RecordElement element = (RecordElement)elements.get(0);
			// A null single element yields a message with a null body, not null.
			if(element==null) return session.createObjectMessage(null);
			return session.createObjectMessage(element.toString());
		}
		List obj = new ArrayList();
		for(RecordElement element : (List<RecordElement>)elements) {
			obj.add(element.toString());
		}
		return session.createObjectMessage((Serializable)obj);
	}
}
