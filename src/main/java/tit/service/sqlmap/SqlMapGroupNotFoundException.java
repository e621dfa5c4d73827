package tit.service.sqlmap;

/**
 * SQL 맵 그룹이 없다.
 */
public class SqlMapGroupNotFoundException extends RuntimeException {

  public SqlMapGroupNotFoundException(String s) {
    super(s);
  }
}
