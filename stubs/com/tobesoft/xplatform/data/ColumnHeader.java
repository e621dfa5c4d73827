// Stand-in, written from this tree's callers, for the library class of the same name:
// a column's id, data-type code (2 string, 3 int, 5 bigint, 8 decimal, 9 date, 12 blob) and size.
package com.tobesoft.xplatform.data;

public class ColumnHeader {
	private final String name;
	private final int type;
	private final int size;

	ColumnHeader(String name, int type, int size) {
		this.name = name;
		this.type = type;
		this.size = size;
	}

	public String getName() { return name; }
	public int getDataType() { return type; }
	public int getDataSize() { return size; }
}
