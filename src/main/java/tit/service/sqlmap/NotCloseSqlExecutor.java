package tit.service.sqlmap;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import tit.service.jdbc.TitStatement;

/**
 * <pre>
 * 1. 개  요 : SqlExecutor 구현객체로서 Statement, CallableStatement 등
 * 각종 Executable 객체를 close하지 않고 그대로 재사용한다.
 * </pre>
 */
public class NotCloseSqlExecutor extends SimpleSqlExecutor
{
    /**
     * These statements are kept across calls and are closed by this class only when replaced. Each
     * is made again when a call brings other SQL than the one it was made for (mSelectSql, ...).
     */
    private Statement selectStmt = null;
    private Statement executeStmt = null;
    private CallableStatement csmt = null;
    private String mSelectSql, mExecuteSql, mCallSql;

    /**
     * @param conn java.sql.Connection
     */
    public NotCloseSqlExecutor(Connection conn)
    {
        super(conn);
    }

    /**
     * 동적 SQL이 아니면 최초 생성한 조회용 Statement를 재사용한다.
     * @param request SQL 요청 객체
     * @throws SQLException java.sql.SQLException
     */
    @Override
    public SqlResult query(SqlRequest request)
        throws SQLException
    {
        // Dynamic SQL text can change between calls, so it goes to the parent, which makes a fresh
        // statement each time.
        if (request.getRecord().isDynamic())
        {
            return super.query(request);
        }

        String sql = request.getSql();
        // The statement is made on the first non-dynamic call and again when the SQL changes;
        // calls with the same SQL only rebind parameters.
        if (selectStmt == null || !sql.equals(mSelectSql))
        {
            if (selectStmt != null)
            {
                selectStmt.close();
            }
            mSelectSql = sql;
            if (request.getParamSize() == 0)
            {
                selectStmt = createStatement();
            }
            else
            {
                selectStmt = prepareStatement(sql);
            }
        }

        ResultSet rs = null;
        if (request.getParamSize() == 0)
        {
            rs = selectStmt.executeQuery(sql);
        }
        else
        {
            setParam((PreparedStatement) selectStmt, request);
            rs = ((PreparedStatement) selectStmt).executeQuery();
        }
        // No fetch size is set here, unlike in SimpleSqlExecutor.query.
        SimpleSqlExecutor.SimpleSqlResult result = new SimpleSqlExecutor.SimpleSqlResult();
        result.parseResultSet(rs);

        return result;
    }

    /**
     * 동적 SQL이 아니면 최초 생성한 실행용 Statement를 재사용한다.
     * @param request SQL 요청 객체
     * @throws SQLException java.sql.SQLException
     */
    @Override
    public int execute(SqlRequest request)
        throws SQLException
    {
        if (request.getRecord().isDynamic())
        {
            return super.execute(request);
        }
        String sql = request.getSql();

        if (executeStmt == null || !sql.equals(mExecuteSql))
        {
            if (executeStmt != null)
            {
                executeStmt.close();
            }
            mExecuteSql = sql;
            if (request.getParamSize() == 0)
            {
                executeStmt = createStatement();
                // The SQL name is set when the statement is created, for the record it runs.
                if (executeStmt instanceof TitStatement)
                {
                    ((TitStatement) executeStmt).setSqlName(request.getRecord().getFullName());
                }
            }
            else
            {
                executeStmt = prepareStatement(sql);
                if (executeStmt instanceof TitStatement)
                {
                    ((TitStatement) executeStmt).setSqlName(request.getRecord().getFullName());
                }
            }
        }
        if (request.getParamSize() == 0)
        {
            return executeStmt.executeUpdate(sql);
        }
        else
        {
            setParam((PreparedStatement) executeStmt, request);
            return ((PreparedStatement) executeStmt).executeUpdate();
        }
    }

    /**
     * 최초 생성한 CallableStatement를 재사용한다.
     * @param request SQL 요청 객체
     * @throws SQLException java.sql.SQLException
     */
    @Override
    public int callableExecute(SqlRequest request)
        throws SQLException
    {
        String sql = request.getSql();
        if (csmt == null || !sql.equals(mCallSql))
        {
            if (csmt != null)
            {
                csmt.close();
            }
            mCallSql = sql;
            csmt = prepareCall(sql);
        }
        // Unlike query and execute, the name is set on every call here, and the dynamic flag is
        // not checked (dynamic SQL that changes makes a new statement above).
        if (csmt instanceof TitStatement)
        {
            ((TitStatement) csmt).setSqlName(request.getRecord().getFullName());
        }
        setParam(csmt, request);
        return csmt.executeUpdate();
    }
}
