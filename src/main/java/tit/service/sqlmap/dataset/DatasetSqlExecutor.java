package tit.service.sqlmap.dataset;

import com.tobesoft.platform.data.Dataset;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import tit.service.jdbc.TitStatement;
import tit.service.sqlmap.SimpleSqlExecutor;
import tit.service.sqlmap.SqlMapColumn;
import tit.service.sqlmap.SqlRequest;
import tit.service.sqlmap.SqlResult;
import tit.service.sqlmap.SqlUtility;
import tit.util.TitUtility;

/**
 * 
 * 일반 DB를 위한 SqlExecutor Class입니다. Stored procedure를 위한 메소드도 여기에 구현 하였습니다.
 * 
 */
public class DatasetSqlExecutor extends SimpleSqlExecutor {
	public DatasetSqlExecutor(Connection conn) {
		super(conn);
	}

	/**
	 * Single 결과 리턴 Stored procedure를 수행한다.
	 * 
	 * @param request
	 *            실행하고자 하는 요청 객체
	 * @return 작업 결과
	 */
	public Object callableExecuteForObject(SqlRequest request) throws SQLException {
		CallableStatement cstmt = prepareCall(request.getSql());
		if(cstmt instanceof TitStatement)
			((TitStatement)cstmt).setSqlName(request.getRecord().getFullName());
		// The returned map is keyed by 1-based JDBC parameter indexes as Integer. index - 1 gives
		// the matching position in the request's parameter name list.
		Map outParamSet = setInOutParam(cstmt, request);
		try {

		cstmt.execute();
		Dataset outDS = new Dataset(request.getOutputName());
		String paramName = null;

		// Two passes over the same key set. The first pass builds every column, because a value
		// can only be set after its column exists and a row has been appended.
		for(Iterator iter = outParamSet.keySet().iterator(); iter.hasNext();) {
			Integer index = (Integer)iter.next();

			paramName = request.getParamNameByIndex(index.intValue() - 1);

			SqlMapColumn col = request.getRecord().getOutputColumn(paramName);

			// With no output column mapping, the parameter becomes a type 1 column of size 255.
			if(col != null)
				outDS.addColumn(paramName, SqlUtility.getMiType(col.getSqlType()), col.getSize());
			else
				outDS.addColumn(paramName, (short)1, 255);
		}

		outDS.appendRow();

		Object obj = null;

		for(Iterator iter = outParamSet.keySet().iterator(); iter.hasNext();) {
			Integer index = (Integer)iter.next();
			obj = cstmt.getObject(index.intValue());
			// Every out value is stored as its toString() text in row 0. A null out value stays
			// null.
			outDS.setColumn(0, request.getParamNameByIndex(index.intValue() - 1), obj == null ? null : obj.toString());
		}

		return outDS;
		} finally {
		try {
			cstmt.close();
		} catch(Exception e) {
		}
		}
	}
	
	/**
	 * Single 결과 리턴 Stored procedure를 수행한다.
	 * 
	 * @param request
	 *            실행하고자 하는 요청 객체
	 * @return 작업 결과
	 */
	public Object callableFunction(SqlRequest request) throws SQLException {
		CallableStatement cstmt = prepareCallForFunction(request.getSql());
		if(cstmt instanceof TitStatement)
			((TitStatement)cstmt).setSqlName(request.getRecord().getFullName());
		// Same flow as callableExecuteForObject; only the prepared call differs.
		Map outParamSet = setInOutParam(cstmt, request);

		cstmt.execute();
		Dataset outDS = new Dataset(request.getOutputName());
		String paramName = null;

		for(Iterator iter = outParamSet.keySet().iterator(); iter.hasNext();) {
			Integer index = (Integer)iter.next();

			paramName = request.getParamNameByIndex(index.intValue() - 1);

			SqlMapColumn col = request.getRecord().getOutputColumn(paramName);

			if(col != null)
				outDS.addColumn(paramName, SqlUtility.getMiType(col.getSqlType()), col.getSize());
			else
				outDS.addColumn(paramName, (short)1, 255);
		}

		outDS.appendRow();

		Object obj = null;

		for(Iterator iter = outParamSet.keySet().iterator(); iter.hasNext();) {
			Integer index = (Integer)iter.next();
			obj = cstmt.getObject(index.intValue());
			outDS.setColumn(0, request.getParamNameByIndex(index.intValue() - 1), obj == null ? null : obj.toString());
		}

		try {
			cstmt.close();
		} catch(Exception e) {
		}

		return outDS;
	}

