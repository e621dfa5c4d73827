/*
 * Stand-in, written from this tree's callers, for the remote-function connector library of packages com.sap.mw.jco and
 * com.sap.conn.jco; shared by both. The real library fetches function metadata from the remote system; this reads it from
 * an XML file instead: the file named by the system property jco.functions, else the classpath resource jco-functions.xml.
 *   <functions>
 *     <structure name="S"> <field name="F" type="CHAR" length="10"/> ... </structure>
 *     <function name="Z_FN">
 *       <import name="I" type="INT"/>   <export name="E" type="INT" from="I"/>
 *       <import name="I_S" structure="S"/>   <table name="T" structure="S"/>   <table name="T2" structure="S" from="T"/>
 *     </function>
 *   </functions>
 * Types: CHAR NUM STRING INT INT1 INT2 FLOAT BCD DECF16 DECF34 DATE TIME BYTE XSTRING; a parameter or field with
 * structure="S" is a structure (a table under <table>, or with type="TABLE"). length and decimals are optional;
 * from="X" (an import or table parameter of the same function) is read by Rec.execute.
 */
package com.sap.standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** One parameter, structure field or table column as the definition file declares it. */
public final class Def {
    public static final int CHAR = 0, NUM = 1, STRING = 2, INT = 3, INT1 = 4, INT2 = 5, FLOAT = 6, BCD = 7, DECF16 = 8,
            DECF34 = 9, DATE = 10, TIME = 11, BYTE = 12, XSTRING = 13, STRUCTURE = 14, TABLE = 15;
    private static final List<String> TYPES = List.of("CHAR", "NUM", "STRING", "INT", "INT1", "INT2", "FLOAT", "BCD",
            "DECF16", "DECF34", "DATE", "TIME", "BYTE", "XSTRING");
    private static final int[] DEFAULT_LENGTH = {0, 0, 0, 4, 1, 2, 8, 0, 8, 16, 8, 6, 0, 0, 0, 0};

    public final String name, from;
    public final int type, length, decimals;
    /** Columns of a STRUCTURE or TABLE, else null. */
    public final Def[] fields;

    private Def(String name, String from, int type, int length, int decimals, Def[] fields) {
        this.name = name; this.from = from; this.type = type; this.length = length; this.decimals = decimals; this.fields = fields;
    }

    /** A function: its import, export and table parameters. */
    public static final class Func {
        public final Def[] imports, exports, tables;
        Func(Def[] imports, Def[] exports, Def[] tables) { this.imports = imports; this.exports = exports; this.tables = tables; }
    }

    /** Reads the definition file; unchecked IllegalStateException when it is missing or wrong. */
    public static Map<String, Func> load() {
        String path = System.getProperty("jco.functions");
        try (InputStream in = path != null ? new FileInputStream(path) : resource()) {
            if (in == null) throw new IllegalStateException("jco-functions.xml is not on the classpath and jco.functions is not set");
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            Map<String, Element> structs = new HashMap<>();
            for (Element e : children(root, "structure")) structs.put(e.getAttribute("name"), e);
            Map<String, Func> funcs = new HashMap<>();
            for (Element e : children(root, "function")) {
                Func f = new Func(defs(e, "import", structs), defs(e, "export", structs), defs(e, "table", structs));
                for (Def d : concat(f.exports, f.tables))
                    if (d.from != null && (d.from.equals(d.name) || !has(f.imports, d.from) && !has(f.tables, d.from)))
                        throw new IllegalArgumentException(d.name + ": from=\"" + d.from + "\" names no other import or table parameter");
                funcs.put(e.getAttribute("name"), f);
            }
            return funcs;
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the function definitions: " + e.getMessage(), e);
        }
    }

    private static InputStream resource() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        InputStream in = cl == null ? null : cl.getResourceAsStream("jco-functions.xml");
        return in != null ? in : Def.class.getClassLoader().getResourceAsStream("jco-functions.xml");
    }

    private static Def[] defs(Element parent, String tag, Map<String, Element> structs) {
        List<Def> list = new ArrayList<>();
        for (Element e : children(parent, tag)) list.add(def(e, tag.equals("table"), structs));
        return list.toArray(new Def[0]);
    }

    private static Def def(Element e, boolean table, Map<String, Element> structs) {
        String name = e.getAttribute("name"), s = e.getAttribute("structure"), t = e.getAttribute("type");
        Def[] sub = null;
        int type;
        if (!s.isEmpty()) {
            Element se = structs.get(s);
            if (se == null) throw new IllegalArgumentException(name + ": unknown structure " + s);
            sub = defs(se, "field", structs);
            type = table || t.equals("TABLE") ? TABLE : STRUCTURE;
        } else {
            type = TYPES.indexOf(t);
            if (type < 0 || table) throw new IllegalArgumentException(name + ": needs a type" + (table ? " and a structure" : "") + ", got '" + t + "'");
        }
        String len = e.getAttribute("length"), dec = e.getAttribute("decimals"), from = e.getAttribute("from");
        return new Def(name, from.isEmpty() ? null : from, type, len.isEmpty() ? DEFAULT_LENGTH[type] : Integer.parseInt(len),
                dec.isEmpty() ? 0 : Integer.parseInt(dec), sub);
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) list.add((Element) n);
        return list;
    }

    private static boolean has(Def[] defs, String name) {
        for (Def d : defs) if (d.name.equals(name)) return true;
        return false;
    }

    private static List<Def> concat(Def[] a, Def[] b) {
        List<Def> list = new ArrayList<>(List.of(a));
        list.addAll(List.of(b));
        return list;
    }
}
