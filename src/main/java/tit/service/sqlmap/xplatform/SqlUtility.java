/*
 * Maps JDBC java.sql.Types codes to the numeric column type codes that
 * SimpleSqlRequest.getParamValue switches on, adding one static method with no state to the
 * inherited utility class.
 */
package tit.service.sqlmap.xplatform;

import java.sql.Types;

public class SqlUtility extends tit.service.sqlmap.SqlUtility
{

	/**
	 * JDBC 타입을 XPLATFORM 데이터 타입으로 변환한다.
	 * @param sType
	 * @param isNullToBlank
	 * @return
	 */
	public static short getMiType( int sType, boolean isNullToBlank )
	{
		short rval = 0;

		// Null-to-blank mode maps every JDBC type to 2, the same code the default branch gives
		// text types.
		if ( isNullToBlank )
		{
			rval = 2;
		}
		else
		{
			// SQL types not listed fall to 2.
			switch ( sType )
			{
			  case Types.LONGVARBINARY:
			  case Types.LONGVARCHAR:
			  case Types.CLOB:
				rval = 2;
				break;

			  case Types.BINARY:
			  case Types.VARBINARY:
			  case Types.BLOB:
				rval = 12;
				break;

			  case Types.NUMERIC:
			  case Types.DECIMAL:
			  case Types.FLOAT:
			  case Types.DOUBLE:
				rval = 8;
				break;

			  case Types.INTEGER:
				rval = 3;
				break;

			  case Types.DATE:
			  case Types.TIME:
			  case Types.TIMESTAMP:
				rval = 9;
				break;

			  default :
				rval = 2;
				break;
			}
		}
		return rval;
	}

}
