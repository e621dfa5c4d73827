/*
 * Reads typed cell values from an XPLATFORM DataSet and substitutes a caller default when the cell
 * is absent or blank. Each type has a four-argument core method. The shorter overloads fill in row
 * 0 and a default of null or zero, then delegate to that core method. The primitive int and double
 * variants unbox the wrapper results of getInteger and getDouble. getCheckValue builds on
 * getString to turn a flag cell into one of two caller-supplied strings.
 */
package tit.service.xplatform;

import com.tobesoft.xplatform.data.DataSet;

import java.util.Date;

public class DatasetUtility {

	public static String getString(DataSet ds, int row, String column, String def) {
		String temp = ds.getString(row, column);
		if (temp == null)
			return def;
		else
			return temp;
	}
	public static String getString(DataSet ds, int row, String column) {
		return getString(ds, row, column, null);
	}
	public static String getString(DataSet ds, String column) {
		return getString(ds, 0, column, null);
	}
	public static String getString(DataSet ds, String column, String def) {
		return getString(ds, 0, column, def);
	}
	
	/**
	 * Reads the cell as text first, so a missing cell and an empty one both give the default. Only
	 * non-empty text reaches ds.getInt. For example, an empty cell with def 5 yields 5.
	 */
	public static Integer getInteger(DataSet ds, int row, String column, int def) {
		String temp = ds.getString(row, column);
		if (temp == null || temp.length() == 0)
			return new Integer(def);
		int nInt = ds.getInt(row, column);
		return new Integer(nInt);
	}
	public static Integer getInteger(DataSet ds, int row, String column) {
		return getInteger(ds, row, column, 0);
	}
	public static Integer getInteger(DataSet ds, String column) {
		return getInteger(ds, 0, column, 0);
	}
	public static Integer getInteger(DataSet ds, String column, int def) {
		return getInteger(ds, 0, column, def);
	}

	/**
	 * Uses the same text-first check as getInteger, so an empty cell yields def rather than going
	 * through the DataSet's own double conversion.
	 */
	public static Double getDouble(DataSet ds, int row, String column, double def) {
		String temp = ds.getString(row, column);
		if (temp == null || temp.length() == 0)
			return new Double(def);
		double dbl = ds.getDouble(row, column);
		return new Double(dbl);
	}
	public static Double getDouble(DataSet ds, int row, String column) {
		return getDouble(ds, row, column, 0);
	}
	public static Double getDouble(DataSet ds, String column) {
		return getDouble(ds, 0, column, 0);
	}
	public static Double getDouble(DataSet ds, String column, double def) {
		return getDouble(ds, 0, column, def);
	}
	
	/**
	 * Unboxes the Integer from getInteger. That method always returns a new Integer, so the
	 * unboxing here cannot meet null.
	 */
	public static int getInt(DataSet ds, int row, String column, int def) {
		return getInteger(ds, row, column, def);
	}
	public static int getInt(DataSet ds, int row, String column) {
		return getInt(ds, row, column, 0);
	}
	public static int getInt(DataSet ds, String column) {
		return getInt(ds, 0, column, 0);
	}
	public static int getInt(DataSet ds, String column, int def) {
		return getInt(ds, 0, column, def);
	}
	
	public static double getDbl(DataSet ds, int row, String column, double def) {
		return getDouble(ds, row, column, def);
	}
	public static double getDbl(DataSet ds, int row, String column) {
		return getDbl(ds, row, column, 0);
	}
	public static double getDbl(DataSet ds, String column) {
		return getDbl(ds, 0, column, 0);
	}
	public static double getDbl(DataSet ds, String column, double def) {
		return getDbl(ds, 0, column, def);
	}
	
	/**
	 * Unlike the numeric readers, only a null from getDateTime triggers the default. There is no
	 * blank-text check.
	 */
	public static Date getDate(DataSet ds, int row, String column, Date def) {
		Date date = ds.getDateTime(row, column);
		if (date == null) date = def;
		return date;
	}
	public static Date getDate(DataSet ds, int row, String column) {
		return getDate(ds, row, column, null);
	}
	public static Date getDate(DataSet ds, String column) {
		return getDate(ds, 0, column, null);
	}
	public static Date getDate(DataSet ds, String column, Date def) {
		return getDate(ds, 0, column, def);
	}

	/**
	 * A null or missing cell reads as "0" and so falls to vals[1]. "1" must match exactly, while
	 * "yes", "y" and "true" match in any case. For example, "Y" with null vals returns "Y", and
	 * "no" returns "N". vals needs at least two entries.
	 */
	public static String getCheckValue(DataSet ds, int row, String column, String[] vals){
		if(vals == null) {
			vals = new String[] {"Y","N"};
		}
		String value = DatasetUtility.getString(ds, row, column, "0");
		if(value.equals("1") || value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true")) {
			return vals[0];
		} else {
			return vals[1];
		}
	}
}
