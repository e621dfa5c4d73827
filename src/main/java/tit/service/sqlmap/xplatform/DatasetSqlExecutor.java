/*
 * Runs SQL requests on a JDBC connection and returns results as DataSets or streams them as CSV
 * text. Procedure calls return OUT parameters as a one-row DataSet, procedure queries read a
 * cursor or a direct result set, and plain queries run through a Statement or PreparedStatement
 * whose result DatasetResultSet converts with optional paging. In CSV mode query hands the result
 * set to printCsv, which builds header and row text and sends it in chunks through writeCsvData.
 * Where a statement is closed, that happens after its results are read, since closing a statement
 * also closes its result set.
 */
package tit.service.sqlmap.xplatform;

import com.tobesoft.xplatform.data.DataSet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import tit.service.jdbc.TitStatement;
import tit.service.sqlmap.SimpleSqlExecutor;
import tit.service.sqlmap.SqlMapColumn;
import tit.service.sqlmap.SqlRequest;
import tit.service.sqlmap.SqlResult;
import tit.service.sqlmap.dataset.DatasetSqlRequest;

public class DatasetSqlExecutor extends SimpleSqlExecutor {

	public DatasetSqlExecutor(Connection conn) {
		super(conn);
	}
	
	/**
	 * Map keys from setInOutParam are 1-based positions of OUT parameters, so key - 1 gives the
	 * name index. Each column takes the record's declared output type and size, else a default
	 * type with size 255.
	 */
	public Object callableExecuteForObject(SqlRequest req) throws SQLException {
	    CallableStatement cstmt = prepareCall(req.getSql());
	    if (cstmt instanceof TitStatement)
	    	((TitStatement)cstmt).setSqlName(req.getRecord().getFullName());
	    Map map = setInOutParam(cstmt, req);
        cstmt.execute();

		DataSet ds = new DataSet(req.getOutputName());
		SqlMapColumn column = null;
		String paramName = "";
		Object obj = null;
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()) {
			Integer key = (Integer)iter.next();
			paramName = req.getParamNameByIndex(key.intValue() - 1);
			column = req.getRecord().getOutputColumn(paramName);
			if (column != null)
				ds.addColumn(paramName, SqlUtility.getMiType(column.getSqlType()), column.getSize());
			else
				ds.addColumn(paramName, 2, 255);
		}

		iter = map.keySet().iterator();
		ds.newRow();
		while(iter.hasNext()) {
			Integer key = (Integer)iter.next();
			// Each OUT value is stored in row 0 as its toString text; null stays null.
			obj = cstmt.getObject(key.intValue());
			ds.set(0, req.getParamNameByIndex(key.intValue() - 1), 
					obj == null ? null : obj.toString());
		}

		// Close errors are ignored so the built DataSet is still returned.
		try {cstmt.close(); } catch (Exception e3) {}

