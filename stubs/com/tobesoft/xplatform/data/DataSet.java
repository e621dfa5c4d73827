// Stand-in, written from this tree's callers, for the library class of the same name.
// Typed columns, live rows with a row type (0 normal, 1 inserted, 2 updated), the original
// values of updated rows, and removed rows kept in a list of their own. Cells keep what was
// set; the typed getters convert. A missing column or row reads as null (0 for numbers), and
// set on a missing column adds it, typed from the value.
package com.tobesoft.xplatform.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DataSet {
	static final class Row {
		final int type;
		Object[] val = new Object[0];
		Object[] org;

		Row(int type) { this.type = type; }

		Object get(int col) { return col >= 0 && col < val.length ? val[col] : null; }
		Object org(int col) { return org != null && col >= 0 && col < org.length ? org[col] : null; }

		void set(int col, Object v) {
			if (col >= val.length) val = Arrays.copyOf(val, col + 1);
			val[col] = v;
		}

		void setOrg(int col, Object v) {
			if (org == null) org = new Object[0];
			if (col >= org.length) org = Arrays.copyOf(org, col + 1);
			org[col] = v;
		}
	}

	private String name;
	private String charset;
	private boolean changeStructureWithData = true;
	final List<ColumnHeader> cols = new ArrayList<>();
	final List<Row> rows = new ArrayList<>();
	final List<Row> removed = new ArrayList<>();

	public DataSet() {}
	public DataSet(String name) { this.name = name; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCharset() { return charset; }
	public void setCharset(String charset) { this.charset = charset; }
	public void setChangeStructureWithData(boolean b) { changeStructureWithData = b; }

	public int getColumnCount() { return cols.size(); }
	public ColumnHeader getColumn(int col) { return cols.get(col); }
	public ColumnHeader getColumn(String col) {
		int i = index(col);
		return i < 0 ? null : cols.get(i);
	}

	// A column id that already exists is left as it is.
	public void addColumn(String col, int type, int size) {
		if (index(col) < 0) cols.add(new ColumnHeader(col, type, size));
	}

	int index(String col) {
		for (int i = 0; i < cols.size(); i++)
			if (cols.get(i).getName().equals(col)) return i;
		return -1;
	}

	public int getRowCount() { return rows.size(); }
	public int getRemovedRowCount() { return removed.size(); }

	// Rows made here are normal rows (type 0).
	public int newRow() {
		rows.add(new Row(0));
		return rows.size() - 1;
	}

	public int getRowType(int row) { return rows.get(row).type; }

	private static Object cell(List<Row> list, int row, int col) {
		return row >= 0 && row < list.size() ? list.get(row).get(col) : null;
	}

	public Object getObject(int row, int col) { return cell(rows, row, col); }
	public String getString(int row, int col) { return Values.str(cell(rows, row, col)); }
	public int getInt(int row, int col) { return Values.toInt(cell(rows, row, col)); }

	public String getString(int row, String col) { return Values.str(cell(rows, row, index(col))); }
	public int getInt(int row, String col) { return Values.toInt(cell(rows, row, index(col))); }
	public double getDouble(int row, String col) { return Values.toDouble(cell(rows, row, index(col))); }
	public BigDecimal getBigDecimal(int row, String col) { return Values.dec(cell(rows, row, index(col))); }
	public Date getDateTime(int row, String col) { return Values.toDate(cell(rows, row, index(col))); }
	public byte[] getBlob(int row, String col) { return Values.toBytes(cell(rows, row, index(col))); }

	public String getRemovedStringData(int row, String col) { return Values.str(cell(removed, row, index(col))); }
	public int getRemovedIntData(int row, String col) { return Values.toInt(cell(removed, row, index(col))); }
	public BigDecimal getRemovedBigDecimalData(int row, String col) { return Values.dec(cell(removed, row, index(col))); }
	public Date getRemovedDateTimeData(int row, String col) { return Values.toDate(cell(removed, row, index(col))); }
	public byte[] getRemovedBlobData(int row, String col) { return Values.toBytes(cell(removed, row, index(col))); }

	// A column index out of range is ignored.
	public void set(int row, int col, Object value) {
		Row r = rows.get(row);
		if (col >= 0 && col < cols.size()) r.set(col, value);
	}
	public void set(int row, int col, String value) { set(row, col, (Object) value); }
	public void set(int row, int col, int value) { set(row, col, (Object) value); }

	public void set(int row, String col, Object value) {
		Row r = rows.get(row);
		int i = index(col);
		if (i < 0) {
			cols.add(new ColumnHeader(col, Values.typeOf(value), 255));
			i = cols.size() - 1;
		}
		r.set(i, value);
	}
	public void set(int row, String col, String value) { set(row, col, (Object) value); }
	public void set(int row, String col, int value) { set(row, col, (Object) value); }
	public void set(int row, String col, long value) { set(row, col, (Object) value); }
	public void set(int row, String col, byte[] value) { set(row, col, (Object) value); }
}
