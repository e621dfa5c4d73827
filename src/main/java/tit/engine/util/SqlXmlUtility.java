/*
 * Generates SQL statement text with #name# placeholders for select, insert, update and delete on
 * one table, from column-name and key-name arrays. It also reads Dataset cells as strings with a
 * fallback value. getSql dispatches on a mode string to one of four builders. Each builder puts
 * keyword lines after C_TAB_2 and list items after C_TAB, one per line, with a leading ", " or "
 * AND " on every item after the first.
 */
package tit.engine.util;

import com.tobesoft.platform.data.Dataset;

public class SqlXmlUtility {

	/**
	 * Three tabs indent list items and two tabs indent keyword lines. Both are non-final statics.
	 */
	private static String C_TAB = "\t\t\t";
	private static String C_TAB_2 = "\t\t";

/*
	INSERT INTO T_B_CODE (
		CODEID, 
		CODENAME
	) VALUES (
		#codeId#,
		#codeName#
	)
 */
	public static String getInsertSql(String tableName, String[] columnNames) {
		// An empty column list yields "" rather than a statement with empty parentheses.
		if (columnNames.length == 0)
			return "";

		StringBuffer buf = new StringBuffer();
		buf.append(C_TAB_2).append(" INSERT INTO ").append(tableName).append(" ( \n");

		for (int i=0; i<columnNames.length; i++) {
			if (i == 0)
				buf.append(C_TAB).append(columnNames[i]).append("\n");
			else 
				buf.append(C_TAB).append(", ").append(columnNames[i]).append("\n");
		}

		buf.append(C_TAB_2).append(" ) VALUES (\n");

		for (int i=0; i<columnNames.length; i++) {
			if (i == 0)
				buf.append(C_TAB).append(" #").append(columnNames[i]).append("#\n");
			else 
				buf.append(C_TAB).append(", #").append(columnNames[i]).append("#\n");
		}

		buf.append(C_TAB_2).append(" )\n");

		return buf.toString();
	}
	
/*
	UPDATE 
		T_B_CODE 
	SET 
		CODENAME = #codeName#
	WHERE 
		CODEID = #codeId#
 */
	
	public static String getUpdateSql(String tableName, String[] pkNames, String[] columnNames) {
		if (columnNames.length == 0)
			return "";

		StringBuffer buf = new StringBuffer();
		buf.append(C_TAB_2).append(" UPDATE ").append("\n").append(C_TAB).append(tableName).append("\n");
		buf.append(C_TAB_2).append(" SET ").append("\n");

		// cnt counts only non-key columns, so the first SET item is written without a comma even
		// when key columns come before it.
		int cnt = 0;
		for (int i=0; i<columnNames.length; i++) {
			if (isPkColumns(pkNames, columnNames[i]))
				continue;

			if (cnt == 0)
				buf.append(C_TAB).append(columnNames[i]).append(" = #").append(columnNames[i]).append("#\n");
			else 
				buf.append(C_TAB).append(", ").append(columnNames[i]).append(" = #").append(columnNames[i]).append("#\n");
			cnt++;
		}

		// When every column is a key, there is nothing to SET, and the method returns "".
		if (cnt == 0)
			return "";

		// With no key names, the statement ends after SET with no WHERE clause. Example: keys {ID}
		// and columns {ID, NAME} give SET NAME = #NAME# WHERE ID = #ID#.
		if (pkNames.length == 0)
			return buf.toString();
		
		buf.append(C_TAB_2).append(" WHERE ").append("\n");
		for (int i=0; i<pkNames.length; i++) {
			if (i == 0)
				buf.append(C_TAB).append(pkNames[i]).append(" = #").append(pkNames[i]).append("#\n");
			else 
				buf.append(C_TAB).append(" AND ").append(pkNames[i]).append(" = #").append(pkNames[i]).append("#\n");
		}

		return buf.toString();
	}

