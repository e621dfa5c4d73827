// Stand-in for the UI server library's Dataset, written from this tree's callers. It keeps typed
// columns (type code, size), constant columns, live rows with a status ("normal", "insert", "update"),
// the original values of updated rows, and deleted rows in their own buffer. Values are converted to
// the column's type on write (see Variant). appendRow() gives an "insert" row; the first write to a
// "normal" row keeps its values as the original and makes it "update". Writing an unknown column adds
// it (type from the value). writeTo() and readXml() use this stand-in's own XML, not the real format.
package com.tobesoft.platform.data;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Dataset {
    private static final class Row {
        String status;
        Variant[] v;
        int org = -1;

        Row(String status, Variant[] v) {
            this.status = status;
            this.v = v;
        }
    }

    private String id;
    private String charset;
    private final List<ColumnInfo> columns = new ArrayList<>();
    private final List<String> constIds = new ArrayList<>();
    private final List<Variant> constValues = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private final List<Variant[]> orgs = new ArrayList<>();
    private final List<Row> deleted = new ArrayList<>();

    public Dataset() {
    }

    public Dataset(String id) {
        this.id = id;
    }

    /** The two flags (always false / useOrder in the tree) have no visible effect and are not kept. */
    public Dataset(String id, String charset, boolean unused, boolean useOrder) {
        this.id = id;
        this.charset = charset;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCharset() { return charset; }

    // ---- columns

    public void addColumn(String name, int type, int size) {
        if (getColumnIndex(name) < 0) columns.add(new ColumnInfo(name, (short) type, size));
    }

    public int getColumnCount() { return columns.size(); }

    /** Constant columns follow the regular ones, so getColumnInfo() of their index throws. */
    public int getColumnIndex(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getColumnID().equals(name)) return i;
        }
        int c = constIds.indexOf(name);
        return c < 0 ? -1 : columns.size() + c;
    }

    public ColumnInfo getColumnInfo(int col) { return columns.get(col); }

    public Variant getConstColumn(String name) {
        int c = constIds.indexOf(name);
        return c < 0 ? null : constValues.get(c);
    }

    // ---- rows

    public int appendRow() {
        rows.add(new Row("insert", new Variant[columns.size()]));
        return rows.size() - 1;
    }

    public int getRowCount() { return rows.size(); }
    public String getRowStatus(int row) { return rows.get(row).status; }
    public int getDeleteRowCount() { return deleted.size(); }
    public int getOrgIndex(int row) { return rows.get(row).org; }

    public Variant getDeleteColumn(int delRow, String col) {
        return delRow < 0 || delRow >= deleted.size() ? null : cell(deleted.get(delRow).v, getColumnIndex(col));
    }

    public Variant getOrgColumn(int orgRow, String col) {
        return orgRow < 0 || orgRow >= orgs.size() ? null : cell(orgs.get(orgRow), getColumnIndex(col));
    }

    // ---- reads: null for an unknown column or a row out of range

    private Variant cell(Variant[] v, int col) {
        if (col < 0) return null;
        if (col >= columns.size()) return col - columns.size() < constValues.size() ? constValues.get(col - columns.size()) : null;
        Variant x = col < v.length ? v[col] : null;
        return x != null ? x : new Variant(columns.get(col).getColumnType(), null);
    }

    public Variant getColumn(int row, int col) {
        return row < 0 || row >= rows.size() ? null : cell(rows.get(row).v, col);
    }

    public Variant getColumn(int row, String col) { return getColumn(row, getColumnIndex(col)); }

    public String getColumnAsString(int row, int col) {
        Variant v = getColumn(row, col);
        return v == null ? null : v.getString();
    }

    public String getColumnAsString(int row, String col) { return getColumnAsString(row, getColumnIndex(col)); }

    public Integer getColumnAsInteger(int row, int col) {
        Variant v = getColumn(row, col);
        return v == null ? null : v.getInteger();
    }

    public Integer getColumnAsInteger(int row, String col) { return getColumnAsInteger(row, getColumnIndex(col)); }

    public Double getColumnAsDouble(int row, String col) {
        Variant v = getColumn(row, col);
        return v == null ? null : v.getDouble();
    }

    public Date getColumnAsDate(int row, String col) {
        Variant v = getColumn(row, col);
        return v == null ? null : v.getDate();
    }

    public byte[] getColumnAsByteArray(int row, String col) {
        Variant v = getColumn(row, col);
        return v == null ? null : v.getBinary();
    }

    public Object getColumnAsObject(int row, String col) {
        Variant v = getColumn(row, col);
        return v == null ? null : v.getObject();
    }

    // ---- writes

    public void setColumn(int row, int col, Variant value) {
        if (value == null) value = new Variant((String) null);
        if (col >= columns.size() && col - columns.size() < constValues.size()) {
            constValues.set(col - columns.size(), value);
            return;
        }
        ColumnInfo ci = columns.get(col);
        Row r = rows.get(row);
        if (r.status.equals("normal")) {
            orgs.add(Arrays.copyOf(r.v, columns.size()));
            r.org = orgs.size() - 1;
            r.status = "update";
        }
        if (r.v.length <= col) r.v = Arrays.copyOf(r.v, columns.size());
        r.v[col] = value.to(ci.getColumnType());
    }

    public void setColumn(int row, String col, Variant value) {
        int i = getColumnIndex(col);
        if (i < 0) {
            addColumn(col, value == null ? 1 : value.getType(), 255);
            i = columns.size() - 1;
        }
        setColumn(row, i, value);
    }

    public void setColumn(int row, int col, String value) { setColumn(row, col, new Variant(value)); }
    public void setColumn(int row, int col, Integer value) { setColumn(row, col, Variant.of(value)); }
    public void setColumn(int row, String col, String value) { setColumn(row, col, new Variant(value)); }
    public void setColumn(int row, String col, int value) { setColumn(row, col, new Variant(value)); }
    public void setColumn(int row, String col, long value) { setColumn(row, col, Variant.of(value)); }
    public void setColumn(int row, String col, byte[] value) { setColumn(row, col, new Variant(value)); }

    public void setColumn(int row, String col, Integer value) { setColumn(row, col, Variant.of(value)); }

    // ---- this stand-in's XML (see PlatformRequest / PlatformResponse)

    public void writeTo(PrintWriter out) {
        write(out, id);
        out.flush();
    }

    void write(PrintWriter out, String name) {
        out.print("<dataset id=\"" + esc(name) + "\">\n");
        for (ColumnInfo c : columns) {
            out.print("  <column id=\"" + esc(c.getColumnID()) + "\" type=\"" + c.getColumnType()
                    + "\" size=\"" + c.getColumnSize() + "\"/>\n");
        }
        for (int i = 0; i < constIds.size(); i++) {
            Variant v = constValues.get(i);
            out.print("  <const id=\"" + esc(constIds.get(i)) + "\" type=\"" + v.getType() + "\"");
            out.print(v.getObject() == null ? "/>\n" : ">" + esc(v.getString()) + "</const>\n");
        }
        for (Row r : rows) {
            writeRow(out, r.status, r.v, r.org < 0 ? null : orgs.get(r.org));
        }
        for (Row r : deleted) {
            writeRow(out, "delete", r.v, null);
        }
        out.print("</dataset>\n");
    }

    private void writeRow(PrintWriter out, String status, Variant[] v, Variant[] org) {
        out.print(status.equals("normal") ? "  <row>" : "  <row status=\"" + status + "\">");
        writeCells(out, v);
        if (org != null) {
            out.print("<org>");
            writeCells(out, org);
            out.print("</org>");
        }
        out.print("</row>\n");
    }

    private void writeCells(PrintWriter out, Variant[] v) {
        for (int i = 0; i < v.length && i < columns.size(); i++) {
            if (v[i] != null && v[i].getObject() != null) {
                out.print("<c id=\"" + esc(columns.get(i).getColumnID()) + "\">" + esc(v[i].getString()) + "</c>");
            }
        }
    }

    /** XML text/attribute escape; CR is kept as a reference, other characters XML 1.0 cannot hold are dropped. */
    static String esc(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\r': b.append("&#13;"); break;
                default: if (ch >= 0x20 || ch == '\t' || ch == '\n') b.append(ch);
            }
        }
        return b.toString();
    }

    /** Builds a dataset from a {@code <dataset>} element of this stand-in's XML (used by PlatformRequest). */
    public static Dataset readXml(Element e, String charset) throws IOException {
        Dataset ds = new Dataset(e.getAttribute("id"), charset, false, true);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element x = (Element) n;
            String cid = x.getAttribute("id");
            switch (x.getTagName()) {
                case "column":
                    ds.addColumn(cid, num(x, "type", 1), num(x, "size", 255));
                    break;
                case "const":
                    ds.constIds.add(cid);
                    ds.constValues.add(Variant.parse(x.getTextContent(), num(x, "type", 1)));
                    break;
                case "row":
                    String st = x.hasAttribute("status") ? x.getAttribute("status").toLowerCase() : "normal";
                    Row r = new Row(st, ds.readCells(x));
                    if (st.equals("delete")) {
                        ds.deleted.add(r);
                        break;
                    }
                    if (!st.equals("normal") && !st.equals("insert") && !st.equals("update")) {
                        throw new IOException("dataset " + ds.id + ": unknown row status " + st);
                    }
                    for (Node o = x.getFirstChild(); o != null; o = o.getNextSibling()) {
                        if (o instanceof Element && ((Element) o).getTagName().equals("org")) {
                            ds.orgs.add(ds.readCells((Element) o));
                            r.org = ds.orgs.size() - 1;
                        }
                    }
                    ds.rows.add(r);
                    break;
                default:
                    throw new IOException("dataset " + ds.id + ": unknown element " + x.getTagName());
            }
        }
        return ds;
    }

    private Variant[] readCells(Element row) throws IOException {
        Variant[] v = new Variant[columns.size()];
        for (Node n = row.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !((Element) n).getTagName().equals("c")) continue;
            String cid = ((Element) n).getAttribute("id");
            int i = getColumnIndex(cid);
            if (i < 0 || i >= columns.size()) throw new IOException("dataset " + id + ": unknown column " + cid);
            v[i] = Variant.parse(n.getTextContent(), columns.get(i).getColumnType());
        }
        return v;
    }

    private static int num(Element e, String attr, int dflt) throws IOException {
        String s = e.getAttribute(attr).trim();
        try {
            return s.isEmpty() ? dflt : Integer.parseInt(s);
        } catch (NumberFormatException x) {
            throw new IOException("bad " + attr + " \"" + s + "\"");
        }
    }
}
