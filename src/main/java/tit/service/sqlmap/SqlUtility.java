/*
 * Static helpers shared by the SQL-map layer: string substitution delegated to StringOperator, CSV
 * escaping, mapping JDBC type codes to names and to numeric or string field types, reading CLOB
 * readers and BLOB streams fully into memory, building map file paths from a usecase, and parsing
 * compact date strings. Several results depend on configuration read through
 * ServiceManagerFactory.getProperty on every call (MI_CSV_TYPE, DB_TYPE, NULL_TO_BLANK,
 * DB_FETCH_SIZE, CLOB_TO_BLOB, SQL_COMMENTS), and nothing here caches those values. The class
 * holds no mutable state; its only field is the platform file separator used when building paths.
 */
package tit.service.sqlmap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import tit.base.ServiceManagerFactory;
import tit.util.StringOperator;

/**
 * sql库工具类
 */
public class SqlUtility {

    /** 文件分隔符 */
    private static final String C_FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * 替换字串中的字符
     * @param target 目标字串
     * @param str1 被替换字串
     * @param str2 替换字串
     * @return String 字串
     */
    public static String replaceSubString(String target, String str1, String str2) {
        return replaceSubString(target, str1, str2, 0);
    }

    /**
     * 替换字串中的字符
     * @param target 目标字串
     * @param str1 被替换字串
     * @param str2 替换字串
     * @param nStartPos 从第几位开始替换
     * @return String 字串
     */
    public static String replaceSubString(String target, String str1, String str2, int nStartPos) {

        return StringOperator.replaceString(target, str1, str2, nStartPos);
    }

    /**
     * 将target中所有的str1替换成str2
     * @param target 目标字串
     * @param str1 被替换字串
     * @param str2 替换字串
     * @return String 字串
     */
    public static String replaceSubStringAll(String target, String str1, String str2) {

        return StringOperator.replaceString(target, str1, str2);
    }

    /**
     * 对字符串进行处理，返回CSV可接受的字符串
     * @param value 字串
     * @return String 字串
     */
    public static String replaceStringForCsv(String value) {

        // Null and empty both return an empty string, so neither CSV mode adds surrounding quotes
        // for them.
        if (value == null || value.equals("")) {
            return "";
        }

        String spType = ServiceManagerFactory.getProperty("MI_CSV_TYPE");
        // Only an MI_CSV_TYPE of exactly "2009" selects quote doubling; any other value, or no
        // property at all, falls to the backslash-escaping branch.
        if (spType != null && spType.equals("2009")) {
            //2009改造
            value = replaceSubStringAll(value, "\"", "\"\"");
            // Line breaks become the two-character sequences \n and \r, so each value stays on one
            // physical line.
            value = replaceSubStringAll(value, "\n", "\\n");
            value = replaceSubStringAll(value, "\r", "\\r");

            // Only a comma or a single quote triggers wrapping; a value with just quotes or line
            // breaks stays unwrapped, e.g. x"y becomes x""y.
            if (value.indexOf(",") != -1 || value.indexOf("'") != -1) {//逗号或者单引号用双引号引起来
                value = "\"" + value + "\"";
            }
            return value;
        } else {
            // This mode always wraps the value in quotes and backslash-escapes quotes and
            // backslashes, leaving line breaks untouched; e.g. a"b\c becomes "a\"b\\c".
            StringBuffer sb = new StringBuffer();
            char sch[] = value.toCharArray();
            sb.append("\"");
            for (int i = 0; i < sch.length; i++) {
                switch (sch[i]) {
                case '\"': {
                    sb.append("\\\"");
                    break;
                }
                case '\\': {
                    sb.append("\\\\");
                    break;
                }
                // NUL characters are dropped from the output.
                case '\0': {
                    break; //忽略
                }
                default:
                    sb.append(sch[i]);
                }
            }
            sb.append("\"");
            return sb.toString();
        }

    }

    /**
     * Ignores MI_CSV_TYPE and always wraps in quotes; unlike the non-2009 branch of
     * replaceStringForCsv it escapes \n and \r as backslash sequences but leaves backslashes
     * themselves unescaped, and it drops NUL characters.
     */
    public static String replaceStringForCsvForXP(String value) {

        if (value == null || value.equals("")) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        char sch[] = value.toCharArray();
        sb.append("\"");
        for (int i = 0; i < sch.length; i++) {
            switch (sch[i]) {
            case '\"': {
                sb.append("\\\"");
                break;
            }
            case '\n': {
                sb.append("\\n");
                break;
            }
            case '\r': {
                sb.append("\\r");
                break;
            }
            case '\0': {
                break; //忽略
            }
            default:
                sb.append(sch[i]);
            }
        }
        sb.append("\"");
        return sb.toString();
    }

