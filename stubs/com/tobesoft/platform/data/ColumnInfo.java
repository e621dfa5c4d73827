// Stand-in for the UI server library's ColumnInfo, written from this tree's callers: it only holds the
// id, type code and size a Dataset column was added with.
package com.tobesoft.platform.data;

public class ColumnInfo {
    private final String id;
    private final short type;
    private final int size;

    ColumnInfo(String id, short type, int size) {
        this.id = id;
        this.type = type;
        this.size = size;
    }

    public String getColumnID() { return id; }

    public short getColumnType() { return type; }

    public int getColumnSize() { return size; }
}
