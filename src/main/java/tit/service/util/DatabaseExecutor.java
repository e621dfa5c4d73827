package tit.service.util;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.sql.SQLException;
import java.util.List;

import tit.service.resource.jdbc.JdbcConnectionFactory;

/**
 * <p>
 * DatabaseExecutor Server Object Interface
 * </p>
 * 
 * <p>
 * This interface class can be retrieved to server object deployed.<br>
 * </p>
 * 
 * <pre>
 *   DatabaseExecutor service = (DatabaseExecutor) ServiceManagerFactory.getServiceObject(&quot;DatabaseExecutor&quot;);
 * </pre>
 * 
 * <p>
 * It can perform service executor to Database.<br>
 * You can use execute(String) method to execute DDL query or DML query.<br>
 * Or you can use execute(JdbcConnectionFactory, String) method to execute the specified JdbcConnectionFactory.<br>
 * A call that succeeds is committed, one that fails is rolled back, and the connection is closed.<br>
 * </p>
 * 
 * <p>
 * On the other hand, you can use select(String) method to execute SELECT statement.<br>
 * Or you can use select(JdbcConnectionFactory, String) method to execute the specified JdbcConnectionFactory.<br>
 * The return result will be done by returning Dataset object.<br>
 * </p>
 * 
 * <p>
 * Being called to selectTableMetaData(String) or selectTableMetaData(JdbcConnectionFactory, String, String),<br>
 * you can see the structure (meta-data) of the table to be passed to parameter.<br>
 * </p>
 * 
 * <p>
 * testSqlMap executes the query registered in the Sql-Map under the given sql name.<br>
 * The datasets of the passed DatasetList are given to the query by their ID.<br>
 * The return result is a Dataset named by the output name of the request.<br>
 * </p>
 * 
 */
public interface DatabaseExecutor {