	/**
	 * CallableQuery를 수행한다. 실행 객체를 얻은 후, 입력/출력 인자와 출력 데이터셋을 파싱해서 반환 한다.
	 * 
	 * @param request
	 *            실행하고자 하는 요청 객체
	 * @return 작업 결과
	 */
	public SqlResult callableQuery(SqlRequest request) throws SQLException {
		String dbname = conn.getMetaData().getDatabaseProductName();
		CallableStatement cstmt = null;
		ResultSet rs = null;

		try {
		// On SQL Server the procedure's rows come straight from executeQuery. Other databases
		// return them as a cursor out parameter.
		if(dbname.indexOf("SQL Server") != -1) {
			cstmt = prepareCallForSqlServer(request.getSql());
			if(cstmt instanceof TitStatement)
				((TitStatement)cstmt).setSqlName(request.getRecord().getFullName());
			setParam(cstmt, request);
			rs = (ResultSet)cstmt.executeQuery();
		} else {
			cstmt = prepareCall(request.getSql());
			if(cstmt instanceof TitStatement)
				((TitStatement)cstmt).setSqlName(request.getRecord().getFullName());
			setParam(cstmt, request);

			// the cursor is returned through the out parameter after the input parameters (-10: cursor type)
			cstmt.registerOutParameter(request.getParamSize() + 1, -10);
			cstmt.execute();
			// This index must match the one registered above: the first position after all input
			// parameters.
			rs = (java.sql.ResultSet)cstmt.getObject(request.getParamSize() + 1);
		}

		DatasetResultSet sqlResult = new DatasetResultSet();
		// The rows are parsed before the statement is closed, because closing a JDBC Statement
		// also closes its current ResultSet.
		sqlResult.parseResultSet(rs);

		return sqlResult;
		} finally {
		try {
			if(cstmt != null)
				cstmt.close();
		} catch(Exception e) {
		}
		}
	}

	/**
	 * RowSet결과를 갖는 쿼리문을 실행시킨다. 이 메소드를 호출한 실제 클래스에 따라 RowSet이 적절히 파싱된다.
	 * 
	 * @param request
	 *            실행하고자 하는 요청 객체
	 * @return 작업 결과
	 */
	public SqlResult query(SqlRequest request) throws SQLException {
		return query(request, 0, 0);
	}

	/**
	 * RowSet결과를 갖는 쿼리문을 실행시킨다. 이 메소드를 호출한 실제 클래스에 따라 RowSet이 적절히 파싱된다. 쿼리의 시작 Offset(firstRow)
	 * 과 결과 행수 제한(maxRows)을 지정할 수 있다.
	 * 
	 * @param request
	 *            실행하고자 하는 요청 객체
	 * @param firstRow
	 *            쿼리 시작 Offset
	 * @param maxRows
	 *            결과 행수 제한
	 * @return 작업 결과
	 */
	public SqlResult query(SqlRequest request, int firstRow, int maxRows) throws SQLException {

		return query(request, firstRow, maxRows, false);
	}

