/*
 * Copies a JDBC ResultSet into a Dataset, optionally only one page of it, and exposes the Dataset
 * through getResultObject. The overloads funnel into the six-argument parseResultSet, which first
 * defines one column per result column with a type code chosen from the JDBC type, then skips to
 * the page start, appends rows converting each value by type, and on page 1 records the total row
 * count in an extra _T_CNT column. Each parse replaces the held Dataset; a null ResultSet returns
 * early and leaves the previous one in place. Flags read through SqlUtility decide CLOB column
 * typing and how null or padded strings are stored.
 */
package tit.service.sqlmap.dataset;

import com.tobesoft.platform.data.Dataset;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import tit.service.sqlmap.SqlResult;
import tit.service.sqlmap.SqlUtility;
import tit.util.TitUtility;

/**
 * 功能描述：Dataset接口结果集<br>
 */
public class DatasetResultSet implements SqlResult {
    /**
     * Null until a parse with a non-null ResultSet runs; each later parse replaces it rather than
     * adding to it.
     */
    private Dataset ds = null;

    /**
     * 取得输出数据源
     * @return Object 输出数据源(Dataset)
     */
    public Object getResultObject() {
        return ds;
    }

    /**
     * 解析结果集
     * @param set 结果集内容
     * @param useOrder 创建Dataset时的useOrder设定
     * @throws SQLException 数据库错误
     */
    public void parseResultSet(ResultSet set, boolean useOrder) throws SQLException {
        // Page number and size 0 mean no _T_CNT column and every row is read; with no request,
        // useOrder goes straight to the Dataset.
        parseResultSet(set, null, 0, 0, false, useOrder);
    }

    /**
     * 解析结果集
     * @param set 结果集内容
     * @param pageNo 页号
     * @param pageRecord 每页记录数
     * @throws SQLException 数据库错误
     */
    public void parseResultSet(ResultSet set, int pageNo, int pageRecord) throws SQLException {
        parseResultSet(set, pageNo, pageRecord, false);
    }

    public void parseResultSet(ResultSet set, int pageNo, 
            int pageRecord, boolean isUnlimited) throws SQLException {
        // No request, so the Dataset is unnamed and the chain supplies useOrder true.
        parseResultSet(set, null, pageNo, pageRecord, isUnlimited);
    }
    
    /**
     * 解析结果集
     * @param set 结果集内容
     * @param req SQL请求
     * @param pageNo 页号
     * @param pageRecord 每页记录数
     * @throws SQLException 数据库错误
     */
    public void parseResultSet(ResultSet set, DatasetSqlRequest req, int pageNo, int pageRecord)
            throws SQLException {
        parseResultSet(set, req, pageNo, pageRecord, false);
    }

    public void parseResultSet(ResultSet set, DatasetSqlRequest req, int pageNo, int pageRecord,
            boolean isUnlimited) throws SQLException {
        parseResultSet(set, req, pageNo, pageRecord, isUnlimited, true);
    }

