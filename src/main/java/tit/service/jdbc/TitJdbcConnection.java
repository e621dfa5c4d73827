/*
 * Wraps a real JDBC connection and forwards every Connection call to it unchanged, except that
 * each statement factory method returns a dynamic proxy around the created statement. The proxy
 * also implements TitStatement, whose setSqlName records a SQL map name. Each execute* call then
 * writes that name to the debug log. If a PerformanceManager is set and the name's record or its
 * group is monitored, the call's elapsed microseconds are entered under that name. The logger is
 * read at each call and the performance manager at setSqlName, so later setters also reach
 * existing statements. close and trueClose both close the real connection.
 */
package tit.service.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import tit.service.core.logger.Logger;
import tit.service.performance.PerformanceManager;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlMapRecord;

/**
 * <pre>
 * JdbcConnectionFactory 가 돌려주는 Connection. 실제 연결에 모든 호출을 넘기며,
 * 만든 Statement 는 TitStatement 이기도 해서 SQL 맵 이름을 받아 (로거가 debug 를 쓰면) 실행할 때 로그에 남긴다.
 * PerformanceManager 가 주어지면, 이름의 SQL 맵 레코드나 그 그룹이 monitoring 일 때 execute* 의
 * 수행 시간(마이크로초)을 SQL 맵 이름으로 entry 한다.
 * close() 와 trueClose() 는 모두 실제 연결을 닫는다.
 * </pre>
 */
public class TitJdbcConnection implements Connection
{
   /**
    * The real connection; every call that does not create a statement goes straight to it.
    */
   private final Connection mCon;

   /**
    * Optional; while null, no SQL debug lines are written.
    */
   private Logger mLogger;

   /**
    * Optional; while null, setSqlName never turns monitoring on, so no timings are entered.
    */
   private PerformanceManager mPerformance;

   public TitJdbcConnection(Connection con)
   {
      mCon = con;
   }

   public void setLogger(Logger logger)
   {
      mLogger = logger;
   }

   public void setPerformanceManager(PerformanceManager performance)
   {
      mPerformance = performance;
   }

   /**
    * 실제 연결을 닫는다.
    */
   public void trueClose() throws SQLException
   {
      mCon.close();
   }

   /**
    * Same as trueClose: the real connection is closed, and isClosed then reports that connection's
    * state.
    */
   public void close() throws SQLException
   {
      trueClose();
   }

   private Object wrap(Statement stmt, Class type)
   {
      // The proxy implements both the requested JDBC interface and TitStatement, so the caller can
      // cast it to either. Each proxy gets its own handler, and so its own SQL name and monitoring
      // flag. Because the result is a proxy, casting it to a driver-specific class fails.
      return Proxy.newProxyInstance(TitStatement.class.getClassLoader(), new Class[] {type, TitStatement.class},
            new StatementHandler(stmt));
   }

   /**
    * Per-statement handler: TitStatement calls change only its own state, and all other calls go
    * to the real statement with logging and timing around the execute* methods.
    */
   private class StatementHandler implements InvocationHandler
   {
      private final Statement mStmt;

      /**
       * Null until setSqlName is called; until then execute* log lines show null and monitoring
       * stays off.
       */
      private String mSqlName;

      /**
       * Decided once in each setSqlName call, not at each execute, so a change to the record's or
       * group's monitoring flag is seen only at the next setSqlName.
       */
      private boolean mMonitoring;