	/**
	 * RowSet결과를 갖는 쿼리문을 실행시킨다. 이 메소드를 호출한 실제 클래스에 따라 RowSet이 적절히 파싱된다. 쿼리의 시작 Offset(firstRow)
	 * 과 결과 행수 제한(maxRows)을 지정할 수 있다.
	 * 
	 * @param request
	 *            실행하고자 하는 요청 객체
	 * @param firstRow
	 *            쿼리 시작 Offset
	 * @param maxRows
	 *            결과 행수 제한
	 * @return 작업 결과
	 */
	public SqlResult query(SqlRequest request, int firstRow, int maxRows, boolean additive) throws SQLException {
		Statement stmt = null;
		PreparedStatement pstmt = null;
		String sql = request.getSql();
		ResultSet rs = null;

		// A query without parameters runs as a plain Statement; otherwise the parameters are bound
		// to a PreparedStatement.
		try {
		if(request.getParamSize() == 0) {
			stmt = createStatement(firstRow, maxRows);
			if(stmt instanceof TitStatement)
				((TitStatement)stmt).setSqlName(request.getRecord().getFullName());
			try {
				// The fetch size is changed only when the configured result count is at least 10.
				// Any failure leaves the driver default in place.
				int fetchSize = request.getRecord().getResultCount();
				if(fetchSize >= 10)
					stmt.setFetchSize(fetchSize);
			} catch(Exception e) {
			}

			rs = stmt.executeQuery(sql);

		} else {
			pstmt = prepareStatement(sql, firstRow, maxRows);
			if(pstmt instanceof TitStatement)
				((TitStatement)pstmt).setSqlName(request.getRecord().getFullName());
			try {
				int fetchSize = request.getRecord().getResultCount();
				if(fetchSize >= 10)
					pstmt.setFetchSize(fetchSize);
			} catch(Exception e) {
			}
			setParam(pstmt, request);

			rs = pstmt.executeQuery();
		}

		// In CSV mode the rows are streamed to the request's writer or stream and null is
		// returned, so callers must accept a null result. A read or write error is thrown.
		if(request instanceof DatasetSqlRequest) {
			DatasetSqlRequest csvRequest = (DatasetSqlRequest)request;
			if(csvRequest.isCsvMode()) {
				try {
					printCsv(rs, csvRequest);
					return null;
				} catch(Exception e) {
					throw e instanceof SQLException ? (SQLException) e : new SQLException(e.getMessage(), e);
				}
			}
		}

		DatasetResultSet sqlResult = new DatasetResultSet();
		if(request instanceof DatasetSqlRequest)
			sqlResult.parseResultSet(rs, (DatasetSqlRequest)request, firstRow, maxRows, additive);
		else
			sqlResult.parseResultSet(rs, firstRow, maxRows, additive);

		return sqlResult;
		} finally {
		try {
			if(stmt != null)
				stmt.close();
			if(pstmt != null)
				pstmt.close();
		} catch(Exception e) {
		}
		}
	}

