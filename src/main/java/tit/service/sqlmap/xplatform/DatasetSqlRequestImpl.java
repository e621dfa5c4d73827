/*
 * Resolves SQL parameter values for a request whose inputs may be DataSets, Maps or plain objects,
 * and holds per-request settings such as the current row, delete-row mode, CSV output targets,
 * encoding, send row count and ordering. A caller registers inputs through addParamObject, which
 * names each DataSet after its key, then moves setRowIndex and optionally setDeleteRow before each
 * value lookup. getParamValue uses the dataset name and the record's default input name to decide
 * whether to read the current row or row 0, and whether to read live or removed data.
 */
package tit.service.sqlmap.xplatform;

import com.tobesoft.xplatform.data.ColumnHeader;
import com.tobesoft.xplatform.data.DataSet;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Date;
import java.util.Map;

import tit.service.sqlmap.SimpleSqlRequest;
import tit.service.sqlmap.dataset.DatasetSqlRequest;

public class DatasetSqlRequestImpl extends SimpleSqlRequest implements DatasetSqlRequest {

	/**
	 * Row read from the default input DataSet; any other DataSet is always read at row 0.
	 */
	protected int currRow = 0;
	protected boolean isCsv = false;
	protected OutputStream ps = null;
	protected Writer pw = null;
	protected String encoding = null;
	/**
	 * When true, values from the default input DataSet come from its removed rows instead of its
	 * live rows.
	 */
	protected boolean mDeleteRow = false;
	/**
	 * Defaults to 100 and is only stored and returned here.
	 */
	protected int sendRow = 100;
	protected boolean mUseOrder = true;

	
	/**
	 * 입력변수이름을 이용해서 변수값을 반환한다.
	 * @param	name			변수이름 
	 * @return				name에 해당되는 값을 반환한다.
	 */
	public Object getParamValue(String name)  {
		// Values in arrayParamValue take precedence over every other source, including DataSets.
		if(arrayParamValue != null && arrayParamValue.containsKey(name)) {
			return arrayParamValue.get(name);
		}

		Object objValue = null;
		String varName = name;
		String sParamName = name;
		
		// "emp.age" splits into input "emp" and column "age"; an undotted "age" looks in the
		// default input, or in "age" itself when that name is null or blank.
		if (name.indexOf(".") != -1) {
			sParamName = name.substring(0, name.indexOf("."));
			varName = name.substring(name.indexOf(".") + 1);	
		} else {
			sParamName = record.getDefaultInputName();
		}
		
		if (sParamName == null || sParamName.trim().equals("")) 
			sParamName = varName;
		
		Object obj = paramObjects.get(sParamName);
		// With no object under the input name, the bare column part is tried as a top-level
		// parameter.
		if (obj == null) 
			return paramObjects.get(varName);
		
		if (obj instanceof DataSet) {
			DataSet dataSet = (DataSet) obj;
			String paramReadType = getParamReadType(getParamIndexByName(name));
			int idx = currRow;
			boolean usedata = true;
			// The DataSet name only equals the default input name because addParamObject renames
			// each DataSet to its key.
			if (record.getDefaultInputName() == null || !record.getDefaultInputName().equals(dataSet.getName())) {
				idx = 0;
				usedata = false;
			}
			if (dataSet.getColumn(varName) != null) {
				ColumnHeader colH = null;
				try {
					colH = dataSet.getColumn(varName);
				}catch(IndexOutOfBoundsException e) {			
				}

				try {
					switch (colH.getDataType()) {
						case 3:
						case 5:
							// Each type branch follows the same pattern: removed-row data in
							// delete mode for the default input, otherwise live data unless the
							// read type is "ORG", which leaves objValue null.
							if (isDeleteRow() && usedata) {
								objValue = new Integer(dataSet.getRemovedIntData(idx, varName));
							} else {
								if(!paramReadType.equals("ORG")) {
									objValue = new Integer(dataSet.getInt(idx, varName));
								}
							}							
							break;
						case 8:
							if (isDeleteRow() && usedata) {
								objValue = dataSet.getRemovedBigDecimalData(idx, varName);
							} else {
								if(!paramReadType.equals("ORG")) {
									objValue = dataSet.getBigDecimal(idx, varName);
		 						}
							}
							break;	
						case 9:
							if (isDeleteRow() && usedata) {
								objValue = dataSet.getRemovedDateTimeData(idx, varName);
							} else {
								if(!paramReadType.equals("ORG")) {
									objValue = dataSet.getDateTime(idx, varName);
		 						}
							}
							
							// A stored date-time is turned into java.sql.Date; otherwise the
							// column's text is passed to SqlUtility.getDate.
							if (objValue != null) {
								objValue = new java.sql.Date(((Date)objValue).getTime());
							} else {
								if (isDeleteRow() && usedata) {
									objValue = dataSet.getRemovedStringData(idx, varName);
								} else {
									if(!paramReadType.equals("ORG")) {
										objValue = dataSet.getString(idx, varName);
			 						}
								}
								
								objValue = SqlUtility.getDate(objValue);
							}							
							
							if (objValue == null) {
								if (objValue != null) {
									objValue = new java.sql.Date(((Date)objValue).getTime());
								} else {
									objValue = SqlUtility.getDate(objValue);
								}
							}
							
							break;							
						case 12:
							if (isDeleteRow() && usedata) {
								objValue = dataSet.getRemovedBlobData(idx, varName);
							} else {
								if(!paramReadType.equals("ORG")) {
									objValue = dataSet.getBlob(idx, varName);
		 						}
							}
							break;							
						default: 
							if (isDeleteRow() && usedata) {
								objValue = dataSet.getRemovedStringData(idx, varName);
							} else {
								if(!paramReadType.equals("ORG")) {
									objValue = dataSet.getString(idx, varName);
				        		}
							}
							break;
					}
				} catch (NullPointerException e) {
					return null;
				}
				return objValue;
			} else {
				// When the DataSet has no such column, the bare column name is tried as a
				// top-level parameter.
				return paramObjects.get(varName);
			}
		} else if (obj instanceof Map ) {
			return ((Map)obj).get(varName);
		} else {
			return obj;
		}
	}

