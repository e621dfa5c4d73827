/* Stand-in, written from this tree's callers, for the version-3 remote-function connector (package com.sap.conn.jco).
 * Field type codes, the stand-in's own values (see com.sap.standin.Def). */
package com.sap.conn.jco;

import com.sap.standin.Def;

public interface JCoMetaData {
    int TYPE_STRING = Def.STRING, TYPE_INT = Def.INT, TYPE_INT1 = Def.INT1, TYPE_INT2 = Def.INT2, TYPE_FLOAT = Def.FLOAT,
            TYPE_BCD = Def.BCD, TYPE_DECF16 = Def.DECF16, TYPE_DECF34 = Def.DECF34, TYPE_DATE = Def.DATE,
            TYPE_TIME = Def.TIME, TYPE_BYTE = Def.BYTE, TYPE_XSTRING = Def.XSTRING, TYPE_STRUCTURE = Def.STRUCTURE,
            TYPE_TABLE = Def.TABLE;
}
