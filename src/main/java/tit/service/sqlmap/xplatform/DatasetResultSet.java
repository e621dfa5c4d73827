/*
 * Converts a JDBC result set into a DataSet, optionally cutting out one page of rows and recording
 * the total row count. Each parseResultSet overload forwards, filling defaults, to the
 * six-argument form. That form adds one column per result column, skips and limits rows for
 * paging, then copies each row's values by column type. The built DataSet replaces the ds field on
 * each parse and getResultObject returns it; a null result set leaves the field unchanged.
 */
package tit.service.sqlmap.xplatform;

import com.tobesoft.xplatform.data.DataSet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import tit.service.sqlmap.SqlResult;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.util.TitUtility;

public class DatasetResultSet implements SqlResult {

	private DataSet ds = null;
	
	public Object getResultObject() {
		return this.ds;
	}
	
	public void parseResultSet(ResultSet rs, boolean isSelect) throws SQLException {
		// A null request and zero page values mean no paging and an unnamed DataSet.
		parseResultSet(rs, null, 0, 0, false, isSelect);
	}
	
	public void parseResultSet(ResultSet rs, int pageNo, int pageSize) throws SQLException {
		parseResultSet(rs, pageNo, pageSize, false);
	}
	
	public void parseResultSet(ResultSet rs, int pageNo, int pageSize, boolean isSelect) throws SQLException {
		parseResultSet(rs, null, pageNo, pageSize, isSelect);
	}
	
	public void parseResultSet(ResultSet rs, DatasetSqlRequest req, int pageNo, int pageSize) throws SQLException {
		parseResultSet(rs, req, pageNo, pageSize, false);
	}
	
	public void parseResultSet(ResultSet rs, DatasetSqlRequest req, int pageNo, int pageSize, boolean isSelect) throws SQLException {
		parseResultSet(rs, req, pageNo, pageSize, isSelect, true);
	}
	
