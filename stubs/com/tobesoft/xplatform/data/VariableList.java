// Stand-in, written from this tree's callers, for the library class of the same name:
// variables by name, in the order first added; add replaces an existing name.
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VariableList {
	private final Map<String, Variable> map = new LinkedHashMap<>();

	public void add(String name, Object value) { map.put(name, new Variable(value)); }
	public void add(String name, String value) { add(name, (Object) value); }
	public void add(String name, int value) { add(name, (Object) value); }
	public void add(String name, long value) { add(name, (Object) value); }

	public Variable get(String name) { return map.get(name); }

	public String getString(String name) {
		Variable v = map.get(name);
		return v == null ? null : v.getString();
	}

	public List<String> keyList() { return new ArrayList<>(map.keySet()); }
}
