/*
 * Runs SqlRequest objects through JDBC on the one Connection given to the constructor. Each call
 * picks a plain Statement when the request has no parameters and a PreparedStatement or
 * CallableStatement otherwise, binds values through setParam or setInOutParam, and labels the
 * statement with the record's full name when it is a TitStatement. Update and procedure calls
 * close their statement in finally, while the query methods return a SimpleSqlResult holding the
 * still-open ResultSet. Batch work shares the batchStmt field and needs the order startBatch, then
 * any number of addBatch, then executeBatch.
 */
package tit.service.sqlmap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tit.service.jdbc.TitStatement;

/**
 * <pre>
 * 1. 개  요 : SqlExecutor의 표준 실행 객체
 * 2. 처리내용 : Connection에 각종 객체설정후 실행하고 해당 실행 객체들을
 * 정한 규칙대로 close하는 실행객체
 * </pre>
 */
public class SimpleSqlExecutor implements SqlExecutor
{
    protected static final String FUNC_RTN_COL_NM = "_F_RTN";


    /**
     * @return DB 제품명, 조회 실패 시 null
     */
    public String getDBName()
    {
        // Any failure while reading the metadata, including a null connection, yields null instead
        // of an exception.
        try
        {
            return this.conn.getMetaData().getDatabaseProductName();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Every statement factory below throws IllegalStateException when this is null.
     */
    protected Connection conn;
    /**
     * Holds the open batch from startBatch through addBatch to executeBatch; one executor holds
     * one batch at a time.
     */
    private Statement batchStmt = null;

    /**
     * @param conn java.sql.Connection
     */
    public SimpleSqlExecutor(Connection conn)
    {
        this.conn = conn;
    }

    /**
     * @param request SQL 요청 객체
     * @return int
     * @throws SQLException java.sql.SQLException
     */
    public int callableExecute(SqlRequest request)
        throws SQLException
    {
        // prepareCall wraps the request SQL in call escape syntax, so the SQL holds only the
        // procedure and its placeholders: "PROC_A(?, ?)" becomes "{call PROC_A(?, ?)}".
        CallableStatement csmt = prepareCall(request.getSql());
        try
        {
            if (csmt instanceof TitStatement)
            {
                ((TitStatement) csmt).setSqlName(request.getRecord().getFullName());
            }
            // All parameters are bound as inputs here; OUT values are read back only by
            // callableExecuteForObject and callableFunction.
            setParam(csmt, request);

            return csmt.executeUpdate();
        }
        finally
        {
            // Runs on success and failure alike, and a close failure cannot replace the update
            // count or the original exception.
            closeQuietly(csmt);
        }
    }

    /**
     * @param request SQL 요청 객체
     * @return OUT 파라미터 이름과 값의 Map
     * @throws SQLException java.sql.SQLException
     */
    public Object callableExecuteForObject(SqlRequest request)
        throws SQLException
    {
        CallableStatement csmt = prepareCall(request.getSql());
        try
        {
            if (csmt instanceof TitStatement)
            {
                ((TitStatement) csmt).setSqlName(request.getRecord().getFullName());
            }
            // oparams maps the 1-based placeholder index of each OUT or INOUT parameter to its SQL
            // type; only those positions are read back below.
            Map oparams = setInOutParam(csmt, request);
            csmt.execute();

            Map rmap = new HashMap();
            Iterator iter = oparams.keySet().iterator();
            while (iter.hasNext())
            {
                int index = ((Integer) iter.next()).intValue();
                // index - 1 turns the JDBC position back into the request's 0-based index, and the
                // value is keyed by that parameter's name. With parameters (IN a, OUT b), oparams
                // holds index 2 and the map gets b with its value; two OUT parameters of the same
                // name leave only one entry.
                rmap.put(request.getParamNameByIndex(index - 1), csmt.getObject(index));
            }
            return rmap;
        }
        finally
        {
            closeQuietly(csmt);
        }
    }

    /**
     * @param request SQL 요청 객체
     * @return SqlResult
     * @throws SQLException java.sql.SQLException
     */
    public SqlResult callableQuery(SqlRequest request)
        throws SQLException
    {
        // The statement is not closed here, because the returned result holds its open ResultSet.
        CallableStatement csmt = prepareCall(request.getSql());
        if (csmt instanceof TitStatement)
        {
            ((TitStatement) csmt).setSqlName(request.getRecord().getFullName());
        }
        setParam(csmt, request);

        SimpleSqlResult result = new SimpleSqlResult();
        result.parseResultSet(csmt.executeQuery());
        return result;
    }

    /**
     * 파라미터가 없으면 Statement, 있으면 PreparedStatement로 실행 후 close한다.
     */
    public int execute(SqlRequest request)
        throws SQLException
    {
        String sql = request.getSql();

        // With no parameters the SQL text goes straight to executeUpdate; otherwise it is prepared
        // and each value bound by position.
        if (request.getParamSize() == 0)
        {
            Statement stmt = createStatement();
            if (stmt instanceof TitStatement)
            {
                ((TitStatement) stmt).setSqlName(request.getRecord().getFullName());
            }
            try
            {
                return stmt.executeUpdate(sql);
            }
            catch (SQLException e)
            {
                throw e;
            }
            finally
            {
                // Close failures are ignored so they cannot replace the update count or the
                // SQLException being thrown.
                try
                {
                    stmt.close();
                }
                catch (Exception ignore)
                {
                }
            }
        }
        else
        {
            PreparedStatement pstmt = prepareStatement(sql);
            if (pstmt instanceof TitStatement)
            {
                ((TitStatement) pstmt).setSqlName(request.getRecord().getFullName());
            }
            setParam(pstmt, request);

            try
            {
                return pstmt.executeUpdate();
            }
            catch (SQLException e)
            {
                throw e;
            }
            finally
            {
                try
                {
                    pstmt.close();
                }
                catch (Exception ignore)
                {
                }
            }
        }
    }

    /**
     * @param request SQL 요청 객체
     * @return SqlResult
     * @throws SQLException java.sql.SQLException
     */
    public SqlResult query(SqlRequest request)
        throws SQLException
    {
        String sql = request.getSql();
        Statement stmt = null;
        ResultSet rs = null;
        // Same split as execute. The statement is closed only when execution fails; on success it
        // stays open behind the returned ResultSet.
        if (request.getParamSize() == 0)
        {
            stmt = createStatement();
            try
            {
                // The record's result count is a fetch-size hint used only from 10 up: a count of
                // 0 leaves the driver default, while 200 sets a fetch size of 200. Failures while
                // setting it are ignored.
                int fetchSize = request.getRecord().getResultCount();
                if (fetchSize >= 10)
                    stmt.setFetchSize(fetchSize);
            }
            catch (Exception ignore)
            {
            }
            try
            {
                rs = stmt.executeQuery(sql);
            }
            catch (SQLException e)
            {
                // On failure the statement is closed before rethrowing, since no result will hold
                // it.
                closeQuietly(stmt);
                throw e;
            }
        }
        else
        {
            PreparedStatement pstmt = prepareStatement(sql);
            stmt = pstmt;
            try
            {
                int fetchSize = request.getRecord().getResultCount();

                if (fetchSize >= 10)
                    pstmt.setFetchSize(fetchSize);
            }
            catch (Exception ignore)
            {
            }
            try
            {
                setParam(pstmt, request);

                rs = pstmt.executeQuery();
            }
            catch (SQLException e)
            {
                closeQuietly(pstmt);
                throw e;
            }
        }

        SimpleSqlResult result = new SimpleSqlResult();
        result.parseResultSet(rs);
        return result;
    }

    /**
     * @param request SQL 요청 객체
     * @param resultSetType 0보다 크면 스크롤 가능한 ResultSet 사용
     * @param resultSetConcurrency @
     * @return SqlResult
     * @throws SQLException java.sql.SQLException
     */
    public SqlResult query(SqlRequest request, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        // Delegates with bind set to false.
        return query(request, resultSetType, resultSetConcurrency, false);
    }

    /**
     * @param request SQL 요청 객체
     * @param resultSetType 0보다 크면 스크롤 가능한 ResultSet 사용
     * @param resultSetConcurrency @
     * @param bind @
     * @return SqlResult
     * @throws SQLException java.sql.SQLException
     */
    public SqlResult query(SqlRequest request, int resultSetType, int resultSetConcurrency, boolean bind)
        throws SQLException
    {
        String sql = request.getSql();
        Statement stmt = null;
        ResultSet rs = null;
        if (request.getParamSize() == 0)
        {
            // Any resultSetType above 0 gives a scroll-insensitive, read-only result set whatever
            // resultSetConcurrency holds; 0 or below gives the driver default.
            stmt = createStatement(resultSetType, resultSetConcurrency);
            try
            {
                int fetchSize = request.getRecord().getResultCount();

                if (fetchSize >= 10)
                    stmt.setFetchSize(fetchSize);
            }
            catch (Exception ignore)
            {
            }
            try
            {
                rs = stmt.executeQuery(sql);
            }
            catch (SQLException e)
            {
                closeQuietly(stmt);
                throw e;
            }
        }
        else
        {
            PreparedStatement pstmt = prepareStatement(sql, resultSetType, resultSetConcurrency);
            stmt = pstmt;
            try
            {
                int fetchSize = request.getRecord().getResultCount();
                if (fetchSize >= 10)
                    pstmt.setFetchSize(fetchSize);
            }
            catch (Exception ignore)
            {
            }
            try
            {
                setParam(pstmt, request);

                rs = pstmt.executeQuery();
            }
            catch (SQLException e)
            {
                closeQuietly(pstmt);
                throw e;
            }
        }
        SimpleSqlResult result = new SimpleSqlResult();
        result.parseResultSet(rs);
        return result;
    }

    /**
     * 배치 Statement를 생성하고 첫 요청을 배치에 추가한다.
     * @param request SQL 요청 객체
     * @throws SQLException java.sql.SQLException
     */
    public void startBatch(SqlRequest request)
        throws SQLException
    {
        // Throws IllegalStateException when the connection is null.
        if (conn == null) throw new IllegalStateException("Connection is null.");

        String sql = request.getSql();
        // The first request fixes the kind of batch: plain for no parameters, prepared otherwise,
        // and a prepared batch keeps this request's SQL for every entry.
        if (request.getParamSize() == 0)
        {
            batchStmt = createStatement();
            batchStmt.addBatch(sql);
        }
        else
        {
            batchStmt = prepareStatement(sql);
            setParam((PreparedStatement) batchStmt, request);
            ((PreparedStatement) batchStmt).addBatch();
        }
        if (batchStmt instanceof TitStatement)
        {
            ((TitStatement) batchStmt).setSqlName(request.getRecord().getFullName());
        }
    }

    /**
     * @param request SQL 요청 객체
     * @throws SQLException java.sql.SQLException
     */
    public void addBatch(SqlRequest request)
        throws SQLException
    {
        if (batchStmt == null) throw new IllegalStateException("SQL Batch Statement is Null.");

        final String sql = request.getSql();
        // A prepared batch rebinds this request's values against the SQL from startBatch, so the
        // request's own SQL is not used and its parameters must fit those placeholders; a plain
        // batch adds this request's SQL text.
        if (batchStmt instanceof java.sql.PreparedStatement)
        {
            setParam((PreparedStatement) batchStmt, request);
            ((PreparedStatement) batchStmt).addBatch();

        }
        else
        {
            batchStmt.addBatch(sql);
        }
    }

    /**
     * 배치를 실행하고 배치 Statement를 close한다.
     * @return 각 문장의 처리 건수
     * @throws SQLException java.sql.SQLException
     */
    public int[] executeBatch()
        throws SQLException
    {
        // Calling without a prior startBatch throws IllegalStateException.
        if (batchStmt == null) throw new IllegalStateException("SQL Batch Statement is Null.");
        try
        {
            // The array holds one update count per added entry, in the order added.
            int[] result = batchStmt.executeBatch();
            batchStmt.clearBatch();
            return result;
        }
        finally
        {
            // The statement is closed on success and failure, so each new batch has to begin with
            // startBatch.
            closeQuietly(batchStmt);
        }
    }

    /**
     * Closes the statement. A close failure is ignored.
     */
    private void closeQuietly(Statement stmt)
    {
        // A null statement's NullPointerException is caught as well, so passing null has no
        // effect.
        try
        {
            stmt.close();
        }
        catch (Exception ignore)
        {
        }
    }

    /**
     * 요청의 파라미터 값을 Statement에 바인딩한다.
     * @param pstmt java.sql.PreparedStatement
     * @param request SQL 요청 객체
     * @throws SQLException java.sql.SQLException
     */
    protected void setParam(PreparedStatement pstmt, SqlRequest request)
        throws SQLException
    {
        ByteArrayInputStream stream = null;

        // JDBC positions are 1-based, so value i binds to placeholder i + 1.
        for (int i = 0; i < request.getParamSize(); i++)
        {
            Object value = request.getParamValue(i);

            if (value == null)
            {
                // A null is bound as an empty string when the request's null type is 2, or when it
                // is -1 and the database product name starts with "DB2"; otherwise it is bound as
                // SQL NULL of the parameter's declared type.
                if (request.getNullType() == 2)
                {
                    pstmt.setString(i + 1, "");
                }
                else if (request.getNullType() == -1 && getDBName().startsWith("DB2"))
                {
                    pstmt.setString(i + 1, "");
                }
                else
                {
                    pstmt.setNull(i + 1, request.getParamType(i));
                }
            }
            else if (value instanceof byte[])
            {
                try
                {

                    // The stream is closed right after binding; closing a ByteArrayInputStream has
                    // no effect, so its bytes stay readable for the driver. The length passed is
                    // the full array size.
                    stream = new ByteArrayInputStream((byte[]) value);
                    pstmt.setBinaryStream(i + 1, stream, ((byte[]) value).length);
                    stream.close();
                    stream = null;
                }
                catch (IOException e)
                {
                    pstmt.setNull(i + 1, Types.BINARY);
                }
            }
            else
            {
                // Any other value is left to the driver's default type mapping.
                pstmt.setObject(i + 1, value);
            }
        }
    }

    /**
     * IN/OUT 파라미터를 바인딩하고 OUT 파라미터의 위치와 타입을 반환한다.
     */
    protected Map setInOutParam(CallableStatement csmt, SqlRequest request)
        throws SQLException
    {
        Object value;
        int serialId = -1;
        Map oparams = new HashMap();
        int oparamIndex = -1;
        // i walks the request's 0-based parameters while j is the matching 1-based placeholder.
        for (int i = 0, j = 1; i < request.getParamSize(); i++, j++)
        {
            int inoutType = request.getInOutType(i);
            value = request.getParamValue(i);
            int type = request.getParamType(i);
            // In/out type 3 is both bound and registered as output; a null here becomes an empty
            // string when the request's null type is 2.
            if (inoutType == 3)
            {
                if (value == null)
                {
                    if (request.getNullType() == 2)
                    {
                        csmt.setString(j, "");
                    }
                    else
                    {
                        csmt.setNull(j, type);
                    }
                }
                else
                {
                    csmt.setObject(j, value);
                }
                csmt.registerOutParameter(j, type);
                // Only registered positions are recorded, keyed by placeholder index with the SQL
                // type as value.
                oparams.put(new Integer(j), new Integer(type));
            }
            else if (inoutType == 2)
            {
                // In/out type 2 is registered only, with no value bound.
                csmt.registerOutParameter(j, type);
                oparams.put(new Integer(j), new Integer(type));
            }
            else
            {
                // Every other in/out type is an input; null is bound as SQL NULL here, without the
                // null-type rule.
                if (value == null)
                {
                    csmt.setNull(j, type);
                }
                else
                {
                    csmt.setObject(j, value);
                }
            }
        }
        return oparams;
    }

    /**
     * @param sql 프로시저 호출문
     * @return CallableStatement
     * @throws SQLException java.sql.SQLException
     */
    protected CallableStatement prepareCall(final String sql)
        throws SQLException
    {
        if (conn == null) throw new IllegalStateException("Connection is null.");
        // The request SQL must not carry its own call braces, since the escape syntax is added
        // here.
        return conn.prepareCall("{call " + sql + "}");
    }

    /**
     * 스크롤 가능한 읽기 전용 ResultSet을 쓰는 CallableStatement를 생성한다.
     * @param sql 프로시저 호출문
     * @return CallableStatement
     * @throws SQLException java.sql.SQLException
     */
    protected CallableStatement prepareCallForSqlServer(final String sql)
        throws SQLException
    {
        if (conn == null) throw new IllegalStateException("Connection is null.");
        // Same wrapping as prepareCall, but the ResultSet is scroll-insensitive and read-only.
        return conn.prepareCall("{call " + sql + "}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * "=" 뒤의 함수 호출부로 "{ ? = call ... }" 형태의 호출문을 만든다.
     */
    protected CallableStatement prepareCallForFunction(final String sql)
        throws SQLException
    {
        if (conn == null) throw new IllegalStateException("Connection is null.");
        // Only the text after the first "=" is kept and the return placeholder is rebuilt: "? =
        // FN_X(?)" becomes "{ ? = call  FN_X(?)}". Without "=", indexOf gives -1 and the whole SQL
        // is used.
        int eqDx = sql.indexOf("=");
        return conn.prepareCall("{ ? = call " + sql.substring(eqDx + 1) + "}");
    }

    /**
     * @param sql SQL 쿼리의 String 입력
     * @return PreparedStatement
     * @throws SQLException java.sql.SQLException
     */
    protected PreparedStatement prepareStatement(final String sql)
        throws SQLException
    {
        if (conn == null) throw new IllegalStateException("Connection is null.");
        return conn.prepareStatement(sql);
    }

    /**
     * resultSetType이 0보다 크면 스크롤 가능한 읽기 전용 ResultSet을 쓴다.
     * @param sql SQL 쿼리의 String 입력
     * @param resultSetType @
     * @param resultSetConcurrency @
     * @return PreparedStatement
     * @throws SQLException java.sql.SQLException
     */
    protected PreparedStatement prepareStatement(final String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        if (conn == null) throw new IllegalStateException("Connection is null.");

        // Any positive resultSetType selects scroll-insensitive and read-only; the concurrency
        // argument is not passed on.
        if (resultSetType > 0)
        {
            return conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        }
        else
        {
            return conn.prepareStatement(sql);
        }
    }

    /**
     * Plain statement with the driver's default result-set type and concurrency.
     */
    protected Statement createStatement()
        throws SQLException
    {
        if (conn == null) throw new IllegalStateException("Connection is null.");
        return conn.createStatement();
    }

    /**
     * resultSetType이 0보다 크면 스크롤 가능한 읽기 전용 ResultSet을 쓴다.
     * @param resultSetType @
     * @param resultSetConcurrency @
     * @return Statement
     * @throws SQLException java.sql.SQLException
     */
    protected Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        if (conn == null) throw new IllegalStateException("Connection is null.");

        if (resultSetType > 0)
        {
            return conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        }
        else
        {
            return conn.createStatement();
        }
    }

    /**
     * @param request SQL 요청 객체
     * @return OUT 파라미터 이름과 값의 Map
     * @throws SQLException java.sql.SQLException
     */
    public Object callableFunction(SqlRequest request)
        throws SQLException
    {
        // The return value takes placeholder 1, so the request's first parameter describes it and
        // must be registered as output (in/out type 2) to appear in the returned map under that
        // parameter's name, beside any other OUT values.
        CallableStatement csmt = prepareCallForFunction(request.getSql());
        if (csmt instanceof TitStatement)
        {
            ((TitStatement) csmt).setSqlName(request.getRecord().getFullName());
        }

        try
        {
            Map oparams = setInOutParam(csmt, request);
            csmt.execute();

            Map rmap = new HashMap();
            Iterator iter = oparams.keySet().iterator();
            while (iter.hasNext())
            {
                int index = ((Integer) iter.next()).intValue();
                rmap.put(request.getParamNameByIndex(index - 1), csmt.getObject(index));
            }
            return rmap;
        }
        finally
        {
            closeQuietly(csmt);
        }
    }

    /**
     * Inner result wrapper that keeps the ResultSet as given; nothing in this class reads or
     * closes it, and callers reach it through getResultObject.
     */
    public class SimpleSqlResult
        implements SqlResult
    {
        private ResultSet rs = null;

        /**
         * @return 보관 중인 ResultSet
         */
        public Object getResultObject()
        {
            return rs;
        }

        /**
         * @param rs java.sql.ResultSet
         * @throws SQLException java.sql.SQLException
         */
        public void parseResultSet(ResultSet rs)
            throws SQLException
        {
            // Stores the ResultSet without reading any rows, so it has to be consumed while its
            // statement and connection are still open.
            this.rs = rs;
        }

        /**
         * @param rs java.sql.ResultSet
         * @param resultSetType @
         * @param resultSetConcurrency @
         * @throws SQLException java.sql.SQLException
         */
        public void parseResultSet(ResultSet rs, int resultSetType, int resultSetConcurrency)
            throws SQLException
        {
            // Type and concurrency are ignored; the ResultSet is stored as is.
            this.rs = rs;
        }
    }
}