    /**
     * 将SQL TYPE转换成JAVA SQL.Types类型
     * @param typeName 类型名称
     * @return int Types类型
     */
    public static int getSqlType(String typeName) {
        // The name is trimmed, upper-cased and looked up by reflection among the constants of
        // java.sql.Types, so " integer " gives Types.INTEGER; any name without a matching field
        // falls back to VARCHAR.
        int nType = java.sql.Types.VARCHAR;

        try {
            Class cls = java.sql.Types.class;
            java.lang.reflect.Field fd = cls.getDeclaredField(typeName.trim().toUpperCase());
            nType = fd.getInt(null);
        } catch (NoSuchFieldException ex) {
            //指定的类型没有匹配 按照VARCHAR处理
            return java.sql.Types.VARCHAR;
        } catch (IllegalAccessException ex) {
            return java.sql.Types.VARCHAR;
        }
        return nType;
    }

    /**
     * 将SQL TYPE转换成MOBile数据库类型
     * @param sqlType Types类型
     * @return formFieldType MOBILE数据库类型
     */
    public static short getMiType(int sqlType) {
        return getMiType(sqlType, false);
    }

    /**
     * 将SQL TYPE转换成MOBile数据库类型
     * @param sqlType Types类型
     * @return formFieldType MOBILE数据库类型
     */
    public static short getMiType(int sqlType, boolean isClobToBlob) {
        // With the CLOB-to-BLOB flag set, every sqlType maps to 1.
        if (isClobToBlob) {
            return 1;
        }

        // Types not listed, CHAR among them, keep the default 1.
        short formFieldType = 1;
        // Binary kinds map to 9, INTEGER and SMALLINT to 2, BIGINT and the fractional kinds to 4,
        // and date and time kinds to 8; CLOB and LONGVARCHAR are listed but keep 1.
        switch (sqlType) {
        case Types.BLOB:
        case Types.LONGVARBINARY:
        case Types.BINARY:
        case Types.VARBINARY:
            formFieldType = 9;
            break;
        case Types.CLOB:
        case Types.LONGVARCHAR:
            formFieldType = 1;
            break;
        case Types.INTEGER:
        case Types.SMALLINT:
            formFieldType = 2;
            break;
        case Types.BIGINT:
            formFieldType = 4;
            break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            formFieldType = 8;
            break;
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.REAL:
        case Types.NUMERIC:
            formFieldType = 4;
            break;
        }
        return formFieldType;
    }

    public static String getMiTypeStr(int sqlType) {
        return getMiTypeStr(sqlType, false);
    }

    /**
     * Parallels getMiType but returns names: INTEGER gives "INT" while SMALLINT, not listed here,
     * falls to "STRING"; BIGINT gives "LONG" and CHAR gets its own "CHAR".
     */
    public static String getMiTypeStr(int sqlType, boolean isClobToBlob) {
        if (isClobToBlob) {
            return "STRING";
        }
        String formFieldType = "STRING";
        switch (sqlType) {
        case Types.BLOB:
        case Types.LONGVARBINARY:
        case Types.BINARY:
        case Types.VARBINARY:
            formFieldType = "BLOB";
            break;
        case Types.CLOB:
        case Types.LONGVARCHAR:
            formFieldType = "STRING";
            break;
        case Types.INTEGER:
            formFieldType = "INT";
            break;
        case Types.BIGINT:
            formFieldType = "LONG";
            break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            formFieldType = "DATE";
            break;
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.REAL:
        case Types.NUMERIC:
            formFieldType = "DECIMAL";
            break;
        case Types.CHAR:
            formFieldType = "CHAR";
            break;
        }
        return formFieldType;
    }

    public static boolean isMiDecimal(int sqlType) {
        // Covers the same five fractional codes that getMiType maps to 4.
        if (sqlType == Types.DECIMAL || sqlType == Types.DOUBLE || sqlType == Types.FLOAT
                || sqlType == Types.REAL || sqlType == Types.NUMERIC) {
            return true;
        }
        return false;
    }

