/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * Checked failure of a destination, ping, repository or execute call. */
package com.sap.conn.jco;

public class JCoException extends Exception {
    public JCoException(String message, Throwable cause) { super(message, cause); }
}
