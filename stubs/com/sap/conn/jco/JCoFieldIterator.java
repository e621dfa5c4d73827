/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * Walks a record's fields in definition order; reset() starts again. */
package com.sap.conn.jco;

public class JCoFieldIterator {
    private final JCoRecord record;
    private int next;

    JCoFieldIterator(JCoRecord record) { this.record = record; }

    public boolean hasNextField() { return next < record.getFieldCount(); }

    public JCoField nextField() { return new JCoField(record, next++); }

    public void reset() { next = 0; }
}
