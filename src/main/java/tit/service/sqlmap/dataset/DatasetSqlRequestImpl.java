/*
 * Resolves SQL parameter keys to values from the objects registered on the request, and carries
 * the CSV and row state declared by DatasetSqlRequest. A Dataset yields a typed cell from the
 * current row, a Map yields an entry, and any other object is returned as is. setRowIndex must be
 * called before getParamValue so that each row of the default input dataset is bound in turn.
 * addParamObject stamps each Dataset with its key, which getParamValue later compares to the
 * record's default input name.
 */
package tit.service.sqlmap.dataset;

import com.tobesoft.platform.data.ColumnInfo;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.Variant;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Date;
import java.util.Map;

import tit.service.sqlmap.SimpleSqlRequest;
import tit.service.sqlmap.SqlUtility;

public class DatasetSqlRequestImpl extends SimpleSqlRequest implements DatasetSqlRequest {
	/**
	 * Row bound from the default input dataset; CSV mode always reads row 0. printCsv writes the
	 * "CSV:" header only while this is 0 or less.
	 */
	protected int currRow = 0;
	protected boolean isCsv = false;
	protected OutputStream ps = null;
	protected Writer pw = null;
	protected String encoding = null;
	protected boolean mDeleteRow = false;
	/**
	 * Rows buffered before each CSV write and flush, 100 unless set.
	 */
	protected int sendRow = 100;
	protected boolean mUseOrder = true;

