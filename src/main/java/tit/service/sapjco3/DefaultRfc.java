/*
 * Wraps one JCo function and its destination so callers can fill it from Dataset values, run it,
 * and read results back as Datasets or as CSV text. Inputs go through setImportValue,
 * setImportParameterFromDataset and setJcoTableFromDataset, which convert Variants in setJcoValue.
 * Then execute calls the function on the destination. Outputs go through getMiData into Datasets
 * or, once setCsvStream has supplied a stream, into that stream, and the Dataset getters then
 * return null. An optional ValueHelper may rewrite each value in both directions, and mCsvCount,
 * shared by both write methods, makes the CSV header appear once per instance.
 */
package tit.service.sapjco3;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.Variant;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;

import tit.service.sqlmap.SqlUtility;

/**
 * Default implement for SAP Rfc Wrapper
 */
public class DefaultRfc implements Rfc {
	private JCoFunction mFunction = null;
	private JCoDestination mClient = null;
	private ValueHelper mHelper = null;
	private OutputStream mOutStream = null;
	private String mEncoding = null;
	/**
	 * Number of dataset sections written to the CSV stream so far; while it is zero, the next
	 * section is preceded by the "CSV:<encoding>" line.
	 */
	private int mCsvCount = 0;
	/**
	 * Row separator for CSV output, taken from the platform running this code.
	 */
	private final String line = System.getProperty("line.separator");
	

	public DefaultRfc(JCoFunction function, JCoDestination client) {
		mFunction = function;

		mClient = client;
	}

	/**
	 * Fails before any remote call when no destination was given; a JCoException from the call is
	 * wrapped so callers handle one checked type.
	 */
	public void execute() throws RfcException {
		if (mClient == null) {
			throw new RfcException("SAP Connection is null.");
		}
		try {
			mFunction.execute(mClient);
		} catch (JCoException e) {
			throw new RfcException(e);
		}
	}

	/**
	 * get SAP Function Export Parameter list.
	 * 
	 * @return JCoParameterList
	 */
	public JCoParameterList getExportParameterList() {
		return mFunction.getExportParameterList();
	}

	/**
	 * get SAP Function Import Parameter list.
	 * 
	 * @return JCoParameterList
	 */
	public JCoParameterList getImportParameterList() {
		return mFunction.getImportParameterList();
	}

	/**
	 * get SAP Function Table Parameter list.
	 * 
	 * @return JCoParameterList
	 */
	public JCoParameterList getTableParameterList() {
		return mFunction.getTableParameterList();
	}

	/**
	 * get dataset data from SAP Function Table parameter list.
	 * 
	 * @param name
	 *            The Table name
	 * @return dataset data
	 */
	public Dataset getDatasetFromJcoTable(String name) {
		// getTable yields null for an unknown name; the CSV writer then writes nothing, and
		// getDatasetFromJcoTable(JCoTable) returns an empty Dataset.
		JCoTable tab = getTable(name);
		// In CSV mode the table is streamed and null is returned, so callers that set a stream
		// must not use the result.
		if(mOutStream != null) {
			writeDatasetFromJcoTable(name, tab);
			return null;
		}else {
			return getDatasetFromJcoTable(tab);
		}
	}

	public Dataset getDatasetFromExportParameter() {
		// The name only labels the CSV section; the returned Dataset carries no name from here.
		return getDatasetFromExportParameter("ds_param");
	}

