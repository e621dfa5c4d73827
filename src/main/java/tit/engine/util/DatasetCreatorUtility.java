/*
 * Builds Tobesoft Dataset objects that describe SQL map records, SQL map groups, SQL map columns
 * and JDBC result-set columns, and pulls a table name out of insert, update or delete SQL text.
 * Each builder creates a dataset with a fixed column layout, appends one row per source item and
 * returns it. The single-argument makeColumnDataset and both makeTableMetaData overloads share the
 * layout from makeColumnDatasetTemplate. The methods keep no state of their own; makeSqlGroupList
 * reads group names and groups through SqlMapManagerUtility.
 */
package tit.engine.util;

import com.tobesoft.platform.data.Dataset;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import tit.engine.sqlmap.SqlMapGroupInfo;
import tit.engine.sqlmap.SqlMapRecordInfo;
import tit.service.sqlmap.SqlMapColumn;
import tit.service.sqlmap.SqlMapGroup;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.SqlUtility;

public class DatasetCreatorUtility {

	public static final String DS_RECORD_NAME = "ds_record";
	
	/**
	 * Writes a single row at index 0 from the record. Boolean flags become "1" or "0", sqlType is
	 * lower-cased, and "statement" holds smr.toString().
	 */
	public static Dataset makeSqlDataset(SqlMapRecord smr) {
		Dataset ds = SqlMapRecordInfo.getDatasetTemplate();

		ds.appendRow();
		ds.setColumn(0, "groupName", smr.getSqlMapGroup().getName());
		ds.setColumn(0, "sqlName", smr.getName());
		ds.setColumn(0, "oldSqlName", smr.getName());
		ds.setColumn(0, "sqlFullName", smr.getFullName());
		ds.setColumn(0, "sqlType", smr.getTypeStr().toLowerCase());
		ds.setColumn(0, "description", smr.getDescription());
		ds.setColumn(0, "monitoring", (smr.isMonitoring() ? "1" : "0"));
		ds.setColumn(0, "reload", (smr.isReload() ? "1" : "0"));
		ds.setColumn(0, "dynamic", (smr.isDynamic() ? "1" : "0"));
		ds.setColumn(0, "resultCount", String.valueOf(smr.getResultCount()));
		ds.setColumn(0, "inDsName", smr.getDefaultInputName());
		ds.setColumn(0, "outDsName", smr.getDefaultOutputName());
		ds.setColumn(0, "statement", smr.toString());

		return ds;
	}

	/**
	 * Every column here is added with type (short) 1 and the given size. Of these columns,
	 * tableName, columnSizeDec, pk_YN and select_YN are filled only by makeTableMetaData, and
	 * testValue and testOldValue are never filled here.
	 */
	public static Dataset makeColumnDatasetTemplate() {
		Dataset ds = new Dataset("ds_columnList");

		ds.addColumn("tableName", (short) 1, 100);
		ds.addColumn("columnName", (short) 1, 100);
		ds.addColumn("columnType", (short) 1, 10);
		ds.addColumn("columnTypeName", (short) 1, 100);
		ds.addColumn("columnSize", (short) 1, 10);
		ds.addColumn("columnSizeDec", (short) 1, 10);
		ds.addColumn("columnDesc", (short) 1, 100);
		ds.addColumn("pk_YN", (short) 1, 1);
		ds.addColumn("select_YN", (short) 1, 1);
		ds.addColumn("testValue", (short) 1, 200);
		ds.addColumn("testOldValue", (short) 1, 200);

		return ds;
	}

