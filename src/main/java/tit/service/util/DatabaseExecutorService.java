package tit.service.util;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.engine.util.DatasetCreatorUtility;
import tit.service.resource.TransactionResource;
import tit.service.resource.jdbc.JdbcConnectionFactory;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.dataset.DatasetResultSet;
import tit.service.sqlmap.dataset.DatasetSqlExecutor;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.service.sqlmap.dataset.DatasetSqlRequestImpl;

/**
 * <p>
 * DatabaseExecutor Server Object
 * </p>
 * <p>
 * DatabaseExecutor interface
 * </p>
 * 
 */
public class DatabaseExecutorService extends ServiceBase implements DatabaseExecutorServiceMBean, DatabaseExecutor {
  // JdbcConnectionFactory 연결형태를 사용하기 위한 설정값
  protected ServiceName mJdbcConnectionServiceName; // 연결할 JDBC resource Service name
  /**
   * Resolved only in startService from mJdbcConnectionServiceName. It stays null when no service
   * name is set, and every overload without a factory argument then throws
   * IllegalArgumentException.
   */
  protected JdbcConnectionFactory mJdbcConnectionFactory; // 연결할 JdbcConnectionFactory object
  /**
   * Used only by the overloads that take neither a factory nor a resource name. Factory overloads
   * without a resource name pass null instead.
   */
  protected String mResourceName; // default 로 연결하고자 하는 resource name

  /**
   * selectWithMetaData returns the table structure first and the rows second under this ID.
   */
  protected static final String LIST_DS_NAME = "ds_list"; // DatasetList 객체로 return 시 2번째 데이터셋의 ID Name

  // FOR_META_DATA_SQL
  protected String mTableSql = "SELECT * FROM %TABLE% WHERE 2 = 1";
  /**
   * Only the first occurrence of this keyword in mTableSql is replaced. The default condition 2 =
   * 1 never holds, so that query returns no rows and only its column metadata is used.
   */
  protected String mTablekeyword = "%TABLE%";

  @Override
  public void startService() throws Exception {
    if(mJdbcConnectionServiceName!=null && !mJdbcConnectionServiceName.equals("")) {
      // Looked up once at start, so a service name set later takes effect only on the next start.
      mJdbcConnectionFactory = (JdbcConnectionFactory)ServiceManagerFactory.getServiceObject(mJdbcConnectionServiceName);
    }
  }

  public ServiceName getJdbcConnectionFactoryServiceName() {
    return mJdbcConnectionServiceName;
  }

  public void setJdbcConnectionFactoryServiceName(ServiceName sn) {
    mJdbcConnectionServiceName = sn;
  }

  public String getResourceName() {
    return mResourceName;
  }

  public void setResourceName(String name) {
    mResourceName = name;
  }

  /**
   * 테이블 구조 정보 조회시 사용되는 SQL 문장 설정
   * 
   * @param sql
   *          테이블 구조를 선택하는 sql문
   */
  public void setTableSqlString(String sql) {
    // SQL without the table keyword is run unchanged, and the table name then only labels the
    // result.
    mTableSql = sql;
  }

  /**
   * 테이블 구조 정보 조회시 사용되는 SQL 문장 정보 반환
   * 
   * @return String 테이블 구조 시 사용되는 sql문
   */
  public String getTableSqlString() {
    return mTableSql;
  }

  /**
   * 테이블 구조 정보 조회시 테이블 명칭으로 치환될 예어 문장
   * 
   * @deafult %TABLE%
   * @return String 테이블명으로 치환될 예약어
   */
  public String getTableKeyWord() {
    return mTablekeyword;
  }

  /**
   * 테이블 구조 정보 조회시 테이블 명칭으로 치환될 예어 문장 설정
   * 
   * @param keyword
   *          테이블명으로 치환될 예약어
   */
  public void setTableKeyWord(String keyword) {
    // Matched as literal text, not as a pattern.
    mTablekeyword = keyword;
  }