	/**
	 * get dataset data from SAP Function Export parameter list.
	 * 
	 * @return dataset data
	 */
	public Dataset getDatasetFromExportParameter(String dsName) {
		if(mOutStream != null) {
			writeDatasetFromExportParameter(dsName);
			return null;
		}else {
			// Two passes over the export list: the first adds columns, flattening each structure
			// so its members become top-level columns, and the second fills a single row.
			Dataset ds = new Dataset();
			JCoParameterList jpl = getExportParameterList();
			// With no export list, the result has no columns and no rows.
			if (jpl == null)
				return ds;
			JCoField field = null;
			int type = -1;
			int len = -1;
			int ord = 0;
			JCoFieldIterator iter = jpl.getFieldIterator();
			while (iter.hasNextField()) {
				field = iter.nextField();
				if (field.getType() == JCoMetaData.TYPE_STRUCTURE) {
					JCoStructure st = field.getStructure();
					JCoField currentField = null;
					JCoFieldIterator iter2 = st.getFieldIterator();
					while (iter2.hasNextField()) {
						currentField = iter2.nextField();
						type = getMiTypeForJco(currentField.getType());
						// Members mapped to -1 (nested structures or tables) get no column.
						if (type == -1)
							continue;
						len = getDataLength((short) type, currentField);
						ds.addColumn(currentField.getName(), type, len);
					}
				} else {
					type = getMiTypeForJco(field.getType());
					if (type == -1)
						continue;
					len = getDataLength((short) type, field);
					ds.addColumn(field.getName(), type, len);
				}
			}
	
			field = null;
			Variant value = null;
	
			// Every export value goes into row 0, so past this point the Dataset has exactly one
			// row; the iterator is reset below so the value pass starts again at the first field.
			ds.appendRow();
			// insert data
			iter.reset();
			while (iter.hasNextField()) {
				field = iter.nextField();
				if (field.getType() == JCoMetaData.TYPE_STRUCTURE) {
					JCoStructure st = field.getStructure();
					JCoField currentField = null;
					JCoFieldIterator iter2 = st.getFieldIterator();
					while (iter2.hasNextField()) {
						currentField = iter2.nextField();
						Object typeValue = currentField.getValue();
						if (mHelper != null) {
							typeValue = mHelper.getDSValue(currentField.getName(), typeValue,
									currentField.getType());
						}
						// getMiData yields null only for structure or table values, so these are
						// skipped, matching the columns left out in the first pass.
						value = getMiData(typeValue, currentField.getType());
						if (value != null) {
							ds.setColumn(0, currentField.getName(), value);
						}
					}
				} else {
					Object typeValue = field.getValue();
					if (mHelper != null) {
						typeValue = mHelper.getDSValue(field.getName(), typeValue,
								field.getType());
					}
					value = getMiData(typeValue, field.getType());
					if (value != null) {
						ds.setColumn(0, field.getName(), value);
					}
				}
	
			}
			return ds;
		}
	}

