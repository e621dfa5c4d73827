/* Stand-in, written from this tree's callers, for the version-2 connector's function template: getFunction() makes a
 * fresh function with empty parameters from the definition file's metadata. */
package com.sap.mw.jco;

public interface IFunctionTemplate {
    JCO.Function getFunction();
}
