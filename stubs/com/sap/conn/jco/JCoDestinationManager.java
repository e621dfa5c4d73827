/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * A destination is the java.util.Properties file <name>.jcoDestination in the working directory, read on every call
 * (no registry, no provider, no caching). */
package com.sap.conn.jco;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class JCoDestinationManager {
    public static JCoDestination getDestination(String name) throws JCoException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(name + ".jcoDestination")) {
            p.load(in);
        } catch (IOException e) {
            throw new JCoException("destination " + name + " not found: " + e.getMessage(), e);
        }
        return new JCoDestination(name, p);
    }
}
