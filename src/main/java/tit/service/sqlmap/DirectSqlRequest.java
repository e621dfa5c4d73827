/*
 * Supplies the bound SQL statement for one record. Callers register named parameter objects, and
 * each placeholder position is mapped through the record's static parameter map to a name, which
 * is then resolved against those objects. A value may be stored directly, inside a Map, or in row
 * 0 of a Dataset. The JDBC type reported for a position follows the runtime class of that value.
 * setSqlRecord must be called before any method that reads the record.
 */
package tit.service.sqlmap;

import com.tobesoft.platform.data.ColumnInfo;
import com.tobesoft.platform.data.Dataset;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DirectSqlRequest implements SqlRequest {

    /**
     * Maps a parameter or table name to a plain value, a Map of values or a Dataset.
     */
    protected Map paramObjects = new HashMap();

    protected SqlMapRecord record = null;

    protected int mNullType = -1; // default

    public DirectSqlRequest() {
    }

    public void addParamObject(String name, Object obj) {
        paramObjects.put(name, obj);
    }

    public int getParamSize() {
        return record.getStaticParam().size();
    }

    public Object getParamObject(String name) {
        return paramObjects.get(name);
    }

    public int getParamType(int index) {

        // The value is resolved first, so a null or unrecognised object falls through to VARCHAR,
        // and Float and Double are both reported as DECIMAL.
        Object obj = getParamValue(index);

        if (obj instanceof byte[]) { // BLOB
            return Types.BLOB;
        }
        if (obj instanceof Integer) {
            return Types.INTEGER;
        }
        if (obj instanceof Long) {
            return Types.BIGINT;
        }
        if (obj instanceof Double || obj instanceof Float) {
            return Types.DECIMAL;
        }
        if (obj instanceof BigDecimal) {
            return Types.DECIMAL;
        }

        return Types.VARCHAR;

    }

    public int getInOutType(int index) {
        return 3;
    }

    public String getParamNameByIndex(int index) {
        if (index > getParamSize()) {
            throw new IllegalStateException(" Parameter Index [" + index + "] is not valid.");
        }

        // Keys are Integer positions from 0, as built by the record's parse.
        return (String) record.getStaticParam().get(new Integer(index));
    }

    public Object getParamValue(int index) {
        return getParamValue(getParamNameByIndex(index));
    }

    public String getSql() {

        StringBuffer sb = new StringBuffer();

        String comments = SqlUtility.getSqlComments(this);
        if (comments != null && comments.length() > 0) {
            // The comment line ends with a newline so that it cannot swallow the SQL that follows.
            sb.append("-- ").append(comments).append("\n");
            sb.append(record.getStaticSql());
            return sb.toString();
        }

        return record.getStaticSql();
    }

    public void setSqlRecord(SqlMapRecord record) {
        this.record = record;
    }

    public SqlMapRecord getRecord() {
        return record;
    }

    public String getInputName() {
        return record.getDefaultInputName();
    }

    public String getOutputName() {
        return record.getDefaultOutputName();
    }

    public Set nameSet() {
        return record.getStaticParam().keySet();
    }

    public void clearParam() {
        paramObjects.clear();
    }

    public Object getParamValue(String name) {

        if (name == null) {
            return null;
        }

        Object value = null;

        String key = name;
        String tableName = null;

        int point = name.indexOf(".");
        Object obj = null;

        // Only the first dot splits the name. For emp.id, with paramObjects holding emp as the Map
        // {id=7}, key becomes id and the result is 7. If emp is absent, the whole dotted name is
        // looked up instead, and a Dataset stored under emp is read at column id.
        if (point != -1) {
            tableName = name.substring(0, point);
            key = name.substring(point + 1);
            Object table = paramObjects.get(tableName);
            if (table == null) {
                obj = paramObjects.get(name);
            } else if (table instanceof Map) {
                obj = ((Map) table).get(key);
            } else if (table instanceof Dataset) { // Dataset value pass
                obj = table;
            }
        }

        if (obj == null) {
            obj = paramObjects.get(name);
        }

        // The default input object is consulted only for names without a dot that found nothing
        // under their own key.
        if (record.getDefaultInputName() != null && (obj == null) && (point == -1)) {
            Object input = paramObjects.get(record.getDefaultInputName());
            if (input != null) {
                if (input instanceof Map) {
                    obj = ((Map) input).get(name);
                } else if (input instanceof Dataset) { // Dataset value pass
                    obj = input;
                }
            }
        }

        if (obj == null) {
            return null;
        }

        if (obj instanceof Dataset) { // if variable is dataset, get to first
            // rowset data.

            Dataset ds = (Dataset) obj;
            int idx = 0;

            if (ds.getColumnIndex(key) == -1) {
                return null; // column name does not exist;
            }

            ColumnInfo cinfo = ds.getColumnInfo(ds.getColumnIndex(key));

            try {
                // The column type code picks the reader: 2 and 11 read as integer, 4 as double, 8
                // as date, 9 as bytes, and any other code as string.
                switch (cinfo.getColumnType()) {

                case 2:
                case 11: {
                    value = ds.getColumnAsInteger(idx, key);
                    break;
                }

                case 4: {

                    value = ds.getColumnAsDouble(idx, key);
                    break;
                }
                case 8: {
                    Object obDate = ds.getColumnAsDate(idx, key);
                    java.util.Date date = null;
                    // When no Date object is available, this falls back to parsing the column's
                    // string form through SqlUtility.getDate.
                    if (obDate != null) {
                        date = (java.util.Date) obDate;
                        value = new java.sql.Date(date.getTime());
                    } else {
                        value = SqlUtility.getDate(ds.getColumnAsString(idx, key));
                    }
                    break;
                }

                case 9: { // BLOB Data

                    byte[] data = ds.getColumnAsByteArray(idx, key);
                    value = data;
                    break;
                }

                default:
                    value = ds.getColumnAsString(idx, key);
                    break;
                }
            } catch (NullPointerException e) {

                // A null pointer raised while reading the cell yields null instead of failing the
                // request.
                return null;
            }

            return value;
        }

        // Any value whose string form is empty, not only an empty String, is returned as null.
        if (obj.toString().equals("")) { // convert "" to null
            obj = null;
        }

        return obj;
    }

    public int getNullType() {
        // -1 marks that no type was set explicitly; the SqlUtility null-to-blank option then
        // decides between 2 and -1.
        if (mNullType == -1) {
            // Default NULL type setting
            if (SqlUtility.isNullToBlank()) {
                return 2; // Setting by properties
                // file
            }
            return -1; // Default

        }

        return mNullType;

    }

    public void setNullType(int type) {
        mNullType = type;
    }

}
