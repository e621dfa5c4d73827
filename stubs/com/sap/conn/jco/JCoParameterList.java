/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * One row of typed parameters (see com.sap.standin.Rec); an unknown name throws JCoRuntimeException. */
package com.sap.conn.jco;

import com.sap.standin.Def;

public class JCoParameterList extends JCoRecord {
    JCoParameterList(Def[] defs) { super(defs, false); }

    public void setValue(String name, Object value) { set(indexOf(name), value); }

    public JCoTable getTable(String name) {
        int i = indexOf(name);
        if (defs[i].type != Def.TABLE) throw error(name + " is not a table");
        return (JCoTable) value(i);
    }
}
