/*
 * Binds each non-OUT parameter of a stored procedure call as an Oracle collection built from one
 * column of the request's input dataset, so a single call carries every row, and returns the OUT
 * parameters as a one-row dataset. callableExecuteForObject prepares the call and lets
 * setInOutParam bind inputs and register outputs. It then executes and builds the result's columns
 * and row from the position-to-type map that setInOutParam returns.
 */
package tit.service.sqlmap.oracle;

import com.tobesoft.platform.data.Dataset;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import tit.service.jdbc.TitStatement;
import tit.service.sqlmap.SqlMapColumn;
import tit.service.sqlmap.SqlRequest;
import tit.service.sqlmap.SqlUtility;
import tit.service.sqlmap.dataset.DatasetSqlExecutor;

public class DatasetSqlExecutorForArray extends DatasetSqlExecutor {

	public DatasetSqlExecutorForArray(Connection conn) {
		super(conn);
	}

	/**
	 * Positions are 1-based, so index i binds at i + 1. Only OUT parameters (in/out code 2) enter
	 * the returned map, keyed by position with their JDBC type; every other code is bound as an
	 * array and never read back. A missing input dataset fails before anything is bound.
	 */
	protected Map setInOutParam(CallableStatement st, SqlRequest req)
	throws SQLException {
		int index = -1;;
		Map map = new HashMap();
		int inout = -1;
		Dataset ds = (Dataset) req.getParamObject(req.getInputName());

		if (ds == null)
			throw new SQLException("Input Dataset is null. [Dataset id : " + req.getInputName() + "]");

		for (int i = 0; i < req.getParamSize(); i++) {
			inout = req.getInOutType(i);
			int type = req.getParamType(i);

			// 2: OUT parameter
			if( inout == 2 ) {
				st.registerOutParameter(i + 1, type);
				map.put(new Integer(i + 1), new Integer(type));
			} else {
				st.setArray(i + 1, makeArray(ds, type, req.getParamNameByIndex(i), false, ""));
			}
		}
		return map;
	}

	/**
	 * Builds one element per dataset row, so the array length equals the row count. DECIMAL,
	 * NUMERIC, INTEGER and DOUBLE become BigDecimal elements of the collection type DECIMAL_ARRAY,
	 * looked up through conn; every other type becomes strings of STRING_ARRAY. setInOutParam
	 * always passes constant as false.
	 */
	private ARRAY makeArray(Dataset ds, int type, String colName, boolean constant, String constantValue) throws SQLException {

		ARRAY oa=null;
		String tmpString = ""; double tmpNumber = 0;
		switch (type) {
		// Decimal
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.INTEGER:
		case Types.DOUBLE:
			ArrayDescriptor desc 
			= ArrayDescriptor.createDescriptor("DECIMAL_ARRAY", conn);
			BigDecimal bdArray[] = new BigDecimal[ds.getRowCount()];
			if (constant) {
				for (int i=0;i<ds.getRowCount();i++) {
					bdArray[i] = new BigDecimal(constantValue);
				}
			} else {
				for (int i=0;i<ds.getRowCount();i++) {
					// A null cell becomes 0, and the value passes through its double text, so a
					// cell holding 2.5 yields BigDecimal 2.5.
					bdArray[i] = new BigDecimal(String.valueOf(ds.getColumnAsDouble(i, colName)==null ? 0 : ds.getColumnAsDouble(i, colName).doubleValue()));
				}
			}
			oa = new ARRAY(desc, conn, bdArray);

			break;
			// Else Varchar
		default:
			desc = ArrayDescriptor.createDescriptor("STRING_ARRAY", conn);
			String strArray[] = new String[ds.getRowCount()];
			if (constant) {
				for (int i=0;i<ds.getRowCount();i++) {
					strArray[i] = constantValue;					
				}
			} else {
				for (int i=0;i<ds.getRowCount();i++) {
					strArray[i] = ds.getColumnAsString(i, colName);
				}
			}
			oa = new ARRAY(desc, conn, strArray);

			break;
		}
		return oa;		
	}

	public Object callableExecuteForObject(SqlRequest req) throws SQLException {
		CallableStatement cstmt;
		cstmt = prepareCall(req.getSql());
		if (cstmt instanceof TitStatement)
			((TitStatement)cstmt).setSqlName(req.getRecord().getFullName());

		Map map = setInOutParam(cstmt, req);
		cstmt.execute();

		Dataset ds = new Dataset(req.getOutputName());
		SqlMapColumn column = null;
		String paramName = "";
		Object obj = null;
		// One column per OUT parameter, typed from the record's output column of that name when
		// declared, else a default type with size 255; map iteration order sets the column order.
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()) {
			Integer key = (Integer)iter.next();
			paramName = req.getParamNameByIndex(key.intValue() - 1);
			column = req.getRecord().getOutputColumn(paramName);
			if (column != null)
				ds.addColumn(paramName, SqlUtility.getMiType(column.getSqlType()), column.getSize());
			else
				ds.addColumn(paramName, (short) 1, 255);
		}

		// Row 0 is filled by name with each OUT value's toString text, and null stays null.
		iter = map.keySet().iterator();
		ds.appendRow();
		while(iter.hasNext()) {
			Integer key = (Integer)iter.next();
			obj = cstmt.getObject(key.intValue());
			ds.setColumn(0, req.getParamNameByIndex(key.intValue() - 1), 
					obj == null ? null : obj.toString());
		}
		return ds;
	}
}
