/*
 * Runs the SQL of a SqlRequest: plain and callable queries return a SqlResult, updates return an
 * int, and callable calls return an object. Batches go through startBatch, addBatch and
 * executeBatch, which returns an int array, and every method may throw SQLException.
 */
package tit.service.sqlmap;

import java.sql.SQLException;

public interface SqlExecutor {

  public SqlResult query(SqlRequest sqlRequest) throws java.sql.SQLException;

  public SqlResult callableQuery(SqlRequest sqlRequest) throws java.sql.SQLException;
  
  public int execute(SqlRequest sqlRequest) throws java.sql.SQLException;

  public int callableExecute(SqlRequest sqlRequest) throws java.sql.SQLException;
  
  public Object callableExecuteForObject(SqlRequest sqlRequest) throws SQLException;

  public void startBatch(SqlRequest sqlRequest) throws java.sql.SQLException;

  public void addBatch(SqlRequest sqlRequest) throws java.sql.SQLException;

  public int[] executeBatch() throws java.sql.SQLException;

  public SqlResult query(SqlRequest sqlRequest, int dataset,
      int outputNameListLength) throws java.sql.SQLException;

  public SqlResult query(SqlRequest sqlRequest, int fetchDirection,
      int fetchSize, boolean out) throws java.sql.SQLException;
  
  public Object callableFunction(SqlRequest sqlRequest) throws SQLException;
}
