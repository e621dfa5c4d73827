/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * execute() pings the destination, then stands for the remote system by the rule in com.sap.standin.Rec: each export
 * or table parameter marked from="X" gets a copy of parameter X; every table's cursor ends on row 0. */
package com.sap.conn.jco;

import com.sap.standin.Def;
import com.sap.standin.Rec;

public class JCoFunction {
    private final JCoParameterList imports, exports, tables;

    JCoFunction(Def.Func f) {
        imports = new JCoParameterList(f.imports);
        exports = new JCoParameterList(f.exports);
        tables = new JCoParameterList(f.tables);
    }

    public void execute(JCoDestination destination) throws JCoException {
        destination.ping();
        Rec.execute(imports, exports, tables);
    }

    /** Never null: a function without imports has an empty list. */
    public JCoParameterList getImportParameterList() { return imports; }

    public JCoParameterList getExportParameterList() { return exports; }

    public JCoParameterList getTableParameterList() { return tables; }

    /** The definition file declares no exceptions of the remote function, so there are none. */
    public AbapException getException(String key) { return null; }

    public AbapException[] getExceptionList() { return null; }
}
