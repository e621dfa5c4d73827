/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * A table: rows of typed fields with a cursor; appendRow() makes the new row current, nextRow() is false on the last
 * row (see com.sap.standin.Rec). */
package com.sap.conn.jco;

import com.sap.standin.Def;

public class JCoTable extends JCoRecord {
    JCoTable(Def[] defs) { super(defs, true); }
}
