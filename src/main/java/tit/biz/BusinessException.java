package tit.biz;

/**
 * A business rule refused the request; the context answers it with ErrorCode -100 and the message.
 */
public class BusinessException extends Exception {

	public BusinessException(String message) {
		super(message);
	}
}
