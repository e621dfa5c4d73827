package tit.service.sqlmap;

/**
 * SQL 맵 레코드 이름을 묶는 그룹 (SQL 맵 디렉토리 하나).
 */
public interface SqlMapGroup {

  public boolean contains(String recordName);

  public String getFullName();

  public String getName();

  public String getDescription();

  public int getLevel();

  public SqlMapGroup getParent();

  public String[] getSqlMapNameList();

  public SqlMapFactory getSqlMapFactory();

  public boolean isMonitoring();

  public boolean isReload();

  public int size();
}
