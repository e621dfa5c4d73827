/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * Holds the function metadata read from the definition file instead of fetching it from the remote system. */
package com.sap.conn.jco;

import com.sap.standin.Def;
import java.util.Map;

public class JCoRepository {
    private final Map<String, Def.Func> funcs;

    JCoRepository(Map<String, Def.Func> funcs) { this.funcs = funcs; }

    /** A fresh function per call; null for an unknown name. */
    public JCoFunction getFunction(String name) {
        Def.Func f = funcs.get(name);
        return f == null ? null : new JCoFunction(f);
    }
}
