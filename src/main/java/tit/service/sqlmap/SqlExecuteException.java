/*
 * Runtime exception for SQL execution that can carry a message code and one or more result counts
 * besides the usual message and cause.
 */
package tit.service.sqlmap;

import java.util.Arrays;

public class SqlExecuteException extends RuntimeException {
  private String mCode = null;
  private int[] rCount = null;

  public SqlExecuteException() {
    super();
  }

  public SqlExecuteException(String s) {
    super(s);
  }

  public SqlExecuteException(String s, Throwable Throwable) {
    super(s, Throwable);
  }

  public SqlExecuteException(Throwable Throwable) {
    super(Throwable);
  }

  /**
   * The code also serves as the exception message, and a single count is kept as a one-element
   * array.
   */
  public SqlExecuteException(String code, int count) {
    super(code);
    mCode = code;
    rCount = new int[] { count };
  }
  
  public SqlExecuteException(String code, int[] count) {
  	super(code);
  	mCode = code;
  	rCount = count;
  }

  public SqlExecuteException(int count) {
    rCount = new int[] { count };
  }
  
  public SqlExecuteException(int[] count) {
  	rCount = count;
  }

  public String getMessageCode() {
    return mCode;
  }

  public int[] getCount() {
    return rCount;
  }

  /**
   * With no message but counts set, the text is built from the counts, for example 'Sql result
   * count : 5' or 'Sql result count : [1, 2]'.
   */
  public String getMessage() {
    if (super.getMessage() == null && rCount != null)
      return "Sql result count : " + (rCount.length == 1 ? String.valueOf(rCount[0]) : Arrays.toString(rCount));
    else
      return super.getMessage();
  }
}