	/**
	 * The template starts with no rows, so the row appended in pass i sits at index i and can be
	 * addressed by the loop counter. A null or empty array returns the empty template. tableName,
	 * columnSizeDec and pk_YN stay unset.
	 */
	public static Dataset makeColumnDataset(SqlMapColumn[] columns) {
		Dataset ds = makeColumnDatasetTemplate();

		if ((columns == null) || (columns.length == 0)) {
			return ds;
		}

		for (int i=0; i<columns.length; i++) {
			ds.appendRow();
			ds.setColumn(i, "columnName", columns[i].getName());
			ds.setColumn(i, "columnDesc", columns[i].getDescription());
			ds.setColumn(i, "columnType", columns[i].getSqlType());
			ds.setColumn(i, "columnTypeName", columns[i].getSqlTypeStr());
			ds.setColumn(i, "columnSize", columns[i].getSize());
		}

		return ds;
	}

	
	/**
	 * Splits columns into groups by a "dsName." prefix and strips that prefix and any ":" suffix
	 * from each name. Example: with defaultName "ds_in" and columns "ds_out.amt:NUMBER" and
	 * "name", the rows are (ds_out, amt) and (ds_in, name). Unlike the template layout, columnSize
	 * is added with type (short) 2.
	 */
	public static Dataset makeColumnDataset(SqlMapColumn[] columns, String defaultName) {
		Dataset ds = new Dataset("ds_columnList");
		
		ds.addColumn("dsName", (short) 1, 200);
		ds.addColumn("columnName", (short) 1, 200);
		ds.addColumn("columnDesc", (short) 1, 200);
		ds.addColumn("columnType", (short) 1, 20);
		ds.addColumn("columnTypeName", (short) 1, 200);
		ds.addColumn("columnMiType", (short) 1, 200);
		ds.addColumn("columnSize", (short) 2, 200);
		
		if ((columns == null) || (columns.length == 0)) {
			return ds;
		}
		
		// collect dataset names from "dsName.column" prefixes; unprefixed columns belong to defaultName
		Map dsNameMap = new HashMap();
		// The default name is seeded first, so it is in the map even when every column carries a
		// prefix.
		dsNameMap.put(defaultName, defaultName);
		
		for (int i=0; i<columns.length; i++) {
			String colName = columns[i].getName();
			int dotIdx = colName.indexOf(".");
			String dsName = null;
			
			if (dotIdx != -1) {
				dsName = colName.substring(0, dotIdx);
			}
			
			// A prefix that is already in the map is not added again, so each dataset name is
			// processed only once.
			if ((dsName != null) && (dsNameMap.get(dsName) == null)) {
				dsNameMap.put(dsName, dsName);
			}
		}
		
		String tmpName = null;
		int createCnt = 0;
		// HashMap key order is not defined, so the blocks of rows for different dataset names come
		// out in no fixed order. Within one name, rows keep the input array order.
		Iterator iter = dsNameMap.keySet().iterator();

		while (iter.hasNext()) {
			String key = (String)iter.next();
			
			for (int i=0; i<columns.length; i++) {
				String tmpColName = columns[i].getName();
				int dotIdx = tmpColName.indexOf(".");
				String dsName = null;
				
				if (dotIdx != -1) {
					dsName = tmpColName.substring(0, dotIdx);
				}
				
				// An unprefixed column falls under defaultName, which matches the key seeded
				// above.
				if (dsName == null) {
					dsName = defaultName;
				}

				if (key.equals(dsName)) {
					SqlMapColumn column = columns[i];
					
					dsName = key;
					String colName = column.getName();
					dotIdx = colName.indexOf(".");
					int colonIdx = colName.indexOf(":");
					
					// Examples: "ds_out.amt:NUMBER" becomes "amt", "amt:NUMBER" becomes "amt", and
					// "ds_out.amt" becomes "amt".
					if ((dotIdx != -1) && (colonIdx != -1)) {
						colName = colName.substring(dotIdx + 1, colonIdx);
					}
					else if (colonIdx != -1) {
						colName = colName.substring(0, colonIdx);
					}
					else if (dotIdx != -1) {
						colName = colName.substring(dotIdx + 1);
					}
					
					// The index returned by appendRow is used here because rows are added across
					// several passes of the outer loop.
					int addedRow = ds.appendRow();
					
					ds.setColumn(addedRow, "dsName", dsName);
					ds.setColumn(addedRow, "columnName", colName);
					ds.setColumn(addedRow, "columnDesc", column.getDescription());
					ds.setColumn(addedRow, "columnType", column.getSqlType());
					ds.setColumn(addedRow, "columnTypeName", column.getSqlTypeStr());
					// The mapped type string comes from SqlUtility.getMiTypeStr, which takes the
					// column's SQL type.
					ds.setColumn(addedRow, "columnMiType", SqlUtility.getMiTypeStr(column.getSqlType()));
					ds.setColumn(addedRow, "columnSize", column.getSize());
				}
			}
		}
		return ds;
	}
	