  /**
   * <p>
   * Dataset select(String) method
   * </p>
   * 
   * <pre>
   * [DEFAULT_CONNECTION] resource connection query
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement.<br>
   * Returns the result as a Dataset.<br>
   * </p>
   * 
   * @param String
   *          SELECT Query Statement.
   * @return Dataset Return query result as a Dataset.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public Dataset select(String sql) throws SQLException; // Database query method

  /**
   * <p>
   * Dataset select(String, List) method
   * </p>
   * <p>
   * [DEFAULT_CONNECTION] It specifies strengths value in SELECT with placeholder<br>
   * </p>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using PreparadStatement.<br>
   * Returns the result as a Dataset.<br>
   * </p>
   * 
   * @param String
   *          SELECT Query Statement.
   * @param List
   *          Placeholder value.
   * @return Dataset Return query result as a Dataset.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public Dataset select(String sql, List param) throws SQLException;

  /**
   * <p>
   * Dataset select(JdbcConnectionFactory, String) method
   * </p>
   * 
   * <pre>
   * [specified connection query] with JdbcConnectionFactory
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement.<br>
   * Returns the result as a Dataset.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param String
   *          SELECT Query statement.
   * @return Dataset Return query result as a Dataset.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public Dataset select(JdbcConnectionFactory connectionFactory, String sql) throws SQLException;

  /**
   * <p>
   * Dataset select(JdbcConnectionFactory, String, List) method
   * </p>
   * 
   * <pre>
   * [specified connection query] with JdbcConnectionFactory
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using PreparedStatement.<br>
   * Returns the result as a Dataset.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param String
   *          SELECT Query statement.
   * @param List
   *          Placeholder value.
   * @return Dataset Return query result as a Dataset.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public Dataset select(JdbcConnectionFactory connectionFactory, String sql, List params) throws SQLException;

  /**
   * <p>
   * Dataset select(JdbcConnectionFactory, String, String) method
   * </p>
   * 
   * <pre>
   * [specified connection query] with JdbcConnectionFactory and Resource-Name
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement.<br>
   * Returns the result as a Dataset.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param resourceName
   *          Resource Name the declared in conf.xml
   * @param String
   *          SELECT Query statement.
   * @return Dataset Return query result as a Dataset.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public Dataset select(JdbcConnectionFactory connectionFactory, String resourceName, String sql) throws SQLException;

  /**
   * <p>
   * Dataset select(JdbcConnectionFactory, String, String, List) method
   * </p>
   * 
   * <pre>
   * [specified connection query] with JdbcConnectionFactory
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using PreparedStatement.<br>
   * Returns the result as a Dataset.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param resourceName
   *          Resource Name the declared in conf.xml
   * @param String
   *          SELECT Query statement.
   * @param List
   *          Placeholder value.
   * @return Dataset Return query result as a Dataset.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public Dataset select(JdbcConnectionFactory factory, String resourceName, String sql, List params) throws SQLException;

  /**
   * <p>
   * int execute(String) method
   * </p>
   * 
   * <pre>
   * [DEFAULT_CONNECTION] resource connection query
   * </pre>
   * 
   * <p>
   * Do DML query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement.<br>
   * Returns the result as a Integer.<br>
   * </p>
   * 
   * @param String
   *          DML Query Statement.
   * @return int Return query result as a Integer.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public int execute(String sql) throws SQLException;

  /**
   * <p>
   * int execute(String, List) method
   * </p>
   * <p>
   * [DEFAULT_CONNECTION] It specifies strengths value in DML with placeholder<br>
   * </p>
   * 
   * <p>
   * Do DML query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using PreparedStatement.<br>
   * Returns the result as a Integer.<br>
   * </p>
   * 
   * @param String
   *          DML Query Statement.
   * @param List
   *          Placeholder value.
   * @return int Return query result as a Integer.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public int execute(String sql, List param) throws SQLException;

  /**
   * <p>
   * int execute(JdbcConnectionFactory, String) method
   * </p>
   * 
   * <pre>
   * [specified connection query] with JdbcConnectionFactory
   * </pre>
   * 
   * <p>
   * Do DML query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement.<br>
   * Returns the result as a Integer.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param String
   *          DML Query statement.
   * @return int Return query result as a Integer.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public int execute(JdbcConnectionFactory connectionFactory, String sql) throws SQLException;

  /**
   * <p>
   * int execute(JdbcConnectionFactory, String, List) method
   * </p>
   * 
   * <pre>
   * [specified connection query] with JdbcConnectionFactory
   * </pre>
   * 
   * <p>
   * Do DML query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using PreparedStatement.<br>
   * Returns the result as a Integer.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param String
   *          DML Query statement.
   * @param List
   *          Placeholder value.
   * @return int Return query result as a Integer.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public int execute(JdbcConnectionFactory connectionFactory, String sql, List param) throws SQLException;

  /**
   * <p>
   * int execute(JdbcConnectionFactory, String, String) method
   * </p>
   * 
   * <pre>
   * [specified connection query] with JdbcConnectionFactory
   * </pre>
   * 
   * <p>
   * Do DML query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement.<br>
   * Returns the result as a Integer.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param resourceName
   *          Resource Name the declared in conf.xml
   * @param String
   *          DML Query statement.
   * @return int Return query result as a Integer.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public int execute(JdbcConnectionFactory connectionFactory, String resourceName, String sql) throws SQLException;

  /**
   * <p>
   * int execute(JdbcConnectionFactory, String, String, List) method
   * </p>
   * 
   * <pre>
   * [specified connection query] with JdbcConnectionFactory
   * </pre>
   * 
   * <p>
   * Do DML query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using PreparedStatement.<br>
   * Returns the result as a Integer.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param resourceName
   *          Resource Name the declared in conf.xml
   * @param String
   *          DML Query statement.
   * @param List
   *          Placeholder value.
   * @return int Return query result as a Integer.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public int execute(JdbcConnectionFactory connectionFactory, String resourceName, String sql, List params) throws SQLException;

  /**
   * <p>
   * Dataset selectTableMetaData(String) method
   * </p>
   * 
   * <pre>
   * [DEFAULT_CONNECTION] resource get table meta-data
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement.<br>
   * Returns is gotten parameter table information as a Dataset Object.<br>
   * Information of returned Dataset Object comprises table structure.<br>
   * </p>
   * 
   * @param tableName
   *          table name on the way to get structure information.
   * @return Dataset Return query result as a Dataset.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public Dataset selectTableMetaData(String tableName) throws SQLException;

  /**
   * <p>
   * Dataset selectTableMetaData(JdbcConnectionFactory, String) method
   * </p>
   * 
   * <pre>
   * [specified connection query] get table structure
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement.<br>
   * Returns it is got gotten parameter table information as a Dataset Object.<br>
   * Information of returned Dataset Object comprises table structure.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param tableName
   *          table name on the way to get structure information.
   * @return Dataset Return query result as a Dataset.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public Dataset selectTableMetaData(JdbcConnectionFactory connectionFactory, String tableName) throws SQLException;

  /**
   * <p>
   * Dataset selectTableMetaData(JdbcConnectionFactory, String, String) method
   * </p>
   * 
   * <pre>
   * [specified connection query] get table meta-data
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement.<br>
   * Returns it is got gotten parameter table information as a Dataset Object.<br>
   * Information of returned Dataset Object comprises table structure.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param resourceName
   *          Resource Name the declared in conf.xml
   * @param tableName
   *          table name on the way to get structure information.
   * @return Dataset Return query result as a Dataset.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public Dataset selectTableMetaData(JdbcConnectionFactory factory, String resourceName, String tableName) throws SQLException;

  /**
   * <p>
   * DatasetList selectWithMetaData(String) method
   * </p>
   * 
   * <pre>
   * [DEFAULT_CONNECTION] resource connection SELECT statement with meta-data
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement.<br>
   * Unlike select() method, returned result is a DatasetList object.<br>
   * Information of returned DatasetList object comprises two datasets.<br>
   * Besides information of structure is comprised.<br>
   * </p>
   * 
   * @param String
   *          SELECT Statement for meta-data query.
   * @return DatasetList Return query result as a DatasetList.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public DatasetList selectWithMetaData(String sql) throws SQLException;

  /**
   * <p>
   * DatasetList selectWithMetaData(String, List) method
   * </p>
   * <p>
   * [DEFAULT_CONNECTION] It specifies strengths value in SELECT with placeholder<br>
   * </p>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using PreparedStatement.<br>
   * Unlike select() method, returned result is a DatasetList object.<br>
   * Information of returned DatasetList object comprises two datasets.<br>
   * Besides information of structure is comprised.<br>
   * </p>
   * 
   * @param String
   *          SELECT query statement.
   * @param List
   *          Placeholder value.
   * @return DatasetList Return query result as a DatasetList.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public DatasetList selectWithMetaData(String sql, List params) throws SQLException;

  /**
   * <p>
   * DatasetList selectWithMetaData(JdbcConnectionFactory, String) method
   * </p>
   * 
   * <pre>
   * [Specified connection query] with JdbcConnectionFactory
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement object.<br>
   * Unlike select() method, returned result is a DatasetList object.<br>
   * Information of returned DatasetList object comprises two datasets.<br>
   * Besides information of structure is comprised.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param String
   *          SELECT Statement for meta-data query.
   * @return DatasetList Return query result as a DatasetList.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public DatasetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String sql) throws SQLException;

  /**
   * <p>
   * DatasetList selectWithMetaData(JdbcConnectionFactory, String, List) method
   * </p>
   * 
   * <pre>
   * [specified connection query] with JdbcConnectionFactory
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using PreparedStatement.<br>
   * Unlike select() method, returned result is a DatasetList object.<br>
   * Information of returned DatasetList object comprises two datasets.<br>
   * Besides information of structure is comprised.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param String
   *          SELECT Statement for meta-data query.
   * @param List
   *          Placeholder value.
   * @return DatasetList Return query result as a DatasetList.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public DatasetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String sql, List params) throws SQLException;

  /**
   * <p>
   * DatasetList selectWithMetaData(JdbcConnectionFactory, String, String) method
   * </p>
   * 
   * <pre>
   * [specified connection query] with JdbcConnectionFactory and Resource-Name
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using a simple Statement.<br>
   * Unlike select() method, returned result is a DatasetList object.<br>
   * Information of returned DatasetList object comprises two datasets.<br>
   * Besides information of structure is comprised.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param resourceName
   *          Resource Name the declared in conf.xml
   * @param String
   *          SELECT Statement for meta-data query.
   * @return DatasetList Return query result as a DatasetList.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public DatasetList selectWithMetaData(JdbcConnectionFactory factory, String resourceName, String sql) throws SQLException;

  /**
   * <p>
   * DatasetList selectWithMetaData(JdbcConnectionFactory, String, String, List) method
   * </p>
   * 
   * <pre>
   * [specified connection query] with JdbcConnectionFactory and Resource-Name
   * </pre>
   * 
   * <p>
   * Do SELECT query statement<br>
   * It must be declared in the configuration file to do the pool.<br>
   * The query is executed by using PreparedStatement.<br>
   * Unlike select() method, returned result is a DatasetList object.<br>
   * Information of returned DatasetList object comprises two datasets.<br>
   * Besides information of structure is comprised.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param resourceName
   *          Resource Name the declared in conf.xml
   * @param String
   *          SELECT Statement for meta-data query.
   * @param List
   *          Placeholder value.
   * @return DatasetList Return query result as a DatasetList.
   * @throws SQLException
   *           Thrown when sql exception is occurs.
   */
  public DatasetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String resourceName, String sql, List params) throws SQLException;

  /**
   * <p>
   * Dataset testSqlMap(String, DatasetList) method
   * </p>
   * 
   * <pre>
   * [Default Connection] resource connection with input parameter
   * </pre>
   * 
   * <p>
   * Being searched by sqlName, Descriptor information and QUERY Statement is gotten.<br>
   * The query is executed according to the sql type of the record.<br>
   * Returns the result Dataset named by the output name, or null.<br>
   * </p>
   * 
   * @param String
   *          SQL Search name
   * @param DatasetList
   *          DatasetList parameter of getting value with SQL Query.
   * @return Dataset Return query result as a Dataset.
   * @throws Exception
   *           Thrown when query execution is failed.
   */
  public Dataset testSqlMap(String sqlName, DatasetList requestDataList) throws Exception;

  /**
   * <p>
   * Dataset testSqlMap(JdbcConnectionFactory, String, DatasetList) method
   * </p>
   * 
   * <pre>
   * [Specified Connection] with JdbcConnectionFactory
   * </pre>
   * 
   * <p>
   * Being searched by sqlName, Descriptor information and QUERY Statement is gotten.<br>
   * The query is executed according to the sql type of the record.<br>
   * Returns the result Dataset named by the output name, or null.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param String
   *          SQL Search name
   * @param DatasetList
   *          DatasetList parameter of getting value with SQL Query.
   * @return Dataset Return query result as a Dataset.
   * @throws Exception
   *           Thrown when query execution is failed.
   */
  public Dataset testSqlMap(JdbcConnectionFactory connectionFactory, String sqlName, DatasetList requestDataList) throws Exception;

  /**
   * <p>
   * Dataset testSqlMap(JdbcConnectionFactory, String, String, DatasetList) method
   * </p>
   * 
   * <pre>
   * [지정된 Connection] 으로 구동 작업
   * </pre>
   * 
   * <p>
   * Being searched by sqlName, Descriptor information and QUERY Statement is gotten.<br>
   * The query is executed according to the sql type of the record.<br>
   * Returns the result Dataset named by the output name, or null.<br>
   * </p>
   * 
   * @param JdbcconnectionFactory
   *          JDBC Connection factory.
   * @param resourceName
   *          Resource Name the declared in conf.xml
   * @param String
   *          SQL Search name
   * @param DatasetList
   *          DatasetList parameter of getting value with SQL Query.
   * @return Dataset Return query result as a Dataset.
   * @throws Exception
   *           Thrown when query execution is failed.
   */
  public Dataset testSqlMap(JdbcConnectionFactory connectionFactory, String resourceName, String sqlName, DatasetList requestDataList) throws Exception;
}