	/**
	 * Writes one dataset block. The "CSV:<encoding>" header appears only when the row index is 0
	 * or less. Later blocks start with a line separator instead, followed by "dataset:<name>" and
	 * one "NAME:TYPE(size)" entry per column.
	 */
	private void printCsv(ResultSet rs, DatasetSqlRequest request) throws Exception {
		String lineseperator = System.getProperty("line.separator");
		ResultSetMetaData rsmd = rs.getMetaData();
		StringBuffer sb = new StringBuffer();

		if(request.getRowIndex() <= 0)	// 가장 먼저 실행 될 때
			sb.append("CSV:").append(request.getEncoding()).append(lineseperator);
		else
			sb.append(lineseperator);
		sb.append("dataset:").append(request.getOutputName()).append(lineseperator);

		int columnSize = rs.getMetaData().getColumnCount();

		for(int i = 1; i <= columnSize; i++) {
			if(i != 1)
				sb.append(",");
			sb.append(rsmd.getColumnName(i)).append(":").append(SqlUtility.getMiTypeStr(rsmd.getColumnType(i)))
					.append("(").append(rsmd.getColumnDisplaySize(i)).append(")");
		}
		sb.append(lineseperator);

		int rowcount = 0;
		int row = 0;
		String value = null;
		Reader reader = null;

		while(rs.next()) {
			for(int i = 1; i <= columnSize; i++) {
				int sqlType = rsmd.getColumnType(i);

				// CLOB and LONGVARCHAR values are read whole, in 1024-char chunks. A read failure
				// surfaces as SQLException.
				if(sqlType == java.sql.Types.CLOB || sqlType == java.sql.Types.LONGVARCHAR) {

					reader = rs.getCharacterStream(i);
					StringBuffer strb = new StringBuffer();
					char[] cs = new char[1024];
					int read = -1;

					if(reader != null) {
						try {
							while((read = reader.read(cs, 0, 1024)) != -1) {
								strb.append(cs, 0, read);
							}
							reader.close();
						} catch(IOException e) {
							throw new SQLException(e.getMessage());
						}
						value = strb.toString();
					} else {
						value = null;
					}
				} else {
					// DATE keeps only the first 10 characters ("yyyy-MM-dd") and rewrites them as
					// yyyyMMdd. Null or shorter text gives "" rather than null.
					if(sqlType == java.sql.Types.DATE) {
						if(rs.getObject(i) != null && rs.getString(i).length() >= "yyyy-MM-dd".length()) {
							value = TitUtility.getDateTimeString("yyyy-MM-dd", "yyyyMMdd", rs.getString(i).substring(
									0, "yyyy-MM-dd".length()));
						} else {
							value = "";
						}
					} else if(sqlType == java.sql.Types.TIMESTAMP) {
						// TIMESTAMP text is read as "yyyy-MM-dd HH:mm:ss" and written as
						// yyyyMMddHHmmss. The length check only guarantees the date part.
						if(rs.getObject(i) != null && rs.getString(i).length() >= "yyyy-MM-dd".length()) {
							value = TitUtility.getDateTimeString("yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", rs
									.getString(i));

						} else {
							value = "";
						}
					} else {
						switch(SqlDatasetUtility.getMiType(sqlType, false)) {
							// Type 9 (BINARY, BLOB) is read through the character stream as text.
							case 9:
								try {
									value = SqlUtility.getCLOB(rs.getCharacterStream(i));
								} catch(Exception e) {
									throw new SQLException(e.getMessage());
								}
								break;
							case 12:
								value = rs.getString(i);
								value = value == null ? null : value.trim();
								break;
							default:
								String valTmp = rs.getString(i);
								// Decimal values without a dot go through getLong, the rest
								// through getDouble, written without an exponent. For example "12"
								// stays "12", "1.50" becomes "1.5" and 12345678.5 stays 12345678.5.
								if(SqlDatasetUtility.isMiDecimal(sqlType)) {
									if(valTmp == null || valTmp.equals(""))
										value = valTmp;
									else if(valTmp.indexOf('.') == -1) {
										value = rs.getLong(i) + "";
									} else {
										value = BigDecimal.valueOf(rs.getDouble(i)).toPlainString();
									}
								} else {
									value = valTmp;
								}
								break;
						}
					}
				}

				if(i != 1)
					sb.append(",");
				// Each value is escaped for CSV. A null value is passed on as null.
				sb.append(SqlUtility.replaceStringForCsv(value));
			}
			// Rows end with "\n", while the header lines use the platform line separator.
			sb.append("\n");
			row++;
			// The buffer is written and emptied every sendRowCount rows. With the default 100, 250
			// rows are written as 100, 100 and then 50. A count of 0 or less never matches, so
			// everything is written at the end.
			if(row == request.getSendRowCount()) {
				writeCsvData(request, sb.toString());
				row = 0;
				sb = new StringBuffer();
			}
			rowcount++;
		}
		// The final chunk always gets an extra "\n", even when no rows are left, so every block
		// ends with an empty line.
		sb.append("\n");
		writeCsvData(request, sb.toString());
	}

	/**
	 * Data goes to both the stream and the writer when both are set, and each is flushed per
	 * chunk.
	 */
	private void writeCsvData(DatasetSqlRequest request, String data) throws Exception {
		if(request.getCsvStream() != null) {
			String filecode = System.getProperty("file.encoding");
			// Platform-default bytes are used when no encoding is set or when it equals
			// file.encoding. Otherwise the request encoding is
			// used, falling back to the default if it is unsupported.
			if(request.getEncoding() == null || filecode == null
					|| request.getEncoding().equalsIgnoreCase(filecode)) {
				request.getCsvStream().write(data.getBytes());
			} else {
				try {
					request.getCsvStream().write(data.getBytes(request.getEncoding()));
				} catch(UnsupportedEncodingException ex) {
					request.getCsvStream().write(data.getBytes());
				}
			}
			request.getCsvStream().flush();
		}
		if(request.getCsvWriter() != null) {
			request.getCsvWriter().write(data);
			request.getCsvWriter().flush();
		}
	}

}