  // ------------------------------------------------------------------------------------------------------------------------
  // DatasetExecuter Support
  // ------------------------------------------------------------------------------------------------------------------------
  /**
   * <p>
   * JdbcConnectionFactory 와 연결 resource name을 활용하여 DML 쿼리문장을 구동할 수 있다.
   * </p>
   * <p>
   * execute(JdbcConnectionFactory, String, String, List)
   * </p>
   * <p>
   * 입력받은 JdbcConnectionFactory 로 연결 정보를 가져와서 구동 쿼리문을 Statement 객체로 구동한다.
   * </p>
   * 
   * @param connectionFactory
   *          DB 연결타입에 해당하는 JdbcConnectionFactory connection 객체
   * @param resourceName
   *          설정파일내 resource id name
   * @param sql
   *          must be DML 문장
   * @param params
   *          PreparedStatement 에 바인딩할 placeholder 값
   * @return int DML 쿼리문장에 의해 처리된 건수
   * @throws SQLException
   */
  @Override
  public int execute(JdbcConnectionFactory connectionFactory, String resourceName, String sql, List params) throws SQLException {
    // Every execute overload ends up here. A null factory, including a default one that was never
    // resolved, fails before any connection is opened.
    if(connectionFactory==null)
      throw new IllegalArgumentException("JdbcConnectionFactory is null.");

    Connection con = null;
    Statement stmt = null;
    try {
      con = connectionFactory.makeConnection(resourceName);

      int dmlValue = 0;
      // A null or empty params list uses a plain Statement, so SQL with ? placeholders must come
      // with values. Element i binds to placeholder i+1 because JDBC counts from 1. For example,
      // [10, "A"] sets ?1 = 10 and ?2 = "A".
      if(params!=null && params.size()>0) { // default-parameter
        stmt = con.prepareStatement(sql);
        for(int i=0;i<params.size();i++) {
          ((PreparedStatement)stmt).setObject(i+1, params.get(i));
        }
        dmlValue = ((PreparedStatement)stmt).executeUpdate();
      } else { // none-parameter
        stmt = con.createStatement();
        dmlValue = stmt.executeUpdate(sql);
      }
      if(!con.getAutoCommit()) con.commit();
      return dmlValue;
    } catch(SQLException e) {
      throw e;
    } finally {
      if(stmt!=null) stmt.close();
      if(con!=null) {
        // Success has committed above, so this rollback undoes only a failed statement.
        if(!con.getAutoCommit()) con.rollback();
        con.close();
      }
    }
  }

  /**
   * <p>
   * execute(JdbcConnectionFactory, String, String)
   * </p>
   * <p>
   * 입력받은 JdbcConnectionFactory 로 연결 정보를 가져와서 DML 쿼리 문장을 Statement 객체로 구동한다.
   * </p>
   * 
   * @param connectionFactory
   *          DB 연결타입에 해당하는 JdbcConnectionFactory connection 객체
   * @param resourceName
   *          설정파일내 resource id name
   * @param sql
   *          must be DML 문장
   * @return int DML 쿼리문장에 의해 처리된 건수
   * @throws SQLException
   */
  @Override
  public int execute(JdbcConnectionFactory connectionFactory, String resourceName, String sql) throws SQLException {
    return execute(connectionFactory, resourceName, sql, null);
  }

  /**
   * <p>
   * execute(JdbcConnectionFactory, String)
   * </p>
   * <p>
   * 입력받은 JdbcConnectionFactory 로 연결 정보를 가져와서 DML 쿼리 문장을 Statement 객체로 구동한다.
   * </p>
   * 
   * @param connectionFactory
   *          DB 연결타입에 해당하는 JdbcConnectionFactory connection 객체
   * @param sql
   *          must be DML 문장
   * @return int DML 쿼리문장에 의해 처리된 건수
   * @throws SQLException
   */
  @Override
  public int execute(JdbcConnectionFactory connectionFactory, String sql) throws SQLException {
    // Passes a null resource name to the factory, not mResourceName.
    return execute(connectionFactory, null, sql, null);
  }