	public void parseResultSet(ResultSet rs, DatasetSqlRequest req, int pageNo, int pageSize, boolean isSelect, boolean lastCheck) throws SQLException {
		if (rs == null) return;
		
		ResultSetMetaData rsMd = rs.getMetaData();
		int colCount = rsMd.getColumnCount();

		// Without a request the DataSet gets no name, charset or structure setting.
		if (req == null)
			ds = new DataSet();
		else {
			ds = new DataSet(req.getOutputName());
			ds.setCharset(req.getEncoding());
			ds.setChangeStructureWithData(req.isUseOrder());
		}

		// Each JDBC type group maps to a fixed DataSet type code, sized by the driver's display
		// size. TIME shares the date code here, but the row loop has no TIME case, so its values
		// are read as text.
		for (int ii = 1; ii <= colCount; ii++) {
			// 각각의 컬럼을 출력하기 위해
			// 해당컬럼의 타입과 이름과 크기를 구한다.
			switch ( rsMd.getColumnType(ii) ) {
			case java.sql.Types.BIGINT:
				ds.addColumn(rsMd.getColumnName(ii), 5 , rsMd.getColumnDisplaySize(ii));
				break;				
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:					
				ds.addColumn(rsMd.getColumnName(ii), 3 , rsMd.getColumnDisplaySize(ii));
				break;				
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DOUBLE:
				ds.addColumn(rsMd.getColumnName(ii), 8 , rsMd.getColumnDisplaySize(ii));
				break;				
				
			case java.sql.Types.BINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.BLOB:
				ds.addColumn(rsMd.getColumnName(ii), 12 , rsMd.getColumnDisplaySize(ii));
				break;
				
			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
			case java.sql.Types.TIMESTAMP:
				ds.addColumn(rsMd.getColumnName(ii), 9 , rsMd.getColumnDisplaySize(ii));
				break;
			default:
				ds.addColumn(rsMd.getColumnName(ii), 2 , rsMd.getColumnDisplaySize(ii));
				break;
			}
		}

		int rowCount = 0;
		int toRowCount = 0;
		int fromRowCount = 0;

		// Paging needs both values positive. For page 3 of size 20, fromRowCount is 40 and
		// toRowCount 60; with isSelect true toRowCount stays 0, so every row after the skipped
		// ones is read. The _T_CNT column is added only here.
		if (pageNo > 0 && pageSize > 0) {
			ds.addColumn("_T_CNT", 3, 10);
			if (!isSelect)
				toRowCount = pageNo  * pageSize;
			fromRowCount = (pageNo-1)  * pageSize;
			if (fromRowCount < 0) fromRowCount = 0;
		}

		// On page 1 the cursor jumps to the last row to read the total, then returns before the
		// first row, which needs a scrollable result set. An empty result leaves rowCount at 0.
		if (pageNo == 1 && pageSize > 0)
		{
			if (rs.last()) {
				rowCount = rs.getRow();
			}
			rs.beforeFirst();
		}
		
		// Skips earlier pages' rows; if fewer rows exist, the main loop's first next() returns
		// false and the DataSet stays empty.
		for (int ii  = 0; ii < fromRowCount; ii++) {
			rs.next();
		}

		// index of the last row added
		int iii = 0;
		boolean bRet = true;
		
		while (rs.next() && bRet) {
			// row 를 추가하고
			int row = 0;

			// With 40 rows skipped and a limit of 60, the loop stops once row 19, the twentieth,
			// exists. The row that next() already fetched at that point is dropped.
			if (toRowCount > 0 && ds.getRowCount() + fromRowCount >= toRowCount) {
				bRet = false;
				break;
			}
			
			row = ds.newRow();
			
			for (int ii = 1; ii <= colCount; ii++) {

				switch ( rsMd.getColumnType(ii) ) {
				case java.sql.Types.BIGINT:
					// column value를 dataset에 세팅한다.
					// getXXX() 에서 null이 떨어지면 0이 떨어지기 때문에
					// 해당 값이 null인지 check한다.
					if (rs.getObject(ii) == null)
						ds.set(row, rsMd.getColumnName(ii), (String)null); 						
					else
						ds.set(row, rsMd.getColumnName(ii), rs.getLong(ii));
					break;
				case java.sql.Types.INTEGER:
				case java.sql.Types.SMALLINT:
					// column value를 dataset에 세팅한다.
					// getXXX() 에서 null이 떨어지면 0이 떨어지기 때문에
					// 해당 값이 null인지 check한다.
					if (rs.getObject(ii) == null)
						ds.set(row, rsMd.getColumnName(ii), (String)null); 						
					else
						ds.set(row, rsMd.getColumnName(ii), rs.getInt(ii));
					break;
				// Decimals are stored as BigDecimal text, keeping scale, so NUMERIC 1.50 is stored
				// as 1.50.
				case java.sql.Types.FLOAT:
				case java.sql.Types.REAL:
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DOUBLE:

					// column value를 dataset에 세팅한다.
					// getXXX() 에서 null이 떨어지면 0이 떨어지기 때문에
					// 해당 값이 null인지 check한다.
					if (rs.getObject(ii) == null)
						ds.set(row, rsMd.getColumnName(ii), (String)null);
					else
						ds.set(row, rsMd.getColumnName(ii), rs.getBigDecimal(ii).toString());
					break;				

				case java.sql.Types.BINARY:
				case java.sql.Types.VARBINARY:
				case java.sql.Types.LONGVARBINARY:
					//byte[] -> binary, varbinary, longvarbinary
					InputStream input;
					try {
						input = rs.getBinaryStream(ii);
						// The whole stream is read into a byte array; any failure is rethrown as
						// an SQLException carrying only its message.
						ds.set(row, rsMd.getColumnName(ii), tit.service.sqlmap.SqlUtility.getByteArray(input));
					} catch (SQLException e) {
						throw new SQLException("Error Read [byte[]]:" + e.getMessage());
					} catch (Exception e) {
						throw new SQLException("Error Read [byte[]]:" + e.getMessage());
					}

					break;					
				case java.sql.Types.CLOB:
					Reader reader = rs.getCharacterStream(ii);
					String result;
					// A null reader leaves the cell unset; a null text from the reader is stored
					// as an empty string.
					if(reader == null)
						break;
					try {
						result = tit.service.sqlmap.SqlUtility.getCLOB(reader);
						ds.set(row, rsMd.getColumnName(ii), (result == null) ? "" : result);
					} catch (SQLException e) {
						throw new SQLException("Error Read [CLOB]:" + e.getMessage());
					} catch (Exception e) {
						throw new SQLException("Error Read [CLOB]:" + e.getMessage());
					}
					break;
				case java.sql.Types.BLOB:
					//BLOB -> byte[]
					Blob blob = rs.getBlob(ii);
					// A null BLOB likewise leaves the cell unset.
					if (blob == null) break;
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();  

					try {
						input = blob.getBinaryStream();
						ds.set(row, rsMd.getColumnName(ii), tit.service.sqlmap.SqlUtility.getByteArray(input));
					} catch (SQLException e) {
						throw new SQLException("Error Read [BLOB]:" + e.getMessage());
					} catch (Exception e) {
						throw new SQLException("Error Read [BLOB]:" + e.getMessage());
					}
					break;
				case java.sql.Types.DATE:	
					// Only the first ten characters of the driver's text are converted with the
					// patterns yyyy-MM-dd and yyyyMMdd; null or shorter text is stored as an empty
					// string.
					if (rs.getObject(ii) != null && rs.getString(ii).length() >= 10) {
						ds.set(row, rsMd.getColumnName(ii), TitUtility.getDateTimeString("yyyy-MM-dd", "yyyyMMdd",  rs.getString(ii).substring(0, 10)));
					} else {
						ds.set(row, rsMd.getColumnName(ii), "");
					}
					break;
				case java.sql.Types.TIMESTAMP:
					// The whole text, not a ten-character prefix, goes to TitUtility with the
					// date-time patterns; null or short text again yields an empty string.
					if (rs.getObject(ii) != null && rs.getString(ii).length() >= 10) {
						ds.set(row, rsMd.getColumnName(ii), TitUtility.getDateTimeString("yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", rs.getString(ii))); 							
					} else {
						ds.set(row, rsMd.getColumnName(ii), ""); 
					}

					break;
				default:
					// The first SqlUtility switch trims values and keeps null as null, the second
					// turns null into an empty string, and with neither set the raw text or null
					// is stored.
					if (tit.service.sqlmap.SqlUtility.isNullToBlank()) {
						ds.set(row, rsMd.getColumnName(ii), 
								(rs.getObject(ii) == null ? null :
									rs.getString(ii).trim()
								));
					} else {
						if (tit.service.sqlmap.SqlUtility.isNullToSpace()) {
							ds.set(row, rsMd.getColumnName(ii), 
									(rs.getObject(ii) == null ? "" :
										rs.getString(ii)
									));
						} else {
							ds.set(row, rsMd.getColumnName(ii), 
									(rs.getObject(ii) == null ? null :
										rs.getString(ii)
									));							
						}
					}
					break;
				}
			}
			iii = row;
		}
		// The page-1 total goes only into row 0, and only when page 1 produced rows.
		if (pageNo == 1 && ds.getRowCount() > 0)
			ds.set(0, "_T_CNT", rowCount); 
	}
	
	public void parseResultSet(ResultSet rs) throws SQLException {
		parseResultSet(rs, null, 0, 0);
	}
}
