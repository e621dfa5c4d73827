/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * Common base of parameter lists, structures and tables: typed fields over rows with a cursor (com.sap.standin.Rec);
 * errors are JCoRuntimeException. */
package com.sap.conn.jco;

import com.sap.standin.Def;
import com.sap.standin.Rec;

public abstract class JCoRecord extends Rec {
    JCoRecord(Def[] defs, boolean table) { super(defs, table); }

    protected Rec make(Def d) { return d.type == Def.TABLE ? new JCoTable(d.fields) : new JCoStructure(d.fields); }

    protected RuntimeException error(String message) { return new JCoRuntimeException(message); }

    public JCoFieldIterator getFieldIterator() { return new JCoFieldIterator(this); }
}