    public static boolean isMiInt(int sqlType) {
        // Unlike getMiTypeStr, counts SMALLINT and BIGINT along with INTEGER.
        if (sqlType == Types.INTEGER || sqlType == Types.SMALLINT || sqlType == Types.BIGINT) {
            return true;
        }
        return false;
    }

    /**
     * 获取CLOB字段
     * @param ir
     * @return
     * @throws Exception
     */
    public static String getCLOB(Reader ir) throws Exception {

        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            // Reads in 4096-character chunks until read returns -1; the finally block closes the
            // BufferedReader and with it the Reader passed in, so callers cannot reuse ir
            // afterwards.
            br = new BufferedReader(ir, 4096);
            int readchars = 0;

            char[] buf = new char[4096];
            while ((readchars = br.read(buf, 0, 4096)) != -1) {
                sb.append(buf, 0, readchars);
            }
        } catch (Exception e) {
            throw e;
        } finally {

            if (br != null) {
                br.close();
            }
        }

        return sb.toString();
    }

    /**
     * 按照二进制流处理Blob
     * @param in
     * @return
     * @throws Exception
     */
    public static byte[] getByteArray(InputStream in) throws Exception {
        // A null stream returns null, not an empty array.
        if (in != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int cnt = 0;
            int zerocnt = 0;
            byte[] buff = new byte[2048];
            while (true) {
                cnt = in.read(buff);
                if (cnt == -1) {
                    break;
                }
                // Zero-length reads are counted across the whole stream and never reset, so the
                // tenth one aborts with IOException even if data arrived between them.
                if (cnt == 0) {
                    if (++zerocnt == 10) {
                        throw new IOException("Blob Inputstream Read-Retry-Count( "
                                              + zerocnt + " ) exceed!");
                    }
                }
                if (cnt != 0) {
                    out.write(buff, 0, cnt);
                }
            }
            out.flush();
            return out.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * 返回USECASE对应的处理类型
     * @param usecase 处理类型
     * @return recordType 处理类型
     */
    public static int getRecordType(String usecase) {

        // Matching ignores case and unknown usecases give -1; codes do not follow check order,
        // since sp_execute is 6, sp_ex_select 7 and sp_select 5. A null usecase throws
        // NullPointerException.
        int recordType = -1;

        if (usecase.equalsIgnoreCase("select")) {
            recordType = 1;
        } else if (usecase.equalsIgnoreCase("insert")) {
            recordType = 2;
        } else if (usecase.equalsIgnoreCase("update")) {
            recordType = 3;
        } else if (usecase.equalsIgnoreCase("delete")) {
            recordType = 4;
        } else if (usecase.equalsIgnoreCase("sp_execute")) {
            recordType = 6;
        } else if (usecase.equalsIgnoreCase("sp_ex_select")) {
            //执行类型简单SP String类型
            recordType = 7;
        } else if (usecase.equalsIgnoreCase("sp_select")) {
            recordType = 5;
        }

        return recordType;
    }

    public static java.sql.Date getDate(Object obj) {
        java.sql.Date d = null;
        // The pattern is chosen by input length: 10 adds the hour, 12 the minutes, 14 the seconds,
        // and any other length keeps yyyyMMdd. obj must be a String, otherwise the cast throws
        // ClassCastException.
        String pattern = "yyyyMMdd";
        SimpleDateFormat sdf = null;
        if (obj != null) {
            int len = ((String) obj).length();
            if (len == 10) {//精确到小时
                // "HH" is SimpleDateFormat's 0-23 hour field, not the 1-12 field "hh".
                pattern = "yyyyMMddHH";
            } else if (len == 12) {//精确到分
                pattern = "yyyyMMddHHmm";
            } else if (len == 14) {//精确到秒
                pattern = "yyyyMMddHHmmss";
            }
            // A ParseException is swallowed, so an unparseable string returns null just like a
            // null input.
            try {
                sdf = new SimpleDateFormat(pattern);
                // Going through getTime keeps any parsed hour, minute and second in the
                // millisecond value of the java.sql.Date.
                d = new java.sql.Date(sdf.parse((String) obj).getTime());
            } catch (ParseException e) {
            }
        }
        return d;

    }

    /**
     * 配置外部CONFIG_DIR
     * @param configDir 基本配置文件的URL
     * @param usecase 处理类型
     * @return String USECASE对应的SQLMAP文件名
     */
    public static String getSqlMapName(String configDir, String usecase) {

        //对USECASE的内容进行转换 形成类名来进行目录在文件的切换 :－>/
        String convUsecase = replaceSubString(usecase, ":", "/");
        // After the usecase's ':' is turned into '/', those slashes become the platform separator
        // where it differs; e.g. configDir "conf" and usecase "a:b" on a '/' system give
        // "conf/a/b".
        if (!"/".equals(C_FILE_SEPARATOR)) {
            convUsecase = replaceSubStringAll(convUsecase, "/", C_FILE_SEPARATOR);
        }
        String localDir = configDir;
        // A separator is appended only when missing, so "conf" and "conf/" produce the same path.
        if (!localDir.endsWith(C_FILE_SEPARATOR)) {
            localDir = localDir + C_FILE_SEPARATOR;
        }
        return localDir + convUsecase;
    }

    /**
     * 返回USECASE对应的SQLMAP记录文件名(.xml)
     * @param configDir 基本配置文件的URL
     * @param usecase 处理类型
     * @return String USECASE对应的记录文件名
     */
    public static String getSqlMapRecName(String configDir, String usecase) {

        String sqlmapRecml = getSqlMapName(configDir, usecase);
        // Appends ".xml" to getSqlMapName's path, so "a:b" under "conf" on a '/' system yields
        // conf/a/b.xml.
        return sqlmapRecml + ".xml";
    }

    public static boolean isNullToBlank() {
        // True exactly when DB_TYPE equals "DB2", case-sensitively, the same test as isDB2;
        // DatasetResultSet then trims non-null string values.
        String dbType = ServiceManagerFactory.getProperty("DB_TYPE");

        if (dbType != null && dbType.equals("DB2")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNullToSpace() {
        String nullToBlank = ServiceManagerFactory.getProperty("NULL_TO_BLANK");
        // Compared ignoring case, so "TRUE" also enables it.
        if (nullToBlank != null && nullToBlank.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDB2() {
        String dbType = ServiceManagerFactory.getProperty("DB_TYPE");
        if (dbType != null && dbType.equals("DB2")) {
            return true;
        } else {
            return false;
        }
    }

    public static int getFetchSize() {
        String fetchSize = ServiceManagerFactory.getProperty("DB_FETCH_SIZE");
        // Missing, blank or non-numeric DB_FETCH_SIZE gives -1; the value is trimmed before
        // parsing, and zero or negative numbers are returned as parsed.
        if (fetchSize == null || fetchSize.trim().equals("")) {
            return -1;
        }

        try {
            int fs = Integer.parseInt(fetchSize.trim());
            return fs;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isClobToBlob() {
        String clobToBlob = ServiceManagerFactory.getProperty("CLOB_TO_BLOB");
        if (clobToBlob != null && clobToBlob.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }
 
    public static String getSqlComments(SqlRequest req)
    {
        // Expands the SQL_COMMENTS template: text between a pair of '#' is a parameter name looked
        // up in req and replaced by its value or "<null>", and a backslash makes the next
        // character literal. E.g. "user=#id#" with id 7 yields "user=7"; an absent or empty
        // property returns null.
        String comment = ServiceManagerFactory.getProperty("SQL_COMMENTS");
        if (comment == null || comment.length() == 0) {
            return null;
        }

        boolean isNameToken = false;
        boolean isControlToken = false;
        StringBuffer comments = new StringBuffer();
        StringBuffer keyBuf = new StringBuffer();
        for (int i = 0; i < comment.length(); i++) {
            char ch = comment.charAt(i);

            // Checked before the switch, so an escaped character goes to the output even while a
            // name is being read and never becomes part of the key.
            if (isControlToken) {
                comments.append(ch);
                isControlToken = false;
                continue;
            }

            switch (ch) {
            case '\\': {
                isControlToken = true;
                break;
            }
            case '#': {//键值标记
                if (isNameToken) {//到达键值结束
                    Object value = req.getParamValue(keyBuf.toString());
                    if (value == null) {
                        comments.append("<null>");
                    } else {
                        comments.append(value);
                    }
                    isNameToken = false;
                } else {
                    isNameToken = true;
                    keyBuf = new StringBuffer();
                }
                break;
            }
            default:
                if (isNameToken) {//读取键名
                    keyBuf.append(ch);
                } else {
                    comments.append(ch);
                }
            }
        }
        // An unclosed '#' discards the collected name, and a trailing lone backslash is dropped.
        return comments.toString();

    }
}