	protected void writeDatasetFromExportParameter(String dsName) {
		if(mOutStream == null) {
			return;
		}
		
		JCoParameterList jpl = getExportParameterList();
		if (jpl == null) {
			return;
		}
		
		// Builds one CSV section: the optional "CSV:<encoding>" line, "dataset:<name>", a column
		// line of name:TYPE(length) entries, and one value line. For example, an INT field QTY of
		// length 10 followed by a structure member AMT of type BCD gives
		// "QTY:INT(10),AMT:DECIMAL(255)".
		StringBuffer sb = new StringBuffer();
		if (mCsvCount <= 0) {
			sb.append("CSV:").append(mEncoding).append(line);
		}
		sb.append("dataset:").append(dsName).append(line);
		mCsvCount++;
		
		JCoField field = null;
		JCoField currentField = null;
		String typeStr = null;
		JCoFieldIterator iter2 = null;
		int ord = 1;

		JCoFieldIterator iter = jpl.getFieldIterator();
		while (iter.hasNextField()) {
			field = iter.nextField();
			if (field.getType() == JCoMetaData.TYPE_STRUCTURE) {
				JCoStructure st = field.getStructure();
				iter2 = st.getFieldIterator();
				while (iter2.hasNextField()) {
					currentField = iter2.nextField();

					typeStr = getMiTypeStr(currentField.getType());
					if (typeStr == null)
						continue;

					// ord starts at 1, so a comma goes before every entry except the first one
					// written.
					if (ord != 1) {
						sb.append(",");
					}
					sb.append(currentField.getName())
							.append(":")
							.append(typeStr)
							.append("(")
							.append(getDataLength(typeStr,
									currentField)).append(")");

					ord++;

				}
			} else {
				typeStr = getMiTypeStr(field.getType());
				if (typeStr != null) {
					if (ord != 1) {
						sb.append(",");
					}
					// Top-level fields take their length straight from getLength, while structure
					// members go through getDataLength, which gives 255 for decimals.
					sb.append(field.getName()).append(":").append(typeStr)
							.append("(").append(field.getLength())
							.append(")");
					ord++;
				}
			}
		}

		// insert data
		int valueOrd = 0;
		field = null;
		iter2 = null;
		// Resetting lets the value pass walk the fields in the same order as the column line, so
		// each value lands under its column.
		iter.reset();
		sb.append(line);

		while (iter.hasNextField()) {
			field = iter.nextField();
			if (field.getType() == JCoMetaData.TYPE_STRUCTURE) {
				JCoStructure st = field.getStructure();
				currentField = null;
				iter2 = st.getFieldIterator();
				while (iter2.hasNextField()) {
					currentField = iter2.nextField();
					

					Object typeValue = currentField.getValue();
					if (mHelper != null) {
						typeValue = mHelper.getDSValue(currentField.getName(),
								typeValue, currentField.getType());
					}

					if (valueOrd != 0) {
						sb.append(",");
					}

					sb.append(getMiDataForCsv(typeValue,
									currentField.getType()));

					valueOrd++;

				}
			} else {
				// Top-level table fields were left out of the column line, so they are skipped
				// here as well.
				if (getMiTypeStr(field.getType()) == null)
					continue;
				Object typeValue = field.getValue();
				if (mHelper != null) {
					typeValue = mHelper.getDSValue(field.getName(), typeValue,
							field.getType());
				}

				if (valueOrd != 0) {
					sb.append(",");
				}

				sb.append(getMiDataForCsv(typeValue, field.getType()));

				valueOrd++;
			}

		}
		sb.append(line);
		try {
			writeCsvData(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * get SAP Function Excpetion
	 * 
	 * @param name
	 *            The Exception name
	 * @return AbapException
	 */
	public AbapException getException(String name) {
		return mFunction.getException(name);
	}

	/**
	 * get SAP Function Exception list
	 * 
	 * @return AbapException[]
	 */
	public AbapException[] getExceptionList() {
		return mFunction.getExceptionList();
	}

	/**
	 * get SAP Function Export parameter value
	 * 
	 * @param name
	 *            The Export parameter name
	 * @return object
	 */
	public Object getExportValue(String name) {
		JCoParameterList jpl = getExportParameterList();
		if (jpl == null)
			return null;
		Object obj = jpl.getValue(name);
		if (mHelper != null) {
			// No field metadata is at hand here, so the helper is passed -1 as the type.
			obj = mHelper.getDSValue(name, obj, -1);
		}
		return obj;
	}

	/**
	 * get SAP Function Table parameter
	 * 
	 * @param name
	 *            The Table parameter name
	 * @return JCoTable, or null if not found
	 */
	public JCoTable getTable(String name) {
		JCoParameterList jpl = getTableParameterList();
		if (jpl == null)
			return null;
		JCoTable table = null;

		try {
			// A lookup that JCo rejects with JCoRuntimeException is reported as null, as is a
			// function without a table list.
			table = jpl.getTable(name);
		} catch (JCoRuntimeException e) {
			return null;
		}
		return table;
	}

	/**
	 * set SAP Function Import parameter list from dataset data
	 * 
	 * @param ds
	 *            The dataset data
	 */
	public void setImportParameterFromDataset(Dataset ds) {
		// Only row 0 of the dataset is read; a null or empty dataset leaves the imports untouched.
		if (ds == null || ds.getRowCount() < 1)
			return;

		JCoParameterList jpl = getImportParameterList();
		if (jpl == null)
			return;

		JCoField field = null;
		Variant data = null;
		JCoFieldIterator iter = jpl.getFieldIterator();
		while (iter.hasNextField()) {
			field = iter.nextField();
			if (field.getType() == JCoMetaData.TYPE_STRUCTURE) {
				JCoStructure st = field.getStructure();
				JCoField currentField = null;
				JCoFieldIterator iter2 = st.getFieldIterator();
				while (iter2.hasNextField()) {
					currentField = iter2.nextField();
					// Structure members are matched by their own names against row 0, the same
					// flattening the export side uses; a null column value leaves the member as it
					// is.
					data = ds.getColumn(0, currentField.getName());
					if (data == null) {
						continue;
					}
					setJcoValue(currentField, data);
				}
			} else {
				data = ds.getColumn(0, field.getName());
				if (data == null)
					continue;
				setJcoValue(field, data);
			}
		}
	}

	/**
	 * set SAP Function Import parameter value
	 * 
	 * @param name
	 *            The Import parameter name
	 * @param value
	 *            The value object
	 */
	public void setImportValue(String name, Object value) {
		JCoParameterList jpl = getImportParameterList();
		if (jpl == null)
			return;
		if (mHelper != null) {
			// As in getExportValue, the helper gets -1 because no field type is known here.
			value = mHelper.getJCoValue(name, value, -1);
		}
		
		jpl.setValue(name, value);
		
	}

	/**
	 * set SAP Function Table parameter value from dataset data
	 * 
	 * @param ds
	 *            The dataset data
	 * @param name
	 *            The Table parameter name
	 */
	public void setJcoTableFromDataset(Dataset ds, String name) {
		JCoTable tab = getTable(name);
		if (tab == null)
			return;
		// A missing table or an empty dataset both return without changing anything.
		if (ds == null || ds.getRowCount() < 1)
			return;

		JCoField field = null;
		JCoFieldIterator iter = tab.getFieldIterator();
		// Each dataset row becomes a new table row after any existing rows; appendRow also moves
		// the table cursor to that row, so the setValue calls below fill it.
		for (int i = 0; i < ds.getRowCount(); i++) {
			tab.appendRow();
			// Reset so that every row visits all of the table's fields.
			iter.reset();
			while (iter.hasNextField()) {
				field = iter.nextField();
				// Fields with no matching dataset column keep their default value.
				if (ds.getColumnIndex(field.getName()) == -1)
					continue;
				setJcoValue(field, ds.getColumn(i, field.getName()));
			}
		}
	}

	/**
	 * Picks the Variant constructor by the value's Java class: Double, Date, Integer and byte[]
	 * keep their kind, BigDecimal becomes its string form, and anything else becomes toString(). A
	 * null value still yields a Variant holding a null string, so the column is set rather than
	 * skipped; structures and tables yield null, which callers treat as skip.
	 */
	protected static Variant getMiData(Object jcoValue, int type) {
		Variant value = null;

		if ((jcoValue instanceof JCoStructure)
				|| (jcoValue instanceof JCoTable)) {

		} else {
			if (jcoValue == null) {
				value = new Variant((String) null);
			} else {

				if (jcoValue instanceof Double) {
					value = new Variant(((Double) jcoValue).doubleValue());
				} else if (jcoValue instanceof Date) {
					value = new Variant((Date) jcoValue);
				} else if (jcoValue instanceof Integer) {
					value = new Variant(((Integer) jcoValue).intValue());
				} else if (jcoValue instanceof BigDecimal) {
					value = new Variant(((BigDecimal) jcoValue).toString());
				}else if (jcoValue instanceof byte[]) {
					value = new Variant((byte[])jcoValue);
				} else {// String
					value = new Variant(jcoValue.toString());
				}
			}
		}
		return value;
	}

	/**
	 * Does the same class dispatch as getMiData but produces CSV cell text: structures, tables,
	 * null and byte[] all become null before SqlUtility.replaceStringForCsv prepares the cell, and
	 * dates use Date.toString().
	 */
	protected static String getMiDataForCsv(Object jcoValue, int type) {
		String value = null;

		if(jcoValue instanceof JCoStructure || jcoValue instanceof JCoTable) {
			value = null;
		}else if (jcoValue == null) {
			value = null;
		} else if (jcoValue instanceof Double) {
			value = String.valueOf(((Double) jcoValue).doubleValue());
		} else if (jcoValue instanceof Date) {
			value = ((Date) jcoValue).toString();
		} else if (jcoValue instanceof Integer) {
			value = String.valueOf(((Integer) jcoValue).intValue());
		} else if (jcoValue instanceof BigDecimal) {
			value = ((BigDecimal) jcoValue).toString();
		} else if (jcoValue instanceof byte[]) {
			value = null;
		} else {// String
			value = (String) jcoValue;
		}
		
		return SqlUtility.replaceStringForCsv(value);
	}

	/**
	 * map a JCo field type to a dataset column type code
	 * (1 = string, 2 = integer, 4 = decimal, 9 = blob, -1 = not mappable).
	 */
	protected static short getMiTypeForJco(int type) {
		// -1 tells callers to drop the field entirely.
		if (type == JCoMetaData.TYPE_STRUCTURE || type == JCoMetaData.TYPE_TABLE) {
			return -1;
		}
		if (type == JCoMetaData.TYPE_INT || type == JCoMetaData.TYPE_INT1
				|| type == JCoMetaData.TYPE_INT2) {
			return 2;
		} else if (type == JCoMetaData.TYPE_FLOAT || type == JCoMetaData.TYPE_BCD
				|| type == JCoMetaData.TYPE_DECF16 || type == JCoMetaData.TYPE_DECF34) {
			return 4;
		} else if (type == JCoMetaData.TYPE_DATE || type == JCoMetaData.TYPE_TIME) {
			return 1;	
		}
		else if (type == JCoMetaData.TYPE_STRING) {
			return 1;
		} else if (type == JCoMetaData.TYPE_BYTE || type == JCoMetaData.TYPE_XSTRING) {
			return 9;
		} else {
			return 1;
		}
	}
	
	/**
	 * Gives the same mapping as getMiTypeForJco as CSV type names, so the two must change together
	 * for Dataset and CSV columns to agree; forceString overrides every type with "STRING".
	 */
	protected static String getMiTypeStr(int type, boolean forceString) {
		
		if(forceString)
			return "STRING";
		if (type == JCoMetaData.TYPE_STRUCTURE || type == JCoMetaData.TYPE_TABLE) {
			return null;
		}
		if (type == JCoMetaData.TYPE_INT || type == JCoMetaData.TYPE_INT1
				|| type == JCoMetaData.TYPE_INT2) {
			return "INT";
		} else if (type == JCoMetaData.TYPE_FLOAT || type == JCoMetaData.TYPE_BCD
				|| type == JCoMetaData.TYPE_DECF16 || type == JCoMetaData.TYPE_DECF34) {
			return "DECIMAL";
		} else if (type == JCoMetaData.TYPE_DATE || type == JCoMetaData.TYPE_TIME) {
			return "STRING";		
		} else if (type == JCoMetaData.TYPE_STRING) {
			return "STRING";
		} else if (type == JCoMetaData.TYPE_BYTE || type == JCoMetaData.TYPE_XSTRING) {
			return "BLOB";
		} else {
			return "STRING";
		}
	}

	protected static String getMiTypeStr(int type) {
		return getMiTypeStr(type, false);
	}

	/**
	 * Stores one Variant in a JCo field, choosing the Variant getter by the field's JCo type; when
	 * a ValueHelper is set, the helper's result is what gets stored.
	 */
	private void setJcoValue(JCoField field, Variant data) {
		int type = field.getType();

		// A NullPointerException anywhere below is swallowed, so this field is skipped and the
		// caller goes on with the next one.
		try {
			if (type == JCoMetaData.TYPE_INT || type == JCoMetaData.TYPE_INT1
					|| type == JCoMetaData.TYPE_INT2) {

				Integer i = data.getInteger();
				if (mHelper != null) {
					Object o = mHelper.getJCoValue(field.getName(), i, data.getType());
					
					// For integer fields a null from the helper stores 0 rather than null.
					if(o == null) {
						field.setValue(0);
					}else {
						field.setValue(o);
					}
					
				} else {
					// Without a helper, a missing integer is stored as 0.
					if(i == null) {
						i = new Integer(0);
					}
					field.setValue(i.intValue());					
				}
			} else if (type == JCoMetaData.TYPE_FLOAT) {
				Double d = data.getDouble();
				// Float fields follow the integer rules: a missing value becomes 0.0, and a null
				// helper result becomes 0.
				if(mHelper == null) {
					if(d == null) {
						d = new Double(0.0D);
					}
					field.setValue(d.doubleValue());					
				} else {
					Object o = mHelper.getJCoValue(field.getName(), d,data.getType());
					if (o == null) {
						field.setValue(0);
					} else {
						field.setValue(o);
					}
				}
			} else if (type == JCoMetaData.TYPE_BCD) {
				// BCD fields are given the Variant's string form, not a number.
				if (mHelper != null) {
					field.setValue(mHelper.getJCoValue(field.getName(), data.getString(),
						data.getType()));
				}else {
					field.setValue(data.getString());
				}
			} else if (type == JCoMetaData.TYPE_DATE || type == JCoMetaData.TYPE_TIME) {
				if (mHelper != null) {
					field.setValue(mHelper.getJCoValue(field.getName(), data.getString(),
						data.getType()));
				}else {
					field.setValue(data.getString());
				}
				
			} else if (type == JCoMetaData.TYPE_STRING) {
				if (mHelper != null) {
					field.setValue(mHelper.getJCoValue(field.getName(), data.getString(),
							data.getType()));
				}else {
					field.setValue(data.getString());
				}
			} else if (type == JCoMetaData.TYPE_BYTE || type == JCoMetaData.TYPE_XSTRING) {
				if (mHelper != null) {
					field.setValue(mHelper.getJCoValue(field.getName(), data.getBinary(),
							data.getType()));
				}else {
					field.setValue(data.getBinary());
				}
			} else {
				if (mHelper != null) {
					field.setValue(mHelper.getJCoValue(field.getName(), data.getString(),
							data.getType()));
				}else {
					field.setValue(data.getString());
				}
			}
		} catch (NullPointerException e) {
			//ignore
		}
	}

	/**
	 * Decimal columns (code 4) get length 255 instead of the field's own length; this must stay in
	 * step with the String overload below.
	 */
	private static int getDataLength(short type, JCoField field) {
		// decimal columns get a fixed length
		if (type == 4)
			return 255;
		return field.getLength();
	}
	
	private static int getDataLength(String type, JCoField field) {
		if (type != null && type.equals("DECIMAL")) {
			return 255;
		}
		return field.getLength();
	}

	/**
	 * Columns come from the table metadata first, so an empty table still returns a Dataset with
	 * its columns and no rows.
	 */
	protected Dataset getDatasetFromJcoTable(JCoTable tab) {
		Dataset ds = new Dataset();
		if (tab == null)
			return ds;
		JCoField field = null;
		int type = -1;
		int len = -1;
		int ord = 0;
		JCoFieldIterator iter = tab.getFieldIterator();
		while (iter.hasNextField()) {
			field = iter.nextField();
			type = getMiTypeForJco(field.getType());
			if (type == -1)
				continue;
			len = getDataLength((short) type, field);
			ds.addColumn(field.getName(), type, len);
		}
		int records = tab.getNumRows();
		if (records < 1)
			return ds;
		field = null;
		Object jcoValue = null;
		Variant value = null;
		int iRow = -1;
		// The do/while reads from the table's first row before calling nextRow(); records >= 1
		// ensures at least one row exists.
		tab.firstRow();
		do {
			// appendRow returns the new row's index, e.g. 0, 1 and 2 for a three-row table, which
			// addresses setColumn below.
			iRow = ds.appendRow();
			iter.reset();
			while (iter.hasNextField()) {
				field = iter.nextField();

				// getValue reads from the table's current row, which the do/while moves with
				// nextRow().
				jcoValue = tab.getValue(field.getName());
				if (mHelper != null) {
					jcoValue = mHelper.getDSValue(field.getName(), jcoValue,
							field.getType());
				}
				value = getMiData(jcoValue, field.getType());
				if (value != null)
					ds.setColumn(iRow, field.getName(), value);
			}

		} while (tab.nextRow());

		return ds;
	}
	
	/**
	 * Writes the table as a CSV section: the header and column lines are written at once, then the
	 * data rows in batches.
	 */
	protected void writeDatasetFromJcoTable(String tableName, JCoTable tab) {
		if(mOutStream == null || tab == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		if (mCsvCount <= 0) {
			sb.append("CSV:").append(mEncoding).append(line);
		}
		sb.append("dataset:").append(tableName).append(line);
		mCsvCount++;
		
		JCoField field = null;
		JCoFieldIterator iter = null;
		int ord = 1;
		
		String typeStr = null;
		iter = tab.getFieldIterator();
		
		while (iter.hasNextField()) {
			field = iter.nextField();
			typeStr = getMiTypeStr(field.getType());
			if (typeStr == null)
				continue;
			if (ord != 1) {
				sb.append(",");
			}
			sb.append(field.getName())
					.append(":")
					.append(typeStr)
					.append("(")
					.append(getDataLength(typeStr,
							field)).append(")");
			ord++;
		}
		
		sb.append(line);
		
		// The column line is written even when the table has no rows, so an empty table still
		// gives a section with its columns.
		writeCsvData(sb.toString());
		
		int records = tab.getNumRows();
		if (records < 1)
			return;
		
		field = null;
		Object jcoValue = null;
		sb.setLength(0);
		// This local counts buffered rows and hides the separator field, hence this.line below.
		int line = 0;
		tab.firstRow();
		do {
			ord = 0;
			// Each row ends with the separator, as the column line does.
			
			iter.reset();
			while (iter.hasNextField()) {
				field = iter.nextField();

				jcoValue = tab.getValue(field.getName());
				if (mHelper != null) {
					jcoValue = mHelper.getDSValue(field.getName(), jcoValue,
							field.getType());
				}
				if (ord != 0) {
					sb.append(",");
				}
				sb.append(getMiDataForCsv(jcoValue, field.getType()));
				ord++;
				
			}
			sb.append(this.line);
			line++;
			// flush every 1000 rows
			if(line == 1000) {
				writeCsvData(sb.toString());
				line = 0;
				sb.setLength(0);
			}
			

		} while (tab.nextRow());
		// Writes the remainder; for example 2500 rows go out as 1000, 1000 and then these 500.
		if(sb.length() > 0) {
			writeCsvData(sb.toString());
		}
	}

	/**
	 * set Value Helper
	 */
	public void setValueHelper(ValueHelper helper) {
		// The helper applies to every later conversion in both directions; passing null turns it
		// off.
		mHelper = helper;
	}

	/**
	 * From now on every Dataset getter writes CSV to this stream and returns null; this class
	 * writes to and flushes the stream but never closes it.
	 */
	public void setCsvStream(OutputStream stream, String encoding) {
		mOutStream = stream;
		mEncoding = encoding;
	}

	/**
	 * Each chunk is flushed at once, and any exception is printed and dropped, so a failed write
	 * never reaches the caller.
	 */
	private void writeCsvData(String data) {
		try {
			
			if (mOutStream != null) {
				// Converts to mEncoding whenever it is set. Otherwise, and for an unknown encoding
				// name, the platform default is used.
				if(mEncoding != null) {
					try {
						mOutStream.write(data.getBytes(mEncoding));
					} catch (UnsupportedEncodingException e) {
						mOutStream.write(data.getBytes());
					}
				}else {
					mOutStream.write(data.getBytes());
				}
				mOutStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
