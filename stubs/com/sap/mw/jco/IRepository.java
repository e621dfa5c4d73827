/* Stand-in, written from this tree's callers, for the version-2 connector's repository type: function lookup by name
 * from the definition file (see JCO.Repository), null for an unknown name, instead of asking the remote system. */
package com.sap.mw.jco;

public interface IRepository {
    IFunctionTemplate getFunctionTemplate(String name);
}