  /**
   * <p>
   * 기본 설정된 연결 resource name 으로 DML 쿼리문장을 구동한다.
   * </p>
   * <p>
   * execute(String)
   * </p>
   * <p>
   * execute(JdbcConnectionFactory, String, String, List) method 를 이용하여<br>
   * 설정된 resource name으로 DML 쿼리를 호출한다.<br>
   * 호출하는 방식은 Statement를 이용한다.<br>
   * 처리된 건수를 int 타입으로 반환한다.
   * </p>
   * 
   * @see DatabaseExecutorService#execute(JdbcConnectionFactory, String, String, List)
   * 
   * @param sql
   *          Statement로 실행할 SQL (must be DML)
   * @return int 쿼리에 의해 처리된 건수
   * @throws SQLException
   */
  @Override
  public int execute(String sql) throws SQLException {
    return execute(mJdbcConnectionFactory, mResourceName, sql, null);
  }

  /**
   * <p>
   * execute(String, List)
   * </p>
   * default resource name 으로 지정해둔 Connection을 이용하여<br>
   * 기본 설정된 연결 resource name 으로 DML 쿼리문장을 구동한다.
   * </p>
   * 
   * @param sql
   * @param params
   * @return int DML에 의해 처리 된 건수
   * @throws SQLException
   */
  @Override
  public int execute(String sql, List params) throws SQLException {
    return execute(mJdbcConnectionFactory, mResourceName, sql, params);
  }

  /**
   * <p>
   * JdbcConnectionFactory 를 활용하여 DML 쿼리문장(DDL 쿼리문장)을 구동할 수 있다.
   * </p>
   * <p>
   * execute(JdbcConnectionFactory, String, List)
   * </p>
   * <p>
   * 입력받은 JdbcConnectionFactory 로 연결 정보를 가져와서 구동 쿼리문을 Statement 객체로 구동한다.
   * </p>
   * 
   * @param connectionFactory
   *          DB 연결타입에 해당하는 JdbcConnectionFactory connection 객체
   * @param sql
   *          must be DML 문장
   * @param params
   *          PreparedStatement 에 바인딩할 placeholder 값
   * @return int DML 쿼리문장에 의해 처리된 건수
   * @throws SQLException
   */
  public int execute(JdbcConnectionFactory connectionFactory, String sql, List params) throws SQLException {
    return execute(connectionFactory, null, sql, params);
  }

