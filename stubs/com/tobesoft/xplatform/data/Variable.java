// Stand-in, written from this tree's callers, for the library class of the same name:
// a named value of any type; getInt converts strings.
package com.tobesoft.xplatform.data;

public class Variable {
	private final Object value;

	Variable(Object value) { this.value = value; }

	public Object getObject() { return value; }
	public int getInt() { return Values.toInt(value); }
	String getString() { return Values.str(value); }
}