		return ds;
	}
	/**
	 * Same flow as callableExecuteForObject, but the statement comes from prepareCallForFunction.
	 */
	public Object callableFunction(SqlRequest req) throws SQLException {
	    CallableStatement cstmt = prepareCallForFunction(req.getSql());
	    if (cstmt instanceof TitStatement)
	    	((TitStatement)cstmt).setSqlName(req.getRecord().getFullName());
	    Map map = setInOutParam(cstmt, req);
        cstmt.execute();

		DataSet ds = new DataSet(req.getOutputName());
		SqlMapColumn column = null;
		String paramName = "";
		Object obj = null;
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()) {
			Integer key = (Integer)iter.next();
			paramName = req.getParamNameByIndex(key.intValue() - 1);
			column = req.getRecord().getOutputColumn(paramName);
			if (column != null)
				ds.addColumn(paramName, SqlUtility.getMiType(column.getSqlType()), column.getSize());
			else
				ds.addColumn(paramName, 2, 255);
		}

		iter = map.keySet().iterator();
		ds.newRow();
		while(iter.hasNext()) {
			Integer key = (Integer)iter.next();
			obj = cstmt.getObject(key.intValue());
			ds.set(0, req.getParamNameByIndex(key.intValue() - 1), 
					obj == null ? null : obj.toString());
		}

		try {cstmt.close(); } catch (Exception e3) {}

		return ds;

	}

	public SqlResult callableQuery(SqlRequest req) throws SQLException {

	    ResultSet rs = null;
	    CallableStatement cstmt = null;
	    
	    // Any product name containing SQL Server reads rows straight from executeQuery; every
	    // other product is read through a cursor OUT parameter.
	    String product = conn.getMetaData().getDatabaseProductName();
        if (product.indexOf("SQL Server") != -1) {
    	    cstmt = prepareCallForSqlServer(req.getSql());
    	    if (cstmt instanceof TitStatement)
    	    	((TitStatement)cstmt).setSqlName(req.getRecord().getFullName());
    	    setParam(cstmt, req);
    	    rs = cstmt.executeQuery();
        } else {
            cstmt = prepareCall(req.getSql());
            if (cstmt instanceof TitStatement)
            	((TitStatement)cstmt).setSqlName(req.getRecord().getFullName());
            setParam(cstmt, req);
            // -10: Oracle cursor type
            cstmt.registerOutParameter(req.getParamSize()+1, -10);
            cstmt.execute();
            rs = (ResultSet)cstmt.getObject(req.getParamSize()+1);
        }
        
	    DatasetResultSet ds = new DatasetResultSet();
	    // Parsed without a request or paging, so the DataSet is unnamed and holds every row.
	    ds.parseResultSet(rs);

	    try {cstmt.close();} catch (Exception e3) {}

	    return ds;
	}

	public SqlResult query(SqlRequest req) throws SQLException {
		// Page values 0 and 0 turn paging off.
		return query(req, 0, 0);
	}
	
	public SqlResult query(SqlRequest req, int pageNo, int pageSize) throws SQLException {
		return query(req, pageNo, pageSize, false);
	}

	public SqlResult query(SqlRequest req, int pageNo, int pageSize, boolean isSelect) throws SQLException {

		ResultSet rs = null;	    
	    Statement stmt = null;
	    PreparedStatement pstmt = null;
	    String sql = req.getSql();
	    
	    // No parameters means a plain Statement; otherwise a PreparedStatement, both created with
	    // the page values.
	    if (req.getParamSize() == 0) {
	    	stmt = createStatement(pageNo, pageSize);
	    	if (stmt instanceof TitStatement)
	    		((TitStatement)stmt).setSqlName(req.getRecord().getFullName());
	    	try {
	    		// Fetch size is set to the record's result count only from 10 upward; any failure
	    		// is ignored so the query still runs.
	    		int nFetchSize = req.getRecord().getResultCount();
	    		if (nFetchSize >= 10)
	    			stmt.setFetchSize(nFetchSize);
	    	} catch (Exception e6){
	    		
	    	}

			rs = stmt.executeQuery(sql);

		} else {
			pstmt = prepareStatement(sql, pageNo, pageSize);
			if (pstmt instanceof TitStatement)
				((TitStatement)pstmt).setSqlName(req.getRecord().getFullName());
			try {
				int nFetchSize = req.getRecord().getResultCount();
				if (nFetchSize >= 10)
					pstmt.setFetchSize(nFetchSize);
			} catch (Exception e6){
				
			}			
		    setParam(pstmt, req);
            rs = pstmt.executeQuery();
        }

	    if (req instanceof DatasetSqlRequest) {
	    	DatasetSqlRequest dataSql = (DatasetSqlRequest)req;
	    	// CSV mode streams the rows to the request's outputs and returns null. A read or
	    	// write error is thrown, and the close block below is not reached.
	    	if (dataSql.isCsvMode()) {
	    		try {
		    		printCsv(rs, dataSql);
	    		} catch (Exception e) {
	    			throw e instanceof SQLException ? (SQLException) e : new SQLException(e.getMessage(), e);
	    		}
	    		
	    		return null;
	    	}
	    }

	    DatasetResultSet ds = new DatasetResultSet();
	    // A DatasetSqlRequest supplies the DataSet name, charset and structure setting; other
	    // requests get an unnamed DataSet with the same paging.
	    if (req instanceof DatasetSqlRequest)
	    	ds.parseResultSet(rs, (DatasetSqlRequest)req, pageNo, pageSize, isSelect);
	    else
	    	ds.parseResultSet(rs, pageNo, pageSize, isSelect);

	    try {
            if (stmt != null) stmt.close();
            if (pstmt != null) pstmt.close();
        } catch (Exception e){}

        return ds;
	}
	
	/**
	 * The CSV line is written only when getRowIndex() is 0 or less; the Dataset and column lines
	 * always follow. Header lines end with the platform line separator, data rows with \n.
	 */
	private void printCsv(ResultSet rs, DatasetSqlRequest req) throws Exception {
		
		String lineSeperator = System.getProperty("line.separator");
		
		ResultSetMetaData meta = rs.getMetaData();
		
		StringBuffer buffer = new StringBuffer();
		if (req.getRowIndex() <= 0)
			buffer.append("CSV:" + req.getEncoding() + lineSeperator);
		buffer.append("Dataset:" + req.getOutputName() + lineSeperator);
		
		int colCount = rs.getMetaData().getColumnCount();
		for (int i = 1; i <= colCount; i++) {
			if (i != 1)
				buffer.append(",");
			// Each column header reads name:type(size), with the getMiType code and the driver's
			// display size.
			buffer.append(meta.getColumnName(i)).append(":").append(SqlUtility
					.getMiType(meta.getColumnType(i), false));
			buffer.append("(").append(meta.getColumnDisplaySize(i)).append(")");
		}
		buffer.append(lineSeperator);
		int n = 0;
		int nRow = 0;
		byte[] b = null;
		String str = null;
		InputStream is = null;
		Reader reader = null;
		Blob blob = null;
		
		while (rs.next()) {
			for (int ii = 1; ii <= colCount; ii++) {
				// Both holders reset per column, so a column yielding neither bytes nor text
				// writes an empty field.
				b = null;
				str = null;
				int colType = meta.getColumnType(ii);
				
				if(colType == java.sql.Types.CLOB) {
					reader = rs.getCharacterStream(ii);
					if (reader != null) {
						try {
			                str = SqlUtility.getCLOB(reader);
			            } catch (Exception e) {
			                throw new SQLException("Error Read [CLOB]:" + e.getMessage());
			            }
					}
				} else if (colType == java.sql.Types.BINARY 
						|| colType == java.sql.Types.VARBINARY 
						|| colType == java.sql.Types.LONGVARBINARY) {
					is = rs.getBinaryStream(ii);
					try {
						b = SqlUtility.getByteArray(is);
		            } catch (Exception e) {
		                throw new SQLException("Error Read [byte[]]:" + e.getMessage());
		            }
				} else if (colType == java.sql.Types.BLOB) {
					blob = rs.getBlob(ii);
					if(blob != null)
						try {
							ByteArrayOutputStream ba = new ByteArrayOutputStream();
							 b = SqlUtility.getByteArray(blob.getBinaryStream());
				        } catch (Exception e) {
				            throw new SQLException("Error Read [BLOB]:" + e.getMessage());
				        }
				} else {
		            switch (SqlUtility.getMiType(colType, false)) {
			            // Timestamps are written with java.util.Date.toString, so the text follows
			            // the default time zone.
			            case 9:
		        			Object obj = null; 
		                	Timestamp ts = rs.getTimestamp(ii);
		                	if (ts == null) {
		                		str = "";
		                	} else {
		                		obj = new Date(ts.getTime());
		                		str = ((Date)obj).toString();
		                	}
				            break;
			            case 12:
		                    String tempStr = rs.getString(ii);
		                    str = tempStr== null ? null : tempStr.trim();
		   	        		break;
			            default:
			            	// getDouble and getLong return 0 for SQL null, so null numbers appear
			            	// as 0 in the output. Decimals are written without an exponent.
			            	if (SqlUtility.isMiDecimal(colType)) {
			            		// BigDecimal.valueOf uses the double's shortest text, so 0.1 is
			            		// written as 0.1.
			            		str = BigDecimal.valueOf(rs.getDouble(ii)).toPlainString();
			                } else if (SqlUtility.isMiInt(colType)) {
			            		str = rs.getLong(ii)+ "";
			                } else {
                        		str = rs.getString(ii);
				            }
				            break;
		        	} // end of switch
				}
                if (ii != 1)
                	buffer.append(",");
                // Bytes from binary or BLOB columns are written as standard Base64; text passes
                // through replaceStringForCsvForXP.
                if (b != null){
                	buffer.append(Base64.getEncoder().encodeToString(b));
                } else if(str != null) {
                	buffer.append(SqlUtility.replaceStringForCsvForXP(str));
                }
			} // end of for
            
            buffer.append("\n");
			n++;
			// With 100 rows per send and 250 rows, writes happen after rows 100 and 200 and the
			// last 50 go at the end. A send count of 0 or less never matches, so everything is
			// written once at the end.
			if (n == req.getSendRowCount()) {
				this.writeCsvData(req, buffer.toString());
				n = 0;
				buffer = new StringBuffer();
			}
			nRow++;
		}

		// The final write always happens, even with no rows, and ends with an extra empty line.
		buffer.append("\n");
		this.writeCsvData(req, buffer.toString());

	}
	
	/**
	 * The stream gets bytes in the request encoding only when that encoding differs from
	 * file.encoding. Otherwise, or when the encoding is
	 * unsupported, it gets bytes in the platform default. The stream and the writer both receive
	 * the same text, and each is flushed after every chunk.
	 */
	private void writeCsvData(DatasetSqlRequest req, String str) throws Exception {
		if (req.getCsvStream() != null) {
			String strFileEncoding = System.getProperty("file.encoding");
			if (req.getEncoding() != null && strFileEncoding != null && 
					!req.getEncoding().equalsIgnoreCase(strFileEncoding)) {
				try {
					req.getCsvStream().write(str.getBytes(req.getEncoding()));
				} catch (UnsupportedEncodingException e) {
					req.getCsvStream().write(str.getBytes());
				}
			} else {
				req.getCsvStream().write(str.getBytes());
			}
			req.getCsvStream().flush();
		}
		
		if (req.getCsvWriter() != null) {
			req.getCsvWriter().write(str);
			req.getCsvWriter().flush();
		}
	}

}
