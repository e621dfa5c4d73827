/*
 * Builds a non-dynamic record from a Map of string settings. Its statement becomes one TEXT
 * paragraph, from which the inherited parsing produces the static SQL and the parameter maps.
 */
package tit.service.sqlmap;

import java.io.Serializable;
import java.util.Map;

public class DirectSqlMapRecord extends AbstractSqlMapRecord implements Serializable, SqlMapRecord,
        SqlMapRecordWorker {

    public void importData(SqlMapGroup group, String name, Object obj) throws SqlMapDeploymentException {
        try {

            // Any failure here is rethrown as a SqlMapDeploymentException wrapping the cause. This
            // covers a non-Map or null argument, a non-String value and a non-numeric number.
            if (obj instanceof Map) {

                mName = name;

                mDynamic = false;

                Map map = (Map) obj;
                mDescription = getStr(map, "description", "");
                mResultCount = getInt(map, "result-count", -1);
                mReload = false;
                mMonitoring = false;
                mSqlType = getInt(map, "type", 1);

                // Each call appends another paragraph instead of replacing the list.
                mSql.add(new SqlParagraph(SqlParagraph.TEXT, getStr(map, "statement", "")));

                return;
            }
            throw new SqlMapDeploymentException("Sqlmap Record : " + "\n" + "Input Type[" + obj.getClass().getName()
                    + "]\n" + "Required Type[" + Map.class.getName() + "]");
        } catch (Throwable e) {
            throw new SqlMapDeploymentException(e);
        }

    }

    public void reload(Object obj) throws SqlMapDeploymentException {
    }

    private String getStr(Map map, String key, String def) {
        String str = (String) map.get(key);
        if (str == null) {
            return def;
        }
        return str;
    }

    private int getInt(Map map, String key, int def) {
        // The default is passed in as a string, so a missing key parses back to def. An empty
        // string also gives def, and any other text must be a valid int.
        String str = getStr(map, key, def + "");

        if (str != null && !str.equals("")) {
            return Integer.parseInt(str);
        }

        return def;
    }
}
