/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * Unchecked failure: unknown field or table name, a value a field cannot take, a table without rows. */
package com.sap.conn.jco;

public class JCoRuntimeException extends RuntimeException {
    public JCoRuntimeException(String message) { super(message); }
}
