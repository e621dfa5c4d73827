/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * A structure: one row of typed fields (see com.sap.standin.Rec). */
package com.sap.conn.jco;

import com.sap.standin.Def;

public class JCoStructure extends JCoRecord {
    JCoStructure(Def[] defs) { super(defs, false); }
}