  // ------------------------------------------------------------------------------------------------------------
  // DataExecuter
  // ------------------------------------------------------------------------------------------------------------
  /**
   * <p>
   * JdbcConnectionFactory 와 연결 resource name을 활용하여 조회형 쿼리문장을 구동할 수 있다.
   * </p>
   * <p>
   * select(JdbcConnectionFactory, String, String, List)
   * </p>
   * <p>
   * 입력받은 JdbcConnectionFactory 로 연결 정보를 가져와서 조회쿼리 문장을 Statement 객체로 구동한다.
   * </p>
   * 
   * @param connectionFactory
   *          DB 연결타입에 해당하는 JdbcConnectionFactory connection 객체
   * @param resourceName
   *          설정파일내 resource id name
   * @param sql
   *          must be select 문장
   * @param params
   *          PreparedStatement 에 바인딩할 placeholder 값
   * @return Dataset 조회된 데이터 결과 Dataset
   * @throws SQLException
   */
  public Dataset select(JdbcConnectionFactory connectionFactory, String resourceName, String sql, List params) throws SQLException {
    if(connectionFactory==null)
      throw new IllegalArgumentException("JdbcConnectionFactory is null.");

    Connection con = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      con = connectionFactory.makeConnection(resourceName);

      if(params!=null && params.size()>0) { // default-parameter
        stmt = con.prepareStatement(sql);
        for(int i=0;i<params.size();i++) {
          ((PreparedStatement)stmt).setObject(i+1, params.get(i));
        }
        rs = ((PreparedStatement)stmt).executeQuery();
      } else { // none-parameter
        stmt = con.createStatement();
        rs = stmt.executeQuery(sql);
      }
      // DatasetResultSet 을 이용해서 결과를 만든다.
      DatasetResultSet dsResultSet = new DatasetResultSet();
      // The result set is read completely here, before finally closes it and its statement.
      dsResultSet.parseResultSet(rs, false);
      Dataset dsValue = (Dataset)dsResultSet.getResultObject();
      return dsValue;
    } catch(SQLException e) {
      throw e;
    } finally {
      if(rs!=null) rs.close();
      if(stmt!=null) stmt.close();
      if(con!=null) {
        if(!con.getAutoCommit()) con.rollback();
        con.close();
      }
    }
  }

  public Dataset select(String sql, List params) throws SQLException {
    return select(mJdbcConnectionFactory, mResourceName, sql, params);
  }

  /**
   * <p>
   * selectWithMetaData(JdbcConnectionFactory, String, String, List)
   * </p>
   * <p>
   * 입력받은 JdbcConnectionFactory 로 연결 정보를 가져와서 조회쿼리 문장을 Statement 객체로 구동한다.
   * </p>
   * 
   * @param connectionFactory
   *          DB 연결타입에 해당하는 JdbcConnectionFactory connection 객체
   * @param resourceName
   *          설정파일내 resource id name
   * @param sql
   *          must be select 문장
   * @param params
   *          PreparedStatement 에 바인딩할 placeholder 값
   * @return DatasetList 테이블구조와 테이블정보가 포함된 DatasetList
   * @throws SQLException
   */
  public DatasetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String resourceName, String sql, List params) throws SQLException {
    if(connectionFactory==null)
      throw new IllegalArgumentException("JdbcConnectionFactory is null.");

    Connection con = null;
    Statement stmt = null;
    ResultSet rs = null;
    DatasetList rDataList = new DatasetList();
    try {
      con = connectionFactory.makeConnection(resourceName);

      if(params!=null && params.size()>0) { // default-parameter
        stmt = con.prepareStatement(sql);
        for(int i=0;i<params.size();i++) {
          ((PreparedStatement)stmt).setObject(i+1, params.get(i));
        }
        rs = ((PreparedStatement)stmt).executeQuery();
      } else { // none-parameter
        stmt = con.createStatement();
        rs = stmt.executeQuery(sql);
      }

      // Metadata is taken before the rows are parsed and added first. The DatasetList therefore
      // holds the structure at index 0 and the rows at index 1.
      rDataList.addDataset(DatasetCreatorUtility.makeTableMetaData(rs.getMetaData()));

      // DatasetResultSet 을 이용해서 결과를 만든다.
      DatasetResultSet dsResultSet = new DatasetResultSet();
      dsResultSet.parseResultSet(rs, false);
      Dataset dsValue = (Dataset)dsResultSet.getResultObject();
      // The rows dataset is renamed so callers can find it by LIST_DS_NAME rather than by
      // position.
      dsValue.setId(LIST_DS_NAME);
      rDataList.addDataset(dsValue);

      return rDataList;
    } catch(SQLException e) {
      throw e;
    } finally {
      if(rs!=null) rs.close();
      if(stmt!=null) stmt.close();
      if(con!=null) {
        if(!con.getAutoCommit()) con.rollback();
        con.close();
      }
    }
  }

  public DatasetList selectWithMetaData(String sql, List params) throws SQLException {
    return selectWithMetaData(mJdbcConnectionFactory, mResourceName, sql, params);
  }

  public DatasetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String sql, List params) throws SQLException {
    return selectWithMetaData(connectionFactory, null, sql, params);
  }

  public DatasetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String resourceName, String sql) throws SQLException {
    return selectWithMetaData(connectionFactory, resourceName, sql, null);
  }

  public DatasetList selectWithMetaData(JdbcConnectionFactory connectionFactory, String sql) throws SQLException {
    return selectWithMetaData(connectionFactory, null, sql, null);
  }

  public DatasetList selectWithMetaData(String sql) throws SQLException {
    return selectWithMetaData(mJdbcConnectionFactory, mResourceName, sql, null);
  }

  /**
   * <p>
   * 기본 설정된 연결 resource name 으로 조회쿼리를 구동한다.
   * </p>
   * default resource name 으로 지정해둔 Connection을 이용하여 String 값 조회쿼리를 호출한다.
   * </p>
   * <p>
   * 호출하는 방식은 Statement를 이용한다.<br>
   * 데이터베이스 컨넥션 SQL을 조회문으로 수행하며, 조회 결과를 Dataset 타입으로 반환한다.
   * </p>
   * 
   * @param sql
   *          Statement로 실행할 SQL (must be SELECT)
   * @return Dataset 조회된 데이터 결과 Dataset
   * @throws SQLException
   * @see DatabaseExecutorService#select(JdbcConnectionFactory, String, String, List)
   */
  public Dataset select(String sql) throws SQLException {
    return select(mJdbcConnectionFactory, mResourceName, sql, null);
  }

  /**
   * <p>
   * select(JdbcConnectionFactory, String)
   * </p>
   * <p>
   * 입력받은 JdbcConnectionFactory 로 연결 정보를 가져와서 조회쿼리 문장을 Statement 객체로 구동한다.
   * </p>
   * 
   * @param connectionFactory
   *          DB 연결타입에 해당하는 JdbcConnectionFactory connection 객체
   * @param sql
   *          must be select 문장
   * @return Dataset 조회된 데이터 결과 Dataset
   * @throws SQLException
   */
  public Dataset select(JdbcConnectionFactory connectionFactory, String sql) throws SQLException {
    return select(connectionFactory, null, sql, null);
  }

  /**
   * <p>
   * select(JdbcConnectionFactory, String, String)
   * </p>
   * <p>
   * 입력받은 JdbcConnectionFactory 로 연결 정보를 가져와서 조회쿼리 문장을 Statement 객체로 구동한다.
   * </p>
   * 
   * @param connectionFactory
   *          DB 연결타입에 해당하는 JdbcConnectionFactory connection 객체
   * @param resourceName
   *          설정파일내 resource id name
   * @param sql
   *          must be select 문장
   * @return Dataset 조회된 데이터 결과 Dataset
   * @throws SQLException
   */
  public Dataset select(JdbcConnectionFactory connectionFactory, String resourceName, String sql) throws SQLException {
    return select(connectionFactory, resourceName, sql, null);
  }

  public Dataset select(JdbcConnectionFactory connectionFactory, String sql, List params) throws SQLException {
    return select(connectionFactory, null, sql, params);
  }

  // --------------------------------------------------------------------------------
  // TABLE STRUCTURE INFORMATION
  // --------------------------------------------------------------------------------
  /**
   * <p>
   * selectTableMetaData(JdbcConnectionFactory, String, String)
   * </p>
   * <p>
   * 테이블 구조 정보 조회 쿼리를 구동한 결과로 테이블 구조 Dataset 객체를 반환한다.
   * </p>
   * 
   * @param connectionFactory
   *          DB 연결타입에 해당하는 JdbcConnectionFactory connection 객체
   * @param resourceName
   *          resource id name
   * @param tableName
   *          구조정보를 가져오고자 하는 테이블명
   * @return Dataset Structure를 포함한 테이블 구조 Dataset 객체
   * @throws SQLException
   */
  public Dataset selectTableMetaData(JdbcConnectionFactory connectionFactory, String resourceName, String tableName) throws SQLException {
    if(connectionFactory==null)
      throw new IllegalArgumentException("JdbcConnectionFactory is null.");

    Connection con = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      con = connectionFactory.makeConnection(resourceName);

      // The Statement is created before the SQL text is built because enquoteTableName needs it to
      // quote identifiers.
      stmt = con.createStatement();
      int startKeyIdx = mTableSql.indexOf(mTablekeyword);
      String sql = mTableSql;
      // Splices the quoted name in place of the first keyword. With the default SQL and table emp,
      // this gives SELECT * FROM emp WHERE 2 = 1, as enquoteIdentifier leaves simple names
      // unquoted by default.
      if(startKeyIdx>-1) { // 기본예어 문장으로 설정시 처리
        sql = mTableSql.substring(0, startKeyIdx);
        sql = (sql + enquoteTableName(stmt, tableName));
        sql = (sql + mTableSql.substring(startKeyIdx + mTablekeyword.length()));
      }
      rs = stmt.executeQuery(sql);

      // Combines database-level metadata with the column metadata of the empty result, labelled
      // with the name as given.
      Dataset rDataset = DatasetCreatorUtility.makeTableMetaData(tableName, con.getMetaData(), rs.getMetaData());
      return rDataset;
    } catch(SQLException e) {
      throw e;
    } finally {
      if(rs!=null) rs.close();
      if(stmt!=null) stmt.close();
      if(con!=null) {
        if(!con.getAutoCommit()) con.rollback();
        con.close();
      }
    }
  }

  /**
   * <p>
   * selectTableMetaData(String)
   * </p>
   * <p>
   * 테이블 구조 정보 조회 쿼리를 구동한 결과로 테이블 구조 Dataset 객체를 반환한다.
   * </p>
   * 
   * @param tableName
   *          구조정보를 가져오고자 하는 테이블명
   * @return Dataset Structure를 포함한 테이블 구조 Dataset 객체
   * @throws SQLException
   */
  public Dataset selectTableMetaData(String tableName) throws SQLException {
    return selectTableMetaData(mJdbcConnectionFactory, mResourceName, tableName);
  }

  /**
   * 테이블명(schema.table 형태 포함)의 각 부분을 SQL 식별자로 변환한다.
   * 
   * @param stmt
   *          식별자 변환에 사용할 Statement
   * @param tableName
   *          테이블명
   * @return String SQL 식별자로 변환된 테이블명
   * @throws SQLException
   */
  private static String enquoteTableName(Statement stmt, String tableName) throws SQLException {
    // A null name is reported as SQLException, like other failures here, rather than as
    // NullPointerException.
    if(tableName==null)
      throw new SQLException("Table name is null.");
    // The -1 limit keeps empty parts, so names such as a..b or a trailing dot reach
    // enquoteIdentifier instead of being dropped. Each part is quoted on its own, so sales.my
    // order becomes sales."my order" under the default quoting, not one quoted whole.
    String[] parts = tableName.split("\\.", -1);
    StringBuilder sb = new StringBuilder();
    for(int i=0;i<parts.length;i++) {
      if(i>0) sb.append('.');
      sb.append(stmt.enquoteIdentifier(parts[i], false));
    }
    return sb.toString();
  }

  /**
   * <p>
   * selectTableMetaData(JdbcConnectionFactory, String)
   * </p>
   * <p>
   * 테이블 구조 정보 조회 쿼리를 구동한 결과로 테이블 구조 Dataset 객체를 반환한다.
   * </p>
   * 
   * @param connectionFactory
   *          DB 연결타입에 해당하는 JdbcConnectionFactory connection 객체
   * @param tableName
   *          구조정보를 가져오고자 하는 테이블명
   * @return Dataset Structure를 포함한 테이블 구조 Dataset 객체
   * @throws SQLException
   */
  public Dataset selectTableMetaData(JdbcConnectionFactory connectionFactory, String tableName) throws SQLException {
    return selectTableMetaData(connectionFactory, null, tableName);
  }

  // --------------------------------------------------------------------------------
  // SQL-MAP
  // --------------------------------------------------------------------------------
  /**
   * <p>
   * testSqlMap(String, DatasetList)
   * </p>
   * <p>
   * 설정에 의해 default resource 로 연결해서 입력 parameter(DataList) 에 맞는 Sql 문장을 구동한다.
   * </p>
   * <p>
   * 요청 DatasetList 의 각 데이터셋은 데이터셋 ID 를 key 로 하여 parameter 로 전달된다.<br>
   * 결과 Dataset 은 요청의 output 명칭(ID)으로 설정되어 반환된다.
   * </p>
   * 
   * @param actionIDName
   *          이 명칭에 해당하는 sql 물리쿼리문을 Sql Map Record 를 통해 얻어옴
   * @param requestDataList
   *          실행될 물리쿼리문의 Sql Map 구조에 대응되도록 미리 생성된 DatasetList Object
   * @return Dataset 작업 결과 Dataset, 결과가 없으면 null
   */
  public Dataset testSqlMap(String actionIDName, DatasetList requestDataList) throws Exception {
    return testSqlMap(mJdbcConnectionFactory, mResourceName, actionIDName, requestDataList);
  }

  public Dataset testSqlMap(JdbcConnectionFactory connectionFactory, String actionIDName, DatasetList requestDataList) throws Exception {
    // Passes a null resource ID rather than mResourceName.
    return testSqlMap(connectionFactory, null, actionIDName, requestDataList);
  }

  /**
   * <p>
   * testSqlMap(JdbcConnectionFactory, String, String, DatasetList)
   * </p>
   * <p>
   * 입력받은 JdbcConnectionFactory 로 resource 를 얻어오고,<br>
   * Sql-Map 에서 actionIDName 으로 정의된 물리쿼리문을 얻어와서 구동한다.
   * </p>
   * 
   * @param connectionFactory
   *          resource 를 구하기 위한 JdbcConnectionFactory 객체<br>
   * @param resourceID
   *          resource ID
   * @param actionIDName
   *          이 명칭에 해당하는 sql 물리쿼리문을 Sql Map Record 를 통해 얻어옴
   * @param requestDataList
   *          실행될 물리쿼리문의 Sql Map 구조에 대응되도록 미리 생성된 DatasetList Object
   * @return Dataset 작업 결과 Dataset, 결과가 없으면 null
   */
  public Dataset testSqlMap(JdbcConnectionFactory connectionFactory, String resourceID, String actionIDName, DatasetList requestDataList) throws Exception {
    if(connectionFactory==null)
      throw new IllegalArgumentException("JdbcConnectionFactory is null.");

    Dataset rDataSet = null;
    TransactionResource con = null;
    try {
      // 1. SQL Map Object 가져오기(ActionIDName 에 해당하는 sql 정보가 Record)
      SqlMapRecord sqlRecord = SqlMapManagerUtility.getSqlRecord(actionIDName);
      // Checked before a resource is acquired, so an unknown name fails without opening a
      // connection.
      if(sqlRecord==null) {
        throw new IllegalArgumentException("Sql Name is not exists. Sql-Name[" + actionIDName + "]");
      }

      // 2. Transaction Resource Service Object 가져오기
      con = connectionFactory.makeResource(resourceID);

      // 3. 요청 parameter 설정
      DatasetSqlRequest sqlRequest = new DatasetSqlRequestImpl();
      sqlRequest.setUseOrder(false);
      sqlRequest.setSqlRecord(sqlRecord); // 구동할 sql Map

      // A null list runs the statement with no parameters. Each dataset is registered under its
      // own ID, which is the name the Sql-Map refers to.
      if(requestDataList != null){
        for(int i=0;i<requestDataList.size();i++){
          Dataset dsValue = requestDataList.getDataset(i);
          sqlRequest.addParamObject(dsValue.getId(), dsValue);
        }
      }

      // 4. Sql 문장 처리 (sql type 에 따라 실행 방식 선택)
      DatasetSqlExecutor sqlExecuter = new DatasetSqlExecutor((Connection) con.getResource());
      // The resource must wrap a java.sql.Connection, or the cast above fails. Types 1, 5, 7 and 8
      // produce a Dataset. Type 6 and every other code run without a result, so the method returns
      // null for them.
      if(sqlRecord.getType()==1) { // query
        rDataSet = (Dataset)(sqlExecuter.query(sqlRequest)).getResultObject();
      } else if(sqlRecord.getType()==7) { // callable execute with result object
        rDataSet = (Dataset)sqlExecuter.callableExecuteForObject(sqlRequest);
      } else if(sqlRecord.getType()==6) { // callable execute without result
        sqlExecuter.callableExecute(sqlRequest);
      } else if(sqlRecord.getType()==5) { // callable query
        rDataSet = (Dataset) sqlExecuter.callableQuery(sqlRequest).getResultObject();
      } else if(sqlRecord.getType()==8) { // callable function
        rDataSet = (Dataset) sqlExecuter.callableFunction(sqlRequest);
      } else {
        sqlExecuter.execute(sqlRequest);
      }
      // Callers find the result by the request's output name, not by the executor's own dataset
      // ID.
      if(rDataSet!=null)
        rDataSet.setId(sqlRequest.getOutputName()); // 결과 데이터셋 ID 를 output 명칭으로 설정

      con.commit();
      return rDataSet;

    } catch(Exception e) {
      throw e;
    } finally {
      // After a commit the rollback does nothing. Its failures are swallowed so they cannot replace
      // the returned result or the exception already being thrown.
      try {
        if(con!=null) {
          con.rollback();
          con.close();
        }
      } catch(Exception e) {
        // ignore error
      }
    }
  }
}
