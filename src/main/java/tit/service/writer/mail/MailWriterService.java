package tit.service.writer.mail;

import java.sql.SQLException;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.mail.MailSendService;
import tit.service.mail.MailSender;
import tit.service.writer.Record;
import tit.service.writer.RecordElement;
import tit.service.writer.RecordWriteException;
import tit.service.writer.RecordWriter;

/**
 * 지정된 예외가 발생한 경우 입력된 레코드를 이메일로 발송하는 서비스입니다. 이 서비스를 이용하기 위해서 MailService가 필요합니다.
 * 
 */
public class MailWriterService extends ServiceBase implements MailWriterServiceMBean, RecordWriter {
	/**
	 * 설정된 발송가 이메일 사용자 아이디를 보관합니다.
	 */
	private String mFrom = null;

	/**
	 * 설정된 수신자 이메일 사용자 아이디를 보관합니다.
	 */
	private String mTo = null;

	/**
	 * 설정된 이메일 제목을 보관합니다.
	 */
	private String mTitle = "시스템에 에러가 발생했습니다.";

	/**
	 * 설정된 예외 처리 클래스 이름들을 보관합니다.
	 */
	private String[] mExceptionClass = { SQLException.class.getName() };

	/**
	 * 내부적으로 사용될 MailService를 보관합니다.
	 */
	private MailSendService mMailService = null;

	/**
	 * MailService의 서비스 이름을 보관합니다.
	 */
	private ServiceName mMailServiceName = null;

	/**
	 * 오류 엘리먼트의 키 이름을 보관합니다. 액션의 ErrorElementKeyName과 같게 설정합니다.
	 */
	private String mErrorElementKeyName = "ERROR";

	/**
	 * 생성자입니다.
	 */
	public MailWriterService() {
	}

	public void write(Record record) throws RecordWriteException {
		if(mExceptionClass != null && mExceptionClass.length > 0) {
			// Only records carrying the error element (ErrorElementKeyName) can trigger mail. Other
			// records are ignored.
			RecordElement errorElement = (RecordElement)record.getElementMap().get(mErrorElementKeyName);
			if(errorElement == null) return;
			Throwable error = (Throwable)errorElement.getValue();
			String className = null;
			// Matching is by exact class name, so subclasses of a listed exception do not match.
			for(String exceptionClass : mExceptionClass) {
				className = error.getClass().getName();
				if(className.equals(exceptionClass)) {
					MailSender mail = mMailService.createMailSender();
					mail.setFrom(mFrom);
					mail.setTo(mTo);
					mail.setSubject(mTitle);
					mail.setBody(record.toString());
					mail.setBodyType("text/plain");
					try {
						mail.sendMessage();
					}
					catch (Exception e) {
						// Send failures reach the caller as RecordWriteException.
						throw new RecordWriteException(e);
					}
					// At most one mail is sent per record, even if a name is listed twice.
					break;
				}
			}
		}
	}

	public void setFrom(String fromAddress) {
		mFrom = fromAddress;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setTo(String toAddress) {
		mTo = toAddress;
	}

	public String getTo() {
		return mTo;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setExceptionClassNames(String[] classNames) {
		mExceptionClass = classNames;
	}

	public String[] getExceptionClassNames() {
		return mExceptionClass;
	}

	public void setErrorElementKeyName(String name) {
		mErrorElementKeyName = name;
	}

	public void setMailServiceName(ServiceName name) {
		mMailServiceName = name;
	}

	public ServiceName getMailServiceName() {
		return mMailServiceName;
	}

	public void startService() throws Exception {
		super.startService();
		// Validation runs after the base start. A missing recipient, an empty exception list or an
		// unresolved mail service stops the start.
		if(mTo == null || mTo.equals("")) throw new IllegalArgumentException("To mail userid is required.");
		if(mExceptionClass == null || mExceptionClass.length <= 0) throw new IllegalArgumentException("ExceptionClassNames is required.");
		// The mail service is only looked up by name, so without a name the check below always
		// throws.
		if(mMailServiceName != null) mMailService = (MailSendService)ServiceManagerFactory.getServiceObject(mMailServiceName);
		if(mMailService == null) throw new IllegalArgumentException("MailService or MailServiceName is required.");
	}

	public void stopService() throws Exception {
		super.stopService();
	}
}
