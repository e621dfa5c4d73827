package tit.service.sqlmap;

import java.util.List;
import java.util.Map;

/**
 * SQL 맵 레코드. getType() 은 TYPE_NAME 의 순번이며 레코드 파일의 &lt;type&gt; 이름으로 정해진다.
 */
public interface SqlMapRecord {

  /** 1 select, 2 insert, 3 update, 4 delete, 5 sp_select, 6 sp_execute, 7 sp_ex_select, 8 function */
  public static final String[] TYPE_NAME = {"", "select", "insert", "update", "delete", "sp_select",
      "sp_execute", "sp_ex_select", "function"};

  public String getDefaultInputName();

  public String getDefaultOutputName();

  public String getDescription();

  public String getName();

  public String getFullName();

  public SqlMapColumn[] getInputColumns();

  public SqlMapColumn[] getOutputColumns();

  public SqlMapColumn getInputColumn(String name);

  public SqlMapColumn getOutputColumn(String name);

  /** SqlParagraph 목록 */
  public List getParagraph();

  public int getResultCount();

  public SqlMapGroup getSqlMapGroup();

  public Map getStaticParam();

  public Map getStaticParamReadType();

  public String getStaticSql();

  public int getType();

  public String getTypeStr();

  public boolean isDynamic();

  public boolean isMonitoring();

  public boolean isReload();
}