	public void setRowIndex(int index) {
		this.currRow = index;
	}
	
	public void setCsvMode(boolean mode) {
		this.isCsv = mode;
	}
	
	public boolean isCsvMode() {
		return this.isCsv;
	}
	
	public void setCsvWriter(Writer pw) {
		this.pw = pw;
	}
	
	public Writer getCsvWriter() {
		return this.pw;
	}
	
	public void setCsvStream(OutputStream o) {
		this.ps = o;		
	}
	
	public OutputStream getCsvStream () {
		return this.ps;		
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	public String getEncoding() {
		return this.encoding;
	}

	public void setDeleteRow(boolean isDelete) {
		this.mDeleteRow = isDelete;
	}
	
	public boolean isDeleteRow() {
		return this.mDeleteRow;
	}

	public int getSendRowCount() {
		return sendRow;
	}

	public void setSendRowCount(int sendRow) {
		this.sendRow = sendRow;
	}
	
	public boolean isUseOrder() {
		return this.mUseOrder;
	}

	public void setUseOrder(boolean useOrder) {
		this.mUseOrder = useOrder;
	}

	/**
	 * 입력 파라메터 오브젝트를 저장한다.
	 * 
	 * @param	name					파라메터 이름 
	 * @param	obj						파라메터 오브젝트 값 
	 */	
	public void addParamObject(String name, Object obj) {
		super.addParamObject(name, obj);
		// Naming the DataSet after its key lets getParamValue match it against the record's
		// default input name.
		if (obj instanceof DataSet) {
			((DataSet) obj).setName(name);
		}
	}

	/**
	 * 현재 입력 데이터셋의 수행하고 있는 rowindex를 반환한다
	 * 
	 * @return 		rowindex
	 */
	public int getRowIndex() {
		return this.currRow;
	}	
}
