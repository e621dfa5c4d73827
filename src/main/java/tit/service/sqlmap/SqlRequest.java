package tit.service.sqlmap;

/**
 * SQL 맵 레코드 하나를 실행하기 위한 요청. 파라미터 객체(Map, Dataset, 값)를 이름으로 받아
 * 실행할 SQL 과 바인드 값을 만든다. 파라미터 순번은 0 부터 시작한다.
 */
public interface SqlRequest {

  public void addParamObject(String name, Object paramObject);

  public Object getParamObject(String name);

  public int getParamSize();

  public Object getParamValue(int index);

  public Object getParamValue(String name);

  public String getParamNameByIndex(int index);

  /** java.sql.Types 값 */
  public int getParamType(int index);

  /** 1 IN, 2 OUT, 3 INOUT */
  public int getInOutType(int index);

  /** 2 이면 null 대신 "" 를 바인드한다. -1 은 기본값. */
  public int getNullType();

  public String getSql();

  public SqlMapRecord getRecord();

  public void setSqlRecord(SqlMapRecord record);

  public String getInputName();

  public String getOutputName();
}