    public void parseResultSet(ResultSet set, DatasetSqlRequest req, int pageNo,
            int pageRecord, boolean isUnlimited, boolean useOrder) throws SQLException {
        if (set == null) {
            return;
        }
        ResultSetMetaData rsmd = set.getMetaData();
        int maxColumns = rsmd.getColumnCount();

        //初始化Dataset对象
        if (req == null) {
            // Without a request the Dataset gets no name or encoding; with one, the request's
            // output name, encoding and useOrder are used and the useOrder argument is ignored.
            ds = new Dataset(null, null, false, useOrder);
        } else {
            ds = new Dataset(req.getOutputName(), req.getEncoding(), false, req.isUseOrder());
        }

        //创建列标题
        for (int i = 1; i <= maxColumns; i++) {
            // Codes mostly follow SqlUtility.getMiType, but BIGINT gets 11 here, and CLOB or NCLOB
            // become 9 when CLOB_TO_BLOB is true.
            switch (rsmd.getColumnType(i)) {
            case Types.BLOB:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                ds.addColumn(rsmd.getColumnName(i), (short) 9, rsmd.getColumnDisplaySize(i));
                break;
            case Types.BIGINT:
                ds.addColumn(rsmd.getColumnName(i), (short) 11, rsmd.getColumnDisplaySize(i));
                break;
            case Types.INTEGER:
            case Types.SMALLINT:
                ds.addColumn(rsmd.getColumnName(i), (short) 2, rsmd.getColumnDisplaySize(i));
                break;
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
            case Types.NUMERIC:
                ds.addColumn(rsmd.getColumnName(i), (short) 4, rsmd.getColumnDisplaySize(i));
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                ds.addColumn(rsmd.getColumnName(i), (short) 8, rsmd.getColumnDisplaySize(i));
                break;
            case Types.CLOB:
            case Types.NCLOB:
                if (SqlUtility.isClobToBlob()) {
                    ds.addColumn(rsmd.getColumnName(i), (short) 9, rsmd.getColumnDisplaySize(i));
                } else {
                    ds.addColumn(rsmd.getColumnName(i), (short) 1, rsmd
                            .getColumnDisplaySize(i));
                }
                break;
            default:
                ds.addColumn(rsmd.getColumnName(i), (short) 1, rsmd.getColumnDisplaySize(i));
                break;
            }
        }

        int absoluteEnd = 0;
        int absoluteStart = 0;
        int totalRecord = 0;
        if (pageNo > 0 && pageRecord > 0) {
            // Added for any paged request, though only page 1 fills it below.
            ds.addColumn("_T_CNT", (short) 2, 10);
            if (!isUnlimited) {
                // absoluteEnd stays 0 when isUnlimited, which turns off the page-end test so every
                // row from absoluteStart on is read; e.g. page 3 with 20 per page gives start 40
                // and end 60.
                absoluteEnd = pageNo * pageRecord;
            }
            absoluteStart = (pageNo - 1) * pageRecord;
            if (absoluteStart < 0) {
                absoluteStart = 0;
            }

        }

        // last() followed by getRow() gives the total and beforeFirst() rewinds so skipping starts
        // at row 1; this requires a scrollable ResultSet. Later pages leave totalRecord at 0.
        if (pageNo == 1 && pageRecord > 0) {
            //获得结果集总数
            if (set.last()) {
                totalRecord = set.getRow();
            }
            set.beforeFirst();
        }

        //处理我们直接跳过的数据
        for (int i = 0; i < absoluteStart; i++) {
            // The result of next is ignored, so a start beyond the last row leaves the cursor
            // after the end and no rows are appended.
            set.next();
        }

        //添加记录值
        int rowIndex = 0;
        boolean forceBreak = false;
        while (set.next() && !forceBreak) {
            // With 20 per page, the row count is 20 after the 20th row, and the next pass
            // breaks. The row just fetched is discarded.
            if (absoluteEnd > 0 && ds.getRowCount() + absoluteStart >= absoluteEnd) {//如果分页超过规定数目即退出
                forceBreak = false;
                break;
            }

            // The returned index addresses every setColumn for this row.
            rowIndex = ds.appendRow();

            for (int i = 1; i <= maxColumns; i++) {
                switch (rsmd.getColumnType(i)) {
                case Types.BIGINT:
                    // getObject detects SQL NULL first, because getLong and getInt return 0 for
                    // it; nulls are stored as a null String.
                    if (set.getObject(i) == null) {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), (String) null);
                    } else {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), set.getLong(i));
                    }
                    break;
                case Types.LONGVARBINARY:
                case Types.BINARY:
                case Types.VARBINARY:
                    try {
                        byte[] bin = set.getBytes(i);
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), bin);
                    } catch (Exception e) {
                        throw new SQLException("Error Read [byte[]]:" + e.getMessage());
                    }
                    break;
                case Types.BLOB:
                    // A null BLOB, like a null CLOB below, breaks out without any setColumn,
                    // leaving that cell unset.
                    Blob blob = set.getBlob(i);
                    if (blob == null) {
                        break;
                    }
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        InputStream in = blob.getBinaryStream();
                        // getByteArray reads the whole stream into memory; any failure, including
                        // its zero-read limit, is rethrown as SQLException with the message kept.
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), SqlUtility.getByteArray(in));
                    } catch (Exception e) {
                        throw new SQLException("Error Read [BLOB]:" + e.getMessage());
                    }
                    break;
                case Types.CLOB:
                case Types.NCLOB:
                    Reader ir = set.getCharacterStream(i);
                    if (ir == null) {
                        break;
                    }
                    try {
                        // getCLOB reads the entire character stream and closes it.
                        String value = SqlUtility.getCLOB(ir);
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), value == null ? ""
                                : value);
                    } catch (Exception e) {
                        throw new SQLException("Error Read [CLOB]:" + e.getMessage());
                    }
                    break;
                case Types.DATE:
                    // Null values and strings shorter than 10 characters become an empty string;
                    // otherwise only the first 10 characters are converted, dropping any time
                    // part.
                    if (set.getObject(i) == null || set.getString(i).length() < 10) {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), "");
                    } else {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), TitUtility
                                .getDateTimeString("yyyy-MM-dd", "yyyyMMdd", set.getString(i)
                                        .substring(0, 10)));
                    }
                    break;
                case Types.TIMESTAMP:
                    // Unlike DATE, the full string including the time goes to the conversion; TIME
                    // columns are not matched here and fall to the default string branch.
                    if (set.getObject(i) == null || set.getString(i).length() < 10) {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), "");
                    } else {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), TitUtility.getDateTimeString(
                                "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", set.getString(i)));
                    }
                    break;
                case Types.INTEGER:
                case Types.SMALLINT:
                    if (set.getObject(i) != null) {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), set.getInt(i));
                    } else {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), (String) null);
                    }
                    break;
                case Types.DECIMAL:
                case Types.DOUBLE:
                case Types.FLOAT:
                case Types.REAL:
                case Types.NUMERIC:
                    if (set.getObject(i) == null) {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), (String) null);
                    } else {
                        // Kept as the BigDecimal's string, so the driver's scale survives, e.g.
                        // 1.50 stays "1.50".
                        BigDecimal bd = set.getBigDecimal(i);
                        String value = bd.toString();
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), value);
                    }
                    break;
                default:
                    // With DB_TYPE DB2, nulls stay null and other values are trimmed; otherwise
                    // NULL_TO_BLANK true stores null as "" untrimmed; otherwise null stays null.
                    // Both flags are re-read from configuration for every cell.
                    if (SqlUtility.isNullToBlank()) {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), set.getObject(i) == null ? null
                                : set.getString(i).trim());
                    } else if (SqlUtility.isNullToSpace()) {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), set.getObject(i) == null ? ""
                                : set.getString(i));
                    } else {
                        ds.setColumn(rowIndex, rsmd.getColumnName(i), set.getObject(i) == null ? null
                                : set.getString(i));
                    }
                    break;
                }
            }
        }
        //设定总计录数
        if (pageNo == 1 && ds.getRowCount() > 0) {
            ds.setColumn(0, "_T_CNT", totalRecord);
        }
    }

    /**
     * 解析结果集
     * @param set 结果集内容
     * @throws SQLException 数据库错误
     */
    public void parseResultSet(ResultSet set) throws SQLException {
        // Unpaged with no request, which the chain completes with useOrder true.
        parseResultSet(set, null, 0, 0);
    }

}
