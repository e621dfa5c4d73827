/*
 * Exposes the settings DatabaseExecutorService reads: the connection factory service it looks up
 * at start, the default resource name, and the table-structure SQL template with its keyword.
 */
package tit.service.util;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

public interface DatabaseExecutorServiceMBean extends ServiceBaseMBean {
  public void setJdbcConnectionFactoryServiceName(ServiceName sn);
  public ServiceName getJdbcConnectionFactoryServiceName();
  public void setResourceName(String name);
  public String getResourceName();
  /**
   * The first occurrence of the keyword is replaced by the quoted table name; if the template
   * lacks the keyword, the SQL runs unchanged.
   */
  public void setTableSqlString(String sql);
  public String getTableSqlString();
  public String getTableKeyWord();
  public void setTableKeyWord(String keyword);
}