	/**
	 * Exact keys in arrayParamValue win before any splitting or dataset lookup.
	 */
	public Object getParamValue(String paramkey) {
		if(arrayParamValue != null) {
			if(arrayParamValue.containsKey(paramkey)) {
				return arrayParamValue.get(paramkey);
			}
		}
		Object value = null;
		String paramInputName = paramkey;
		String paramName = paramkey;

		// "emp.name" splits into input "emp" and column "name". A key without a dot uses the
		// record's default input name, and if that is blank the key itself becomes the input name.
		if(paramkey.indexOf(".") != -1) {
			paramInputName = paramkey.substring(0, paramkey.indexOf("."));
			paramName = paramkey.substring(paramkey.indexOf(".") + 1);
		} else {
			paramInputName = record.getDefaultInputName();
		}
		if(paramInputName == null || paramInputName.trim().equals("")) {
			paramInputName = paramName;
		}

		// With nothing registered under the input name, the bare column name is tried as a plain
		// parameter.
		Object tmpValue = paramObjects.get(paramInputName);
		if(tmpValue == null) {
			tmpValue = paramObjects.get(paramName);
			if(tmpValue != null) {
				value = tmpValue;
			}
		} else if(tmpValue instanceof Dataset) {
			Dataset ds = (Dataset)tmpValue;
			String readType = getParamReadType(getParamIndexByName(paramkey));
			int rowidx = (isCsv ? 0 : currRow);
			boolean isInputDataset = true;
			// Datasets other than the default input are always read at row 0 and never from the
			// delete buffer.
			if(record.getDefaultInputName() == null || !record.getDefaultInputName().equals(ds.getId())) {
				rowidx = 0;
				isInputDataset = false;
			}

			if(ds.getColumnIndex(paramName) != -1) {
				ColumnInfo colinfo;
				try {
					colinfo = ds.getColumnInfo(ds.getColumnIndex(paramName));
				} catch(IndexOutOfBoundsException e) {
					// not a regular column: fall back to the constant column
					Variant variant = ds.getConstColumn(paramName);
					if(variant != null) {
						if(variant.isInteger()) {
							value = variant.getInteger();
						} else if(variant.isBinary()) {
							value = variant.getBinary();
						} else if(variant.isDate()) {
							Date dt = variant.getDate();
							if(dt != null) {
								value = new java.sql.Date(dt.getTime());
							} else {
								value = SqlUtility.getDate(variant.getString());
							}
						} else {
							value = variant.getString();
						}
					} else {
						value = paramObjects.get(paramName);
					}
					return value;
				}

				try {
					// Codes follow SqlDatasetUtility (2 int, 4 decimal, 8 date, 9 binary), and 11
					// is also read as an integer. Each branch reads the deleted-row buffer for the
					// default input in delete mode. With read type "ORG" it reads the original
					// value, where an original index of -1 gives null; otherwise it reads the
					// current value. A null result falls back to the constant column.
					switch(colinfo.getColumnType()) {
						case 2:
						case 11:
							if(isDeleteRow() && isInputDataset) {
								value = ds.getDeleteColumn(rowidx, paramName).getInteger();
							} else if(readType.equals("ORG")) {
								int rtnRow = ds.getOrgIndex(rowidx);
								value = rtnRow == -1 ? null : ds.getOrgColumn(rtnRow, paramName).getInteger();
							} else {
								value = ds.getColumnAsInteger(rowidx, paramName);
							}

							if(value == null) {
								value = (ds.getConstColumn(paramName) == null ? null : ds.getConstColumn(paramName)
										.getInteger());
							}
							break;
						case 4:
							if(isDeleteRow() && isInputDataset) {
								value = ds.getDeleteColumn(rowidx, paramName).getDouble();
							} else if(readType.equals("ORG")) {
								int rtnRow = ds.getOrgIndex(rowidx);
								value = rtnRow == -1 ? null : ds.getOrgColumn(rtnRow, paramName).getDouble();
							} else {
								value = ds.getColumnAsDouble(rowidx, paramName);
							}

							if(value == null) {
								value = (ds.getConstColumn(paramName) == null ? null : ds.getConstColumn(paramName)
										.getDouble());
							}
							break;
						case 9:
							if(isDeleteRow() && isInputDataset) {
								value = ds.getDeleteColumn(rowidx, paramName).getBinary();
							} else if(readType.equals("ORG")) {
								int rtnRow = ds.getOrgIndex(rowidx);
								value = rtnRow == -1 ? null : ds.getOrgColumn(rtnRow, paramName).getBinary();
							} else {
								value = ds.getColumnAsByteArray(rowidx, paramName);
							}

							if(value == null) {
								value = (ds.getConstColumn(paramName) == null ? null : ds.getConstColumn(paramName)
										.getBinary());
							}
							break;
						case 8:
							if(isDeleteRow() && isInputDataset) {
								value = ds.getDeleteColumn(rowidx, paramName).getDate();
							} else if(readType.equals("ORG")) {
								int rtnRow = ds.getOrgIndex(rowidx);
								value = rtnRow == -1 ? null : ds.getOrgColumn(rtnRow, paramName).getDate();
							} else {
								value = ds.getColumnAsDate(rowidx, paramName);
							}

							// A real Date becomes java.sql.Date. Otherwise the same cell is read
							// as a string and parsed by SqlUtility.getDate, and the constant
							// column is tried the same way after that.
							if(value != null) {
								value = new java.sql.Date(((Date)value).getTime());
							} else {
								if(isDeleteRow() && isInputDataset) {
									value = ds.getDeleteColumn(rowidx, paramName).getString();
								} else if(readType.equals("ORG")) {
									int rtnRow = ds.getOrgIndex(rowidx);
									value = rtnRow == -1 ? null : ds.getOrgColumn(rtnRow, paramName).getString();
								} else {
									value = ds.getColumnAsString(rowidx, paramName);
								}
								value = SqlUtility.getDate((String)value);
							}

							if(value == null) {
								value = (ds.getConstColumn(paramName) == null ? null : ds.getConstColumn(paramName)
										.getDate());
								if(value != null) {
									value = new java.sql.Date(((Date)value).getTime());
								} else {
									value = (ds.getConstColumn(paramName) == null ? null : ds.getConstColumn(paramName)
											.getString());
									value = SqlUtility.getDate((String)value);
								}
							}
							break;
						default:
							if(isDeleteRow() && isInputDataset) {
								value = ds.getDeleteColumn(rowidx, paramName).getString();
							} else if(readType.equals("ORG")) {
								int rtnRow = ds.getOrgIndex(rowidx);
								value = rtnRow == -1 ? null : ds.getOrgColumn(rtnRow, paramName).getString();
							} else {
								value = ds.getColumnAsString(rowidx, paramName);
							}
							if(value == null) {
								value = (ds.getConstColumn(paramName) == null ? null : ds.getConstColumn(paramName)
										.getString());
							}
					}
				} catch(NullPointerException e) {
					// A null from getDeleteColumn or getOrgColumn, or a null read type, throws
					// here and makes the parameter null.
					return null;
				}
			} else {
				// The dataset has no such column, so a plain parameter of that name is used.
				value = paramObjects.get(paramName);
			}
		} else if(tmpValue instanceof Map) {
			// Map entries are looked up by column name only, without the input prefix.
			value = (Object)(((Map)tmpValue).get(paramName));
		} else {
			value = tmpValue;
		}

		return value;
	}

	public void setRowIndex(int rowindex) {
		this.currRow = rowindex;
	}

	public void setCsvMode(boolean iscsv) {
		this.isCsv = iscsv;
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

	public void setCsvStream(OutputStream ps) {
		this.ps = ps;
	}

	public OutputStream getCsvStream() {
		return this.ps;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return this.encoding;
	}

	public void setDeleteRow(boolean deleteRow) {
		this.mDeleteRow = deleteRow;
	}

	public boolean isDeleteRow() {
		return this.mDeleteRow;
	}

	public int getSendRowCount() {
		return this.sendRow;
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
	 * Setting the Dataset id to its key lets getParamValue tell the default input dataset apart by
	 * comparing ids.
	 */
	public void addParamObject(String key, Object paramObject) {
		super.addParamObject(key, paramObject);
		if(paramObject instanceof Dataset) {
			((Dataset)paramObject).setId(key);
		}
	}

	public int getRowIndex() {
		return currRow;
	}
}
