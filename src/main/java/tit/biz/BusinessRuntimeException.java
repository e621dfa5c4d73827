/*
 * Unchecked business exception that can carry a message code; getMessage swaps in the message
 * registered for that code when one is found.
 */
package tit.biz;

import tit.base.ServiceManagerFactory;

public class BusinessRuntimeException extends RuntimeException {

	private String mCode = null;

	public BusinessRuntimeException() {
	}

	public BusinessRuntimeException(String message) {
		super(message);
	}
	
	public BusinessRuntimeException(String message, String messageCode) {
		super(message);
		mCode = messageCode;
	}
	
	public String getMessageCode() {
		return mCode;
	}

	/**
	 * If the lookup throws or finds nothing, the message given to the constructor is returned. For
	 * example, a code with no record keeps the original text.
	 */
	public String getMessage() {
		String s = super.getMessage();
		if (mCode != null && !mCode.equals("")) {
			String s2 = null;
			try {
				s2 = ServiceManagerFactory.getMessageRecordFactory()
						.findMessage(mCode);
			} catch (Exception e) {
			}
			if (s2 != null)
				s = s2;
		}
		return s;
	}
}
