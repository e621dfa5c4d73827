/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * A view on one field of a record's current row (see com.sap.standin.Fld). */
package com.sap.conn.jco;

import com.sap.standin.Fld;
import com.sap.standin.Rec;

public class JCoField extends Fld {
    JCoField(Rec rec, int index) { super(rec, index); }

    public JCoStructure getStructure() { return (JCoStructure) structure(); }
}