	/**
	 * A null or empty root turns off filtering. Otherwise startsWith acts as a plain prefix test,
	 * so a root of "a" also matches "ab". Names that findSqlMapGroup cannot resolve are skipped.
	 * Rows follow the iteration order of groupNameSet. Flags are written as "true" or "false", not
	 * as "1" or "0".
	 */
	public static Dataset makeSqlGroupList(String rootGroupName) {
		if ((rootGroupName == null) || (rootGroupName.equals("")))
			rootGroupName = null;

		Dataset ds = SqlMapGroupInfo.getDatasetTemplate();
		Set groupNameSet = SqlMapManagerUtility.groupNameSet();
		Iterator iter = groupNameSet.iterator();

		int addedRow = 0, i = 0;
		for (i=0, addedRow=i; iter.hasNext(); i++) {
			String groupName = (String)iter.next();

			if ((rootGroupName != null) &&
				(!groupName.startsWith(rootGroupName))) {
				continue;
			}

			SqlMapGroup smg = SqlMapManagerUtility.findSqlMapGroup(groupName);
			if ( smg == null ) continue;

			addedRow = ds.appendRow();

			ds.setColumn(addedRow, "groupName", groupName);
			// A group with no parent gets "" here, not null.
			ds.setColumn(addedRow, "parentGroupName", (smg.getParent() == null ? "" : smg.getParent().getFullName()));
			ds.setColumn(addedRow, "description", smg.getDescription());
			ds.setColumn(addedRow, "monitoring", String.valueOf(smg.isMonitoring()));
			ds.setColumn(addedRow, "reload", String.valueOf(smg.isReload()));
			ds.setColumn(addedRow, "level", String.valueOf(smg.getLevel()));
		}

		return ds;
	}

	/**
	 * A null group or a null name list returns null, not an empty dataset. Otherwise the method
	 * appends one sqlId row per name, in list order.
	 */
	public static Dataset makeSqlMapList(SqlMapGroup smg) {
		if (smg == null) return null;
		
		Dataset ds = new Dataset("ds_sqlList");
		ds.addColumn("sqlId", (short) 1, 200);

		String[] list = smg.getSqlMapNameList();
		if (list == null) return null;
		
		for (int i=0; i < list.length; i++) {
			ds.appendRow();
			ds.setColumn(i, "sqlId", list[i]);
		}
		
		return ds;
	}
	
