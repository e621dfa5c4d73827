package tit.service.sqlmap;

/**
 * 설정 파일의 &lt;group&gt; 에서 SQL 맵 그룹을 읽어들인다.
 */
public interface SqlMapGroupWorker {

  public void importData(Object source) throws SqlMapDeploymentException;

  public void reload(Object source) throws SqlMapDeploymentException;
}
