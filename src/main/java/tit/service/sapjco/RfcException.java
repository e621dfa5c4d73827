package tit.service.sapjco;

/** 
 * RFC Exception. 
 */
public class RfcException extends Exception {
	/**
	 * RFC Exception 생성자.
	 * @param msg for error message.
	 */
	public RfcException(String msg){
		super(msg);
	}
	/**
	 * RFC Exception 생성자.
	 * @param e for parent exception.
	 */
	public RfcException(Exception e){
		// Keeps e as the cause, and its toString becomes this message.
		super(e);
	}
}
