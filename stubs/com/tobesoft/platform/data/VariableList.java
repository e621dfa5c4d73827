// Stand-in for the UI server library's VariableList, written from this tree's callers: named Variants
// in insertion order; adding a name again replaces its value. writeTo() writes this stand-in's XML.
package com.tobesoft.platform.data;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VariableList {
    private final Map<String, Variant> vars = new LinkedHashMap<>();

    public void add(String name, Object value) { vars.put(name, Variant.of(value)); }
    public void add(String name, String value) { vars.put(name, new Variant(value)); }
    public void add(String name, int value) { vars.put(name, new Variant(value)); }
    public void add(String name, long value) { vars.put(name, Variant.of(value)); }
    public void addVariable(String name, Object value) { add(name, value); }
    public void addVariable(String name, String value) { add(name, value); }
    public void addVariable(String name, int value) { add(name, value); }

    public Variant getVariable(String name) { return vars.get(name); }

    public String getValueAsString(String name) {
        Variant v = vars.get(name);
        return v == null ? null : v.getString();
    }

    public Iterator<Map.Entry<String, Variant>> getMapIter() { return vars.entrySet().iterator(); }

    public void writeTo(PrintWriter out) {
        for (Map.Entry<String, Variant> e : vars.entrySet()) {
            String v = e.getValue().getString();
            out.print("<var id=\"" + Dataset.esc(e.getKey()) + "\"" + (v == null ? "/>\n" : ">" + Dataset.esc(v) + "</var>\n"));
        }
        out.flush();
    }
}