      StatementHandler(Statement stmt)
      {
         mStmt = stmt;
      }

      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
         String name = method.getName();
         if (method.getDeclaringClass() == TitStatement.class)
         {
            // TitStatement declares only setSqlName, so args[0] is the name; this branch returns
            // without ever reaching the real statement.
            mSqlName = (String) args[0];
            // The record is looked up only when a performance manager is present; with none,
            // record stays null and monitoring is off.
            SqlMapRecord record = mPerformance == null ? null : SqlMapManagerUtility.getSqlRecord(mSqlName);
            // True if either the record's own flag or its group's flag is set; e.g. record off but
            // group on still gives true. An unknown name has a null record and gives false.
            mMonitoring = record != null && (record.isMonitoring() || record.getSqlMapGroup().isMonitoring());
            return null;
         }
         // Statement.getConnection returns this wrapper, not the real connection, so code that
         // reaches the connection through a statement keeps the logging and timing.
         if (name.equals("getConnection"))
            return TitJdbcConnection.this;
         // Matches every method whose name begins with execute (execute, executeQuery,
         // executeUpdate, executeBatch and so on). The line is written before the call, so it
         // appears even when the call fails.
         if (name.startsWith("execute") && mLogger != null && mLogger.isDebugWrite())
            mLogger.debug("SQL " + mSqlName + " " + method.getName());
         try
         {
            long start = System.nanoTime();
            Object result = method.invoke(mStmt, args);
            // A timing is entered only after a successful call; a thrown exception skips the
            // entry. Dividing by 1000 turns nanoseconds into whole microseconds, e.g. 2,345,678 ns
            // gives 2345.
            if (mMonitoring && name.startsWith("execute"))
               mPerformance.entry(mSqlName, (System.nanoTime() - start) / 1000);
            return result;
         }
         catch (InvocationTargetException e)
         {
            // Rethrows the real statement's own exception, such as SQLException, rather than the
            // reflective wrapper, so callers catch the same types as without the proxy.
            throw e.getTargetException();
         }
      }
   }

   /**
    * Every createStatement, prepareStatement and prepareCall overload wraps its result in the same
    * way, passing the matching interface.
    */
   public Statement createStatement() throws SQLException { return (Statement) wrap(mCon.createStatement(), Statement.class); }
   public PreparedStatement prepareStatement(String sql) throws SQLException { return (PreparedStatement) wrap(mCon.prepareStatement(sql), PreparedStatement.class); }
   public CallableStatement prepareCall(String sql) throws SQLException { return (CallableStatement) wrap(mCon.prepareCall(sql), CallableStatement.class); }
   /**
    * From here on, methods that do not create statements forward directly to the real connection,
    * with no logging or timing.
    */
   public String nativeSQL(String sql) throws SQLException { return mCon.nativeSQL(sql); }
   public void setAutoCommit(boolean autoCommit) throws SQLException { mCon.setAutoCommit(autoCommit); }
   public boolean getAutoCommit() throws SQLException { return mCon.getAutoCommit(); }
   public void commit() throws SQLException { mCon.commit(); }
   public void rollback() throws SQLException { mCon.rollback(); }
   public boolean isClosed() throws SQLException { return mCon.isClosed(); }
   public DatabaseMetaData getMetaData() throws SQLException { return mCon.getMetaData(); }
   public void setReadOnly(boolean readOnly) throws SQLException { mCon.setReadOnly(readOnly); }
   public boolean isReadOnly() throws SQLException { return mCon.isReadOnly(); }
   public void setCatalog(String catalog) throws SQLException { mCon.setCatalog(catalog); }
   public String getCatalog() throws SQLException { return mCon.getCatalog(); }
   public void setTransactionIsolation(int level) throws SQLException { mCon.setTransactionIsolation(level); }
   public int getTransactionIsolation() throws SQLException { return mCon.getTransactionIsolation(); }
   public SQLWarning getWarnings() throws SQLException { return mCon.getWarnings(); }
   public void clearWarnings() throws SQLException { mCon.clearWarnings(); }
   public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { return (Statement) wrap(mCon.createStatement(resultSetType, resultSetConcurrency), Statement.class); }
   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return (PreparedStatement) wrap(mCon.prepareStatement(sql, resultSetType, resultSetConcurrency), PreparedStatement.class); }
   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return (CallableStatement) wrap(mCon.prepareCall(sql, resultSetType, resultSetConcurrency), CallableStatement.class); }
   public Map<String, Class<?>> getTypeMap() throws SQLException { return mCon.getTypeMap(); }
   public void setTypeMap(Map<String, Class<?>> map) throws SQLException { mCon.setTypeMap(map); }
   public void setHoldability(int holdability) throws SQLException { mCon.setHoldability(holdability); }
   public int getHoldability() throws SQLException { return mCon.getHoldability(); }
   public Savepoint setSavepoint() throws SQLException { return mCon.setSavepoint(); }
   public Savepoint setSavepoint(String name) throws SQLException { return mCon.setSavepoint(name); }
   public void rollback(Savepoint savepoint) throws SQLException { mCon.rollback(savepoint); }
   public void releaseSavepoint(Savepoint savepoint) throws SQLException { mCon.releaseSavepoint(savepoint); }
   public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return (Statement) wrap(mCon.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability), Statement.class); }
   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return (PreparedStatement) wrap(mCon.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), PreparedStatement.class); }
   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return (CallableStatement) wrap(mCon.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability), CallableStatement.class); }
   public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { return (PreparedStatement) wrap(mCon.prepareStatement(sql, autoGeneratedKeys), PreparedStatement.class); }
   public PreparedStatement prepareStatement(String sql, int columnIndexes[]) throws SQLException { return (PreparedStatement) wrap(mCon.prepareStatement(sql, columnIndexes), PreparedStatement.class); }
   public PreparedStatement prepareStatement(String sql, String columnNames[]) throws SQLException { return (PreparedStatement) wrap(mCon.prepareStatement(sql, columnNames), PreparedStatement.class); }
   public Clob createClob() throws SQLException { return mCon.createClob(); }
   public Blob createBlob() throws SQLException { return mCon.createBlob(); }
   public NClob createNClob() throws SQLException { return mCon.createNClob(); }
   public SQLXML createSQLXML() throws SQLException { return mCon.createSQLXML(); }
   public boolean isValid(int timeout) throws SQLException { return mCon.isValid(timeout); }
   public void setClientInfo(String name, String value) throws SQLClientInfoException { mCon.setClientInfo(name, value); }
   public void setClientInfo(Properties properties) throws SQLClientInfoException { mCon.setClientInfo(properties); }
   public String getClientInfo(String name) throws SQLException { return mCon.getClientInfo(name); }
   public Properties getClientInfo() throws SQLException { return mCon.getClientInfo(); }
   public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return mCon.createArrayOf(typeName, elements); }
   public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return mCon.createStruct(typeName, attributes); }
   public void setSchema(String schema) throws SQLException { mCon.setSchema(schema); }
   public String getSchema() throws SQLException { return mCon.getSchema(); }
   public void abort(Executor executor) throws SQLException { mCon.abort(executor); }
   public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { mCon.setNetworkTimeout(executor, milliseconds); }
   public int getNetworkTimeout() throws SQLException { return mCon.getNetworkTimeout(); }
   /**
    * Answered by the real connection alone; this wrapper plays no part in unwrap or isWrapperFor.
    */
   public <T> T unwrap(Class<T> iface) throws SQLException { return mCon.unwrap(iface); }
   public boolean isWrapperFor(Class<?> iface) throws SQLException { return mCon.isWrapperFor(iface); }
}
