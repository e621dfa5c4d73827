package tit.service.writer.mail;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;
import tit.service.writer.RecordWriter;

/**
 * 지정된 예외가 발생한 경우 입력된 레코드를 이메일로 발송하는 서비스의 MBean 인터페이스입니다.
 * 
 */
public interface MailWriterServiceMBean extends RecordWriter, ServiceBaseMBean {
	/**
	 * 이메일의 발신자 주소를 설정합니다.
	 * 
	 * @param userid
	 *            이메일의 발신자 주소
	 */
	public void setFrom(String userid);

	/**
	 * 설정된 이메일의 발신자 주소를 반환합니다.
	 */
	public String getFrom();

	/**
	 * 이메일의 수신자 주소를 설정합니다.
	 * 
	 * @param userid
	 *            이메일의 수신자 주소
	 */
	public void setTo(String userid);

	/**
	 * 설정된 이메일의 수신자 주소를 반환합니다.
	 */
	public String getTo();

	/**
	 * 이메일의 제목을 설정합니다.
	 * 
	 * @param title
	 *            이메일의 제목
	 */
	public void setTitle(String title);

	/**
	 * 설정된 이메일의 제목을 반환합니다.
	 */
	public String getTitle();

	/**
	 * 복수개의 예외 클래스 이름을 설정합니다.
	 * 
	 * @param names
	 *            복수개의 예외 클래스 이름
	 */
	public void setExceptionClassNames(String[] names);

	/**
	 * 설정된 복수개의 예외 클래스 이름을 반환합니다.
	 * 
	 * @return 복수개의 예외 클래스 이름
	 */
	public String[] getExceptionClassNames();

	/**
	 * 이메일 전송 서비스의 서비스 이름을 설정합니다.
	 * 
	 * @param name
	 *            이메일 전송 서비스의 서비스 이름
	 */
	public void setMailServiceName(ServiceName name);

	/**
	 * 설정된 이메일 전송 서비스의 서비스 이름을 반환합니다.
	 */
	public ServiceName getMailServiceName();
}
