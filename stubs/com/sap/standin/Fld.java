/*
 * Stand-in, written from this tree's callers, for the remote-function connector library of packages com.sap.mw.jco and
 * com.sap.conn.jco; shared by both. A field is a view on one column of a record: it reads and writes the record's
 * current row, so a field taken before appendRow() writes into the new row. See Rec for the conversions.
 */
package com.sap.standin;

public class Fld {
    protected final Rec rec;
    protected final int index;

    protected Fld(Rec rec, int index) {
        this.rec = rec;
        this.index = index;
    }

    public String getName() { return rec.defs[index].name; }

    public int getType() { return rec.defs[index].type; }

    public int getLength() { return rec.defs[index].length; }

    /** A STRUCTURE or TABLE field gives its structure or table object. */
    public Object getValue() { return rec.value(index); }

    public void setValue(Object v) { rec.set(index, v); }

    public void setValue(String v) { rec.set(index, v); }

    public void setValue(int v) { rec.set(index, v); }

    public void setValue(double v) { rec.set(index, v); }

    public void setValue(byte[] v) { rec.set(index, v); }

    protected Rec structure() {
        if (getType() != Def.STRUCTURE) throw rec.error(getName() + " is not a structure");
        return (Rec) getValue();
    }
}
