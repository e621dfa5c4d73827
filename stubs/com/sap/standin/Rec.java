/*
 * Stand-in, written from this tree's callers, for the remote-function connector library of packages com.sap.mw.jco and
 * com.sap.conn.jco; shared by both. A parameter list, structure or table is a record of typed fields holding rows and a
 * cursor (a parameter list or structure has exactly one row; a table starts empty). Fields convert what they are given
 * to their type as the real library would hand it back (Integer, Double, BigDecimal, Date, byte[], String).
 *
 * No remote system is contacted. execute() stands for it by this rule: every export or table parameter that the
 * definition marks from="X" receives a copy of parameter X (an import or a table parameter): a scalar converted to the
 * target's type, a structure or table field by field by name (a target table is emptied first and gets one row per
 * source row). Nothing else changes. Afterwards every table's cursor is on row 0.
 * "Logging on" checks the connection data only (logonProblem).
 */
package com.sap.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

public abstract class Rec {
    protected final Def[] defs;
    private final boolean table;
    private final List<Object[]> rows = new ArrayList<>();
    private int row;

    protected Rec(Def[] defs, boolean table) {
        this.defs = defs;
        this.table = table;
        if (!table) rows.add(newRow());
    }

    /** The version's structure or table object for a STRUCTURE or TABLE field. */
    protected abstract Rec make(Def d);

    /** The version's unchecked exception. */
    protected RuntimeException error(String message) {
        return new IllegalArgumentException(message);
    }

    public int getFieldCount() { return defs.length; }

    public int getNumRows() { return rows.size(); }

    /** Appends an empty row and makes it current. */
    public void appendRow() {
        rows.add(newRow());
        row = rows.size() - 1;
    }

    /** Makes the first row current. */
    public void firstRow() { row = 0; }

    /** Moves to the next row; false (and no move) on the last row. */
    public boolean nextRow() {
        if (row + 1 >= rows.size()) return false;
        row++;
        return true;
    }

    public Object getValue(String name) { return value(indexOf(name)); }

    protected int index(String name) {
        for (int i = 0; i < defs.length; i++) if (defs[i].name.equals(name)) return i;
        return -1;
    }

    protected int indexOf(String name) {
        int i = index(name);
        if (i < 0) throw error("no field " + name);
        return i;
    }

    protected Object value(int i) { return current()[i]; }

    protected void set(int i, Object v) {
        Object[] r = current();
        try {
            r[i] = convert(defs[i], v);
        } catch (Exception e) {
            throw error(defs[i].name + ": cannot take '" + v + "': " + e.getMessage());
        }
    }

    private Object[] current() {
        if (rows.isEmpty()) throw error("the table has no rows");
        return rows.get(row);
    }

    private Object[] newRow() {
        Object[] r = new Object[defs.length];
        for (int i = 0; i < r.length; i++) r[i] = defs[i].type >= Def.STRUCTURE ? make(defs[i]) : initial(defs[i]);
        return r;
    }

    private static Object initial(Def d) {
        switch (d.type) {
            case Def.CHAR: case Def.STRING: return "";
            case Def.NUM: return "0".repeat(d.length);
            case Def.INT: case Def.INT1: case Def.INT2: return 0;
            case Def.FLOAT: return 0.0;
            case Def.BCD: return BigDecimal.ZERO.setScale(d.decimals);
            case Def.DECF16: case Def.DECF34: return BigDecimal.ZERO;
            case Def.BYTE: return new byte[d.length];
            case Def.XSTRING: return new byte[0];
            default: return null; // DATE, TIME
        }
    }

    private static Object convert(Def d, Object v) throws Exception {
        if (d.type >= Def.STRUCTURE) throw new Exception("a structure or table; set its fields");
        if (v == null) return initial(d);
        String s = v.toString().trim();
        switch (d.type) {
            case Def.CHAR: case Def.STRING: {
                String t = v.toString();
                return d.type == Def.CHAR && d.length > 0 && t.length() > d.length ? t.substring(0, d.length) : t;
            }
            case Def.NUM:
                if (!s.matches("[0-9]*") || s.length() > d.length) throw new Exception("not NUM(" + d.length + ")");
                return "0".repeat(d.length - s.length()) + s;
            case Def.INT: case Def.INT1: case Def.INT2:
                return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(s.isEmpty() ? "0" : s);
            case Def.FLOAT:
                return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(s.isEmpty() ? "0" : s);
            case Def.BCD: case Def.DECF16: case Def.DECF34: {
                BigDecimal b = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(s.isEmpty() ? "0" : s);
                return d.type == Def.BCD ? b.setScale(d.decimals, RoundingMode.HALF_UP) : b;
            }
            case Def.DATE: case Def.TIME: {
                if (v instanceof Date) return v;
                s = s.replaceAll("[-:]", "");
                if (s.isEmpty() || d.type == Def.DATE && s.equals("00000000")) return null;
                if (!s.matches(d.type == Def.DATE ? "\\d{8}" : "\\d{6}")) throw new Exception(d.type == Def.DATE ? "not yyyyMMdd" : "not HHmmss");
                SimpleDateFormat f = new SimpleDateFormat(d.type == Def.DATE ? "yyyyMMdd" : "HHmmss");
                f.setLenient(false);
                return f.parse(s);
            }
            default: // BYTE, XSTRING: bytes, or text in hex
                return v instanceof byte[] ? v : HexFormat.of().parseHex(s);
        }
    }

    /** What stands for logging on: client of 3 digits, system number of 2, user, password and host given. Null when fine. */
    public static String logonProblem(String client, String user, String passwd, String host, String sysnr) {
        if (client == null || !client.matches("\\d{3}")) return "client must be 3 digits, got " + client;
        if (sysnr == null || !sysnr.matches("\\d{2}")) return "system number must be 2 digits, got " + sysnr;
        if (user == null || user.isEmpty() || passwd == null || passwd.isEmpty() || host == null || host.isEmpty())
            return "user, password and host are required";
        return null;
    }

    /** The remote call: see the rule at the top of this file. */
    public static void execute(Rec imports, Rec exports, Rec tables) {
        for (Rec target : new Rec[] {exports, tables})
            for (int i = 0; i < target.defs.length; i++) {
                String from = target.defs[i].from;
                if (from == null) continue;
                Rec src = imports.index(from) >= 0 ? imports : tables;
                target.put(i, src.value(src.indexOf(from)));
            }
        for (Rec list : new Rec[] {imports, exports, tables})
            for (Object v : list.current()) if (v instanceof Rec) ((Rec) v).row = 0;
    }

    private void put(int i, Object v) {
        if (!(v instanceof Rec)) {
            set(i, v);
            return;
        }
        if (defs[i].type < Def.STRUCTURE) throw error(defs[i].name + ": cannot take a structure or table");
        Rec to = (Rec) value(i), src = (Rec) v;
        if (to.table) to.rows.clear();
        int n = to.table ? src.rows.size() : Math.min(1, src.rows.size());
        for (int r = 0; r < n; r++) {
            if (to.table) to.appendRow();
            for (int j = 0; j < to.defs.length; j++) {
                int k = src.index(to.defs[j].name);
                if (k >= 0) to.put(j, src.rows.get(r)[k]);
            }
        }
        to.row = 0;
    }
}
