package tit.service.sqlmap;

/**
 * 원본(XML Element, Map 등)에서 SQL 맵 레코드를 읽어들인다.
 */
public interface SqlMapRecordWorker {

  public void importData(SqlMapGroup group, String name, Object source) throws SqlMapDeploymentException;

  public void reload(Object source) throws SqlMapDeploymentException;
}
