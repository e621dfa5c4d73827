/*
 * Binds SQL parameters for a statement whose parameter names come from a SqlMapRecord's static
 * parameter map, keyed by Integer position. Inputs are stored by name in a HashMap;
 * getParamValue(int) maps an index to a name, and getParamValue(String) resolves that name through
 * a named Map, a DataSet or the default input. getParamType then picks a java.sql.Types code from
 * the class of the resolved value. getSql returns the record's static SQL, with any SQL comments
 * placed on a leading "--" line.
 */
package tit.service.sqlmap.xplatform;

import com.tobesoft.xplatform.data.ColumnHeader;
import com.tobesoft.xplatform.data.DataSet;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.SqlRequest;
import tit.service.sqlmap.SqlUtility;

public class DirectSqlRequest implements SqlRequest {
	protected Map paramObjects = new HashMap();
	protected SqlMapRecord record = null;
	/**
	 * -1 means unset, so getNullType falls back to the global SqlUtility setting.
	 */
	protected int mNullType = -1;
	
	public void addParamObject(String name, Object obj) {
		paramObjects.put(name, obj);
	}
	
	public int getParamSize() {
		return record.getStaticParam().size();
	}
	
	public Object getParamObject(String name) {
		return paramObjects.get(name);		
	}

	public int getParamType(int index)  {
		Object value = getParamValue(index);
		
		// Null and any unlisted class, including String and Date, fall through to VARCHAR; Double,
		// Float and BigDecimal all map to DECIMAL.
		if (value instanceof byte[])
			return Types.BLOB;
		else if (value instanceof Integer)
			return Types.INTEGER;
		else if (value instanceof Long)
			return Types.BIGINT;
		else if (value instanceof Double || value instanceof Float)
			return Types.DECIMAL;
		else if (value instanceof BigDecimal)
			return Types.DECIMAL;
		return Types.VARCHAR;
	}
	
	public int getInOutType(int index) {
		// Every parameter gets the same in/out code.
		return 3;
	}
	
	public String getParamNameByIndex(int index) {
		// The bound is the count of the record's static parameters, and an index equal to it passes; the
		// name comes from the record's static parameter map keyed by Integer.
		if (index > this.getParamSize()) 
			throw new IllegalStateException(" Parameter Index [" + index + "] is not valid.");
		
		return (String)record.getStaticParam().get(new Integer(index));
	}

	public Object getParamValue(int index)  {
		return getParamValue(getParamNameByIndex(index));
	}
		
	public String getSql() {
		StringBuffer buffer = new StringBuffer();
		String sqlComments = SqlUtility.getSqlComments(this);
		
		// With comments "x", the result is "-- x\n" followed by the static SQL.
		if (sqlComments != null && sqlComments.length() > 0) {
			buffer.append("-- ").append(sqlComments).append("\n");
			buffer.append(record.getStaticSql());
			return buffer.toString();
		} else {
			return record.getStaticSql();
		}	
	}

	public void setSqlRecord(SqlMapRecord sqlRecord) {
		this.record = sqlRecord;		
	}

	public SqlMapRecord getRecord() {
		return this.record;		
	}
	
	public String getInputName() {
		return this.record.getDefaultInputName();		
	}

	public String getOutputName() {
		return this.record.getDefaultOutputName();		
	}

	public Set nameSet() {
		return this.record.getStaticParam().keySet();
	}

	public void clearParam() {
		paramObjects.clear();
	}
	
	
	
	/**
	 * 입력변수이름을 이용해서 변수값을 반환한다.
	 * @param	name			변수이름 
	 * @return				name에 해당되는 값을 반환한다.
	 */
	public Object getParamValue(String name)  {
		if (name == null) return null;
		
		Object value = null;
		String varName = name;
		int pos = name.indexOf(".");
		// For "dept.code", a Map under "dept" yields its "code" entry, a DataSet under "dept" is
		// kept for a column read, and any other object leaves value null.
		if (pos != -1) {
			String inputName = name.substring(0, pos);
			varName = name.substring(pos + 1);
			
			Object obj = paramObjects.get(inputName);
			if (obj == null) {
				value = paramObjects.get(name);
			} else if (obj instanceof Map) {
				value = ((Map)obj).get(varName);
			} else if (obj instanceof DataSet) {
				value = obj;
			}
		}
		
		if (value == null) 
			value = paramObjects.get(name);
		
		// Only undotted names fall back to the default input, so a dotted name never reads from
		// it.
		if (record.getDefaultInputName() != null && value == null && pos == -1) {
			Object obj = paramObjects.get(record.getDefaultInputName());
			if (obj != null) {
				if (obj instanceof Map) {
					value = ((Map)obj).get(name);
				} else if (obj instanceof DataSet) {
					value = obj;
				}
			}
		} 

		if (value == null) return null;
		
		if (value instanceof DataSet) {
			Object objValue = null;
			DataSet dataSet = (DataSet) value;
			// DataSets are read only at row 0 here, unlike the row index used in
			// DatasetSqlRequestImpl.
			int idx = 0;
			// A missing column leaves objValue null, so null is returned.
			if (dataSet.getColumn(varName) != null) {
				ColumnHeader colH = dataSet.getColumn(varName);

				try {
					switch (colH.getDataType()) {
						case 3:
						case 5:
							objValue = new Integer(dataSet.getInt(idx, varName));
							break;
						case 8:
							// Type 8 is read as Double here, whereas DatasetSqlRequestImpl reads
							// it as BigDecimal.
							objValue = new Double(dataSet.getDouble(idx, varName));
							break;	
						case 9:
							objValue = dataSet.getDateTime(idx, varName);
							if (objValue != null) {
								objValue = new java.sql.Date(((Date)objValue).getTime());
							} else {
								objValue = dataSet.getString(idx, varName);
								objValue = SqlUtility.getDate(objValue);
							}
							break;							
						case 12:
							objValue = dataSet.getBlob(idx, varName);
							break;							
						default: 
							objValue = dataSet.getString(idx, varName);
    						break;
					}
				} catch (NullPointerException e) {
					return null;
				}
			} 
			return objValue;
		} else {
			// Any non-DataSet value whose toString is empty is returned as null.
			if (value.toString().equals(""))
				value = null;
		}
		return value;
	}

	public int getNullType() {
		// Returns 2 when SqlUtility.isNullToBlank() is true, else -1; any other stored value is
		// returned as is, and setting -1 restores this fallback.
		if(this.mNullType == -1) {
			if(SqlUtility.isNullToBlank())
				return 2;
			else
				return -1;
		} 
		return this.mNullType;
	}

	public void setNullType(int nullType) {
		this.mNullType = nullType;
	}
}