	/*
		DELETE FROM T_B_CODE 
		WHERE CODEID = #codeId#
	*/
	public static String getDeleteSql(String tableName, String[] pkNames) {
		// There is no column check here; the statement depends only on the table name and the key
		// names.
		StringBuffer buf = new StringBuffer();
		buf.append(C_TAB_2).append(" DELETE FROM ").append(tableName).append("\n");

		// Without key names, only the DELETE FROM line is returned.
		if (pkNames.length == 0)
			return buf.toString();
		
		buf.append(C_TAB_2).append(" WHERE ").append("\n");
		for (int i=0; i<pkNames.length; i++) {
			if (i == 0)
				buf.append(C_TAB).append(pkNames[i]).append(" = #").append(pkNames[i]).append("#\n");
			else 
				buf.append(C_TAB).append(" AND ").append(pkNames[i]).append(" = #").append(pkNames[i]).append("#\n");
		}

		return buf.toString();
	}


	/*
		SELECT 
			CODEID AS CODEID, 
			CODENAME AS CODENAME
		FROM T_B_CODE
		WHERE CODEID = #codeId#
	 */
	public static String getSelectSql(String tableName, String[] pkNames, String[] columnNames) {
		if (columnNames.length == 0)
			return "";

		StringBuffer buf = new StringBuffer();
		buf.append(C_TAB_2).append(" SELECT ").append("\n");

		// Each column is aliased to its own name.
		for (int i=0; i<columnNames.length; i++) {
			if (i == 0)
				buf.append(C_TAB).append(columnNames[i]).append(" AS ").append(columnNames[i]).append("\n");
			else 
				buf.append(C_TAB).append(", ").append(columnNames[i]).append(" AS ").append(columnNames[i]).append("\n");
		}

		buf.append(C_TAB_2).append(" FROM ").append("\n").append(C_TAB).append(tableName).append("\n");

		// Without key names, the SELECT has no WHERE clause.
		if (pkNames.length == 0)
			return buf.toString();
		
		buf.append(C_TAB_2).append(" WHERE ").append("\n");
		for (int i=0; i<pkNames.length; i++) {
			if (i == 0)
				buf.append(C_TAB).append(pkNames[i]).append(" = #").append(pkNames[i]).append("#\n");
			else 
				buf.append(C_TAB).append(" AND ").append(pkNames[i]).append(" = #").append(pkNames[i]).append("#\n");
		}

		return buf.toString();
	}

	/**
	 * Uses a case-sensitive linear scan; the first exact match returns true.
	 */
	public static boolean isPkColumns(String[] pkColumnName, String columnName)
	{
		for (int i = 0; i < pkColumnName.length; i++) {
			if (pkColumnName[i].equals(columnName))
				return true;
		}
		
		return false;
	}
	
	public static String getSql(String mode, String tableName, String[] pkNames, String[] columnNames)
	{
		// A null, empty or unrecognised mode returns "". The insert builder ignores pkNames.
		if (mode == null || mode.equals("")) return "";
		
		String xmlStr = "";
		
		if (mode.equals("select"))
			xmlStr = getSelectSql(tableName, pkNames, columnNames);
		else if (mode.equals("insert"))
			xmlStr = getInsertSql(tableName, columnNames);
		else if (mode.equals("update"))
			xmlStr = getUpdateSql(tableName, pkNames, columnNames);
		else if (mode.equals("delete"))
			xmlStr = getDeleteSql(tableName, pkNames);
		
		return xmlStr;
	}

	public static String getStringValue(Dataset ds, int rowIdx, String columnId)
	{
		// Falls back to "" when the cell is null or empty.
		return getStringValue(ds, rowIdx, columnId, "");
	}
	
	public static String getStringValue(Dataset ds, int rowIdx, String columnId, String defaultValue)
	{
		// Null and "" are treated alike, and a null default is also turned into "". The cell is
		// read up to three times.
		if ((ds.getColumnAsString(rowIdx, columnId) == null) || (ds.getColumnAsString(rowIdx, columnId).equals("")))
			return (defaultValue == null ? "" : defaultValue);

		return ds.getColumnAsString(rowIdx, columnId);
	}
}
