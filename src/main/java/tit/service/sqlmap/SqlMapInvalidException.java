package tit.service.sqlmap;

/**
 * SQL 맵 레코드를 SQL 로 만들 수 없다.
 */
public class SqlMapInvalidException extends RuntimeException {

  public SqlMapInvalidException(String s) {
    super(s);
  }
}
