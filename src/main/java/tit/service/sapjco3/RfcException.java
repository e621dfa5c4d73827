/*
 * Checked exception wrapping either a message or an underlying exception.
 */
package tit.service.sapjco3;

public class RfcException extends Exception {
	public RfcException(String msg) {
		super(msg);
	}
	public RfcException(Exception e) {
		super(e);
	}
}
