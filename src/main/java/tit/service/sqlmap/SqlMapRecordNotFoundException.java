package tit.service.sqlmap;

/**
 * SQL 맵 레코드가 없다.
 */
public class SqlMapRecordNotFoundException extends RuntimeException {

  public SqlMapRecordNotFoundException(String s) {
    super(s);
  }
}
