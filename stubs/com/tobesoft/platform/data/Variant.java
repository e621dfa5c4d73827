// Stand-in for the UI server library's Variant, written from this tree's callers: one typed value
// (type codes as the tree uses them: 1 string, 2 int, 4 double, 8 date, 9 binary, 11 long) with the
// conversions the callers rely on. Dates as text are yyyyMMdd[HHmm[ss[SSS]]]; binary as text is Base64.
package com.tobesoft.platform.data;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

public class Variant {
    private final int type;
    private final Object value;

    public Variant(String v) { this(1, v); }
    public Variant(int v) { this(2, Integer.valueOf(v)); }
    public Variant(double v) { this(4, Double.valueOf(v)); }
    public Variant(Date v) { this(8, v); }
    public Variant(byte[] v) { this(9, v); }

    Variant(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    /** Wraps any Java value by its class (String, Integer, Long, other Number, Date, byte[]); others as text. */
    static Variant of(Object o) {
        if (o instanceof Variant) return (Variant) o;
        if (o == null || o instanceof String) return new Variant((String) o);
        if (o instanceof Integer || o instanceof Short || o instanceof Byte) return new Variant(((Number) o).intValue());
        if (o instanceof Long) return new Variant(11, o);
        if (o instanceof Number) return new Variant(((Number) o).doubleValue());
        if (o instanceof Date) return new Variant((Date) o);
        if (o instanceof byte[]) return new Variant((byte[]) o);
        return new Variant(o.toString());
    }

    /** Text from the wire for a column of the given type: binary is Base64, the rest as for setColumn. */
    static Variant parse(String text, int colType) {
        if (colType == 9 && text != null) return new Variant(Base64.getDecoder().decode(text.trim()));
        return new Variant(text).to(colType);
    }

    /** The value converted for a column of type colType; text that is no number stays text. */
    Variant to(int colType) {
        boolean blank = value == null || (value instanceof String && ((String) value).trim().isEmpty());
        if (type == colType) return this;
        switch (colType) {
            case 1: return new Variant(getString());
            case 2: { Integer i = getInteger(); return i != null || blank ? new Variant(2, i) : this; }
            case 4: { Double d = getDouble(); return d != null || blank ? new Variant(4, d) : this; }
            case 11: { Long l = getLong(); return l != null || blank ? new Variant(11, l) : this; }
            case 9: return new Variant(9, getBinary());
            default: return this;   // 8 keeps text as text (callers parse it themselves) and Dates as Dates
        }
    }

    public int getType() { return type; }
    public Object getObject() { return value; }
    public boolean isString() { return type == 1; }
    public boolean isInteger() { return type == 2; }
    public boolean isDouble() { return type == 4; }
    public boolean isDate() { return type == 8; }
    public boolean isBinary() { return type == 9; }

    public String getString() {
        if (value == null || value instanceof String) return (String) value;
        if (value instanceof Double) {
            double d = (Double) value;
            if (Double.isNaN(d) || Double.isInfinite(d)) return value.toString();
            return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) return new SimpleDateFormat("yyyyMMddHHmmss").format((Date) value);
        if (value instanceof byte[]) return Base64.getEncoder().encodeToString((byte[]) value);
        return value.toString();
    }

    public Integer getInteger() {
        if (value instanceof Integer) return (Integer) value;
        if (value instanceof Number) return ((Number) value).intValue();
        BigDecimal b = number();
        return b == null ? null : b.intValue();
    }

    Long getLong() {
        if (value instanceof Number && !(value instanceof Double)) return ((Number) value).longValue();
        if (value instanceof Double) return ((Double) value).longValue();
        BigDecimal b = number();
        return b == null ? null : b.longValue();
    }

    public Double getDouble() {
        if (value instanceof Number) return ((Number) value).doubleValue();
        BigDecimal b = number();
        return b == null ? null : b.doubleValue();
    }

    private BigDecimal number() {
        if (!(value instanceof String)) return null;
        try {
            return new BigDecimal(((String) value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Date getDate() {
        if (value instanceof Date) return (Date) value;
        if (!(value instanceof String)) return null;
        String s = ((String) value).trim();
        String[] patterns = {"yyyyMMdd", "yyyyMMddHHmm", "yyyyMMddHHmmss", "yyyyMMddHHmmssSSS"};
        for (String p : patterns) {
            if (p.length() != s.length()) continue;
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setLenient(false);
            try {
                return f.parse(s);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    public byte[] getBinary() {
        if (value == null || value instanceof byte[]) return (byte[]) value;
        return getString().getBytes(StandardCharsets.UTF_8);
    }
}
