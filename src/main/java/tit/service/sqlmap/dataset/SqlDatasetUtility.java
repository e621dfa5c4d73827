/*
 * Maps java.sql.Types codes to the dataset column type codes and to the type names written in CSV
 * headers. Passing ignoreDB as true forces string for every type. The executor uses isMiDecimal to
 * decide how numeric CSV values are formatted.
 */
package tit.service.sqlmap.dataset;

/*
 * Dataset에 특화된 처리를 위한 Utility 모듈입니다.
 */

public class SqlDatasetUtility {
	public static short getMiType(int type) {
		return getMiType(type, false);
	}

	// Dataset column type codes: 1 string, 2 int, 4 decimal, 8 date, 9 binary
	public static short getMiType(int type, boolean ignoreDB) {
		if(ignoreDB) {
			return 1;
		} else {
			switch(type) {
				case java.sql.Types.LONGVARBINARY:
				case java.sql.Types.LONGVARCHAR:
				case java.sql.Types.CLOB:
					return 1;
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DECIMAL:
				case java.sql.Types.FLOAT:
				case java.sql.Types.DOUBLE:
					return 4;
				case java.sql.Types.INTEGER:
					return 2;
				case java.sql.Types.BINARY:
				case java.sql.Types.BLOB:
					return 9;
				case java.sql.Types.TIME:
				case java.sql.Types.DATE:
				case java.sql.Types.TIMESTAMP:
					return 8;
				default:
					return 1;
			}
		}
	}

	public static String getMiTypeStr(int type) {
		return getMiTypeStr(type, false);
	}

	public static String getMiTypeStr(int type, boolean ignoreDB) {
		if(ignoreDB) {
			return "STRING";
		} else {
			switch(type) {
				// Only getMiTypeStr names CHAR separately; getMiType gives it code 1.
				case java.sql.Types.CHAR:
					return "CHAR";
				case java.sql.Types.LONGVARBINARY:
				case java.sql.Types.LONGVARCHAR:
				case java.sql.Types.CLOB:
					return "STRING";
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DECIMAL:
				case java.sql.Types.FLOAT:
				case java.sql.Types.DOUBLE:
					return "DECIMAL";
				case java.sql.Types.INTEGER:
					return "INT";
				case java.sql.Types.BINARY:
				case java.sql.Types.BLOB:
					return "BLOB";
				case java.sql.Types.TIME:
				case java.sql.Types.DATE:
				case java.sql.Types.TIMESTAMP:
					return "DATE";
				default:
					return "STRING";
			}
		}
	}

	/**
	 * REAL counts as decimal here, although getMiType returns code 1 for it.
	 */
	public static boolean isMiDecimal(int sqlType) {
		switch(sqlType) {
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
			case java.sql.Types.DOUBLE:
				return true;
			default:
				return false;
		}
	}
}