	/**
	 * Columns come from the result-set metadata. The primary-key flag comes from a lookup in the
	 * database metadata.
	 */
	public static Dataset makeTableMetaData(String tableName, DatabaseMetaData dbMetaData, ResultSetMetaData metaData) {
		Dataset ds = makeColumnDatasetTemplate();
		
		// Removes everything up to and including the first dot. For example, "SCOTT.EMP" becomes
		// "EMP". That stripped name is both stored and upper-cased for the key lookup.
		tableName = (tableName.indexOf(".") != -1 ? tableName.substring(tableName.indexOf(".")+1) : tableName);

		ResultSet rset = null;
		
		try {
			try {
				// Any failure here is swallowed and leaves rset null. The loop below then finds no
				// keys, and every column gets pk_YN "0".
				rset = dbMetaData.getPrimaryKeys(null, null, tableName.toUpperCase());
			}
			catch (Exception ignore) {}
			
			Map pkMap = new HashMap();
			String pkColumn = null;
			
			while (rset != null && rset.next()) {
				pkColumn = rset.getString("COLUMN_NAME");
				pkMap.put(pkColumn, pkColumn);
			}
			
			// JDBC metadata columns are 1-based, so the loop runs from 1 through getColumnCount
			// inclusive.
			for (int i=1; i<=metaData.getColumnCount(); i++) {
				int addedRow = ds.appendRow();
				ds.setColumn(addedRow, "tableName", tableName);
				ds.setColumn(addedRow, "columnName", metaData.getColumnName(i));
				ds.setColumn(addedRow, "columnType", metaData.getColumnType(i));
				ds.setColumn(addedRow, "columnTypeName", metaData.getColumnTypeName(i));
	
				// Decimal types store precision and scale. All other types store the display size
				// and leave columnSizeDec empty.
				if (SqlUtility.isMiDecimal(metaData.getColumnType(i))) {
					ds.setColumn(addedRow, "columnSize", metaData.getPrecision(i));
					ds.setColumn(addedRow, "columnSizeDec", metaData.getScale(i));
				}
				else {
					ds.setColumn(addedRow, "columnSize", metaData.getColumnDisplaySize(i));
				}

				// The key match uses an exact string comparison between the metadata column name
				// and the COLUMN_NAME values from getPrimaryKeys.
				ds.setColumn(addedRow, "pk_YN", (pkMap.get(metaData.getColumnName(i)) == null ? "0" : "1"));
				ds.setColumn(addedRow, "select_YN", "1");
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally {
			try { if (rset != null) rset.close(); } catch (SQLException ignore) {}
		}

		return ds;
	}
	
	/**
	 * Same layout as the table variant, but with no table or key information: tableName is "" and
	 * pk_YN is always "0".
	 */
	public static Dataset makeTableMetaData(ResultSetMetaData metaData) {
		Dataset ds = makeColumnDatasetTemplate();

		try {
			for (int i=1; i<=metaData.getColumnCount(); i++) {
				int addedRow = ds.appendRow();
				ds.setColumn(addedRow, "tableName", "");
				ds.setColumn(addedRow, "columnName", metaData.getColumnName(i));
				ds.setColumn(addedRow, "columnType", metaData.getColumnType(i));
				ds.setColumn(addedRow, "columnTypeName", metaData.getColumnTypeName(i));
	
				if (SqlUtility.isMiDecimal(metaData.getColumnType(i))) {
					ds.setColumn(addedRow, "columnSize", metaData.getPrecision(i));
					ds.setColumn(addedRow, "columnSizeDec", metaData.getScale(i));
				}
				else {
					ds.setColumn(addedRow, "columnSize", metaData.getColumnDisplaySize(i));
				}

				ds.setColumn(addedRow, "pk_YN", "0");
				ds.setColumn(addedRow, "select_YN", "1");
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return ds;
	}

	/**
	 * Keyword search ignores case and uses the first occurrence. Other sqlType values start
	 * scanning at 0.
	 */
	public static String getTableName(String sqlType, String sql) {
		int fIdx = 0;
		// Locale.ENGLISH keeps the upper-casing independent of the default locale. The indexes
		// found in upperSql are then used on the original sql.
		String upperSql = sql.toUpperCase(Locale.ENGLISH);
		
		if (sqlType.equals("insert")) {
			// indexOf matches substrings, so the keyword can be found inside a longer word. If the
			// keyword is absent, indexOf returns -1 and scanning starts at offset 3 (INTO, FROM)
			// or 5 (UPDATE).
			fIdx = upperSql.indexOf("INTO") + 4;
		}
		else if (sqlType.equals("update")) {
			fIdx = upperSql.indexOf("UPDATE") + 6;
		}
		else if (sqlType.equals("delete")) {
			fIdx = upperSql.indexOf("FROM") + 4;
		}

		boolean match = false;
		StringBuffer tmpName = new StringBuffer();
		
		// Whitespace and '(' are skipped until the first other character. After that, the next
		// whitespace or '(' ends the name. Example: "insert into T_CODE(ID)" finds INTO at 7,
		// starts at 11, and returns "T_CODE". If no name character is found, the result is "".
		for (int i=fIdx; i < sql.length(); i++) {
			char c = sql.charAt(i);
			
			if (!(Character.isWhitespace(c) || c == '(')) {
				match = true;
				tmpName.append(c);
			}
			else {
				if (match)
					break;
			}
		}
		
		return tmpName.toString();
	}
}
