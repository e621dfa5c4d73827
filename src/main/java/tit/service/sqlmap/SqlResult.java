package tit.service.sqlmap;

/**
 * SqlExecutor 의 조회 결과 (ResultSet, Dataset 등).
 */
public interface SqlResult {

  public Object getResultObject();
}
