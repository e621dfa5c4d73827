/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * No remote system is contacted: ping() only checks the destination's logon data (jco.client.client 3 digits,
 * jco.client.sysnr 2 digits, jco.client.user, jco.client.passwd, jco.client.ashost); getRepository() and
 * JCoFunction.execute() ping first. Function metadata comes from jco-functions.xml (see com.sap.standin.Def). */
package com.sap.conn.jco;

import com.sap.standin.Def;
import com.sap.standin.Rec;
import java.util.Properties;

public class JCoDestination {
    private final String name;
    private final Properties props;

    JCoDestination(String name, Properties props) {
        this.name = name;
        this.props = props;
    }

    public void ping() throws JCoException {
        String problem = Rec.logonProblem(props.getProperty("jco.client.client"), props.getProperty("jco.client.user"),
                props.getProperty("jco.client.passwd"), props.getProperty("jco.client.ashost"), props.getProperty("jco.client.sysnr"));
        if (problem != null) throw new JCoException("destination " + name + ": " + problem, null);
    }

    public JCoRepository getRepository() throws JCoException {
        ping();
        try {
            return new JCoRepository(Def.load());
        } catch (RuntimeException e) {
            throw new JCoException(e.getMessage(), e);
        }
    }
}
