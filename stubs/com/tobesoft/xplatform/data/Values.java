// Part of the stand-in for the library's data package, written from this tree's callers:
// the conversions between stored cell values and strings, numbers, dates and bytes.
package com.tobesoft.xplatform.data;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

final class Values {
	private Values() {}

	static String str(Object v) {
		if (v == null || v instanceof String) return (String) v;
		if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
		if (v instanceof byte[]) return Base64.getEncoder().encodeToString((byte[]) v);
		if (v instanceof Date)
			return new SimpleDateFormat(v instanceof java.sql.Date ? "yyyyMMdd" : "yyyyMMddHHmmss").format((Date) v);
		return v.toString();
	}

	static BigDecimal dec(Object v) {
		if (v instanceof BigDecimal) return (BigDecimal) v;
		if (v instanceof Number || v instanceof String) {
			try {
				return new BigDecimal(v.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

	static int toInt(Object v) {
		if (v instanceof Number) return ((Number) v).intValue();
		BigDecimal d = dec(v);
		return d == null ? 0 : d.intValue();
	}

	static double toDouble(Object v) {
		if (v instanceof Number) return ((Number) v).doubleValue();
		BigDecimal d = dec(v);
		return d == null ? 0 : d.doubleValue();
	}

	// Dates are read from "yyyyMMdd", "yyyyMMddHHmm", "yyyyMMddHHmmss" or "yyyyMMddHHmmssSSS"
	// (separators - : . / space and T are ignored); anything else gives null.
	static Date toDate(Object v) {
		if (v instanceof Date) return (Date) v;
		if (!(v instanceof String)) return null;
		String s = ((String) v).trim().replaceAll("[-:./ T]", "");
		String pattern;
		switch (s.length()) {
			case 8: pattern = "yyyyMMdd"; break;
			case 12: pattern = "yyyyMMddHHmm"; break;
			case 14: pattern = "yyyyMMddHHmmss"; break;
			case 17: pattern = "yyyyMMddHHmmssSSS"; break;
			default: return null;
		}
		if (!s.matches("\\d+")) return null;
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		try {
			return f.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	static byte[] toBytes(Object v) {
		if (v == null || v instanceof byte[]) return (byte[]) v;
		return str(v).getBytes(StandardCharsets.UTF_8);
	}

	// A cell's text as read from the wire, typed by its column's code; text that does not
	// parse stays a string.
	static Object fromText(int type, String text) {
		try {
			switch (type) {
				case 3: return Integer.valueOf(text.trim());
				case 5: return Long.valueOf(text.trim());
				case 8: return new BigDecimal(text.trim());
				case 12: return Base64.getMimeDecoder().decode(text);
				default: return text;
			}
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	// Column type for a value written into a column that did not exist yet.
	static int typeOf(Object v) {
		if (v instanceof Integer || v instanceof Short) return 3;
		if (v instanceof Long) return 5;
		if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) return 8;
		if (v instanceof Date) return 9;
		if (v instanceof byte[]) return 12;
		return 2;
	}
}
