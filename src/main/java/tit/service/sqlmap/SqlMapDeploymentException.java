/*
 * Exception for the sql map layer that adds no state and passes its message and cause straight to
 * TitSystemException.
 */
package tit.service.sqlmap;

import tit.base.TitSystemException;

public class SqlMapDeploymentException extends TitSystemException {

  public SqlMapDeploymentException() {
    super();
  }

  public SqlMapDeploymentException(String s) {
    super(s);
  }

  public SqlMapDeploymentException(Throwable t) {
    super(t);
  }

  public SqlMapDeploymentException(String s, Throwable t) {
    super(s, t);
  }
}
