/*
 * SQL map failure type whose constructors pass any message and cause straight to
 * TitSystemException.
 */
package tit.engine.sqlmap;

import tit.base.TitSystemException;

public class SqlMapException  extends TitSystemException {
    public SqlMapException() {
    }  
	
	public SqlMapException(String msg) {
		super(msg);
	}
	
	public SqlMapException(Throwable cause) {
		super(cause);
	}
	
	public SqlMapException(String message, Throwable cause) {
		super(message, cause);
	}
}
