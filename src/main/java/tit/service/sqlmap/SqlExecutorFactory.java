/*
 * Picks the SqlExecutor for a connection: DATASET gives a DatasetSqlExecutor and NOT_CLOSE a
 * NotCloseSqlExecutor. DEFAULT, any other value and the one-argument overload give a
 * SimpleSqlExecutor.
 */
package tit.service.sqlmap;

import tit.service.sqlmap.dataset.DatasetSqlExecutor;

public class SqlExecutorFactory {
  public final static int DEFAULT = 0;
  public final static int DATASET = 1;
  public final static int NOT_CLOSE = 2;

  public SqlExecutorFactory() {

  }

  public static SqlExecutor getSqlExecutor(java.sql.Connection con) {
    return new SimpleSqlExecutor(con);
  }

  public static SqlExecutor getSqlExecutor(java.sql.Connection con, int type) {
    if (type == DATASET)
      return new DatasetSqlExecutor((java.sql.Connection)con);
    else if (type == NOT_CLOSE)
      return new NotCloseSqlExecutor(con);
    else
      return new SimpleSqlExecutor(con);
  }

}
