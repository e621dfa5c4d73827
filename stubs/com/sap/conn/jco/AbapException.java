/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * An exception raised by the remote function; the definition file declares none, so the stand-in never raises one. */
package com.sap.conn.jco;

public class AbapException extends JCoException {
    public AbapException(String key) { super(key, null); }
}
