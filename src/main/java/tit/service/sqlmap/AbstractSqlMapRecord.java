/*
 * Holds one SQL map record: its name, group, input and output columns, result count, flags and a
 * list of SQL paragraphs that subclasses fill in. The TEXT paragraphs are joined into a template.
 * That template is parsed once, on first demand, into a static SQL string with '?' placeholders
 * and two maps from placeholder position to parameter name and to read type. getStaticSql,
 * getStaticParam and getStaticParamReadType can each trigger that parse, and one run fills all
 * three results, so later calls reuse them.
 */
package tit.service.sqlmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSqlMapRecord implements Serializable, SqlMapRecord, SqlMapRecordWorker {

     protected String mDefaultInputName;

     protected String mDefaultOutputName;

     protected String mDescription;

     protected String mName;

     private static final String C_GROUP = ":";

     protected SqlMapGroup mGroup;

     protected List mInputColumns = new ArrayList();

     protected List mOutputColumns = new ArrayList();

     protected int mResultCount = -1;

     protected boolean mReload = false;

     protected boolean mMonitoring = false;

     protected boolean mDynamic = false;

     protected List mSql = new ArrayList();

     protected int mSqlType = 1;

     // Static SQL
     protected String mStaticSql;

     /**
      * Both maps are keyed by Integer position, counted from 0 in placeholder order, and stay null
      * until parseSql runs.
      */
     protected Map mStaticParam;

     protected Map mStaticParamRead;

     public String getDefaultInputName() {
        return mDefaultInputName;
    }

    public String getDefaultOutputName() {
        return mDefaultOutputName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFullName() {
        // For a group whose full name is default and a record named select, this yields
        // default:select; with no group it is just the name.
        return mGroup == null ? getName() : mGroup.getFullName() + C_GROUP + getName();
    }

    public SqlMapColumn[] getInputColumns() {
        SqlMapColumn[] tmp = new SqlMapColumn[mInputColumns.size()];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = (SqlMapColumn) mInputColumns.get(i);
        }
        return tmp;

    }

    public String getName() {
        return mName;
    }

    public SqlMapColumn[] getOutputColumns() {
        SqlMapColumn[] tmp = new SqlMapColumn[mOutputColumns.size()];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = (SqlMapColumn) mOutputColumns.get(i);
        }
        return tmp;

    }

    /**
     * Returns the live list rather than a copy, so changes made by callers alter what
     * getTemplateSql and parseSql see.
     */
    public List getParagraph() {
        return mSql;
    }

    public int getResultCount() {
        return mResultCount;
    }

    public SqlMapGroup getSqlMapGroup() {
        return mGroup;
    }

    public String getTemplateSql() {
        List paragraph = getParagraph();
        SqlParagraph sqlParagraph = null;

        StringBuffer sqlBuffer = new StringBuffer();

        // Only TEXT paragraphs take part, joined by a single space; paragraphs of other types are
        // left out of the template.
        for (int i = 0; i < paragraph.size(); i++) {
            sqlParagraph = (SqlParagraph) paragraph.get(i);

            if (sqlParagraph.getType() == SqlParagraph.TEXT) {
                if (sqlBuffer.length() > 0) {
                    sqlBuffer.append(" ");
                }
                sqlBuffer.append(sqlParagraph.toString());

            }

        }
        return sqlBuffer.toString();
    }

    public String toString() {
        List paragraph = getParagraph();
        SqlParagraph sqlParagraph = null;

        StringBuffer sqlBuffer = new StringBuffer();

        for (int i = 0; i < paragraph.size(); i++) {

            sqlParagraph = (SqlParagraph) paragraph.get(i);

            // Unlike getTemplateSql, this lists every paragraph, each on its own line.
            sqlBuffer.append(sqlParagraph.toString()).append("\n");

        }

        return sqlBuffer.toString();
    }

    public int getType() {
        return mSqlType;
    }

    public String getTypeStr() {
        // mSqlType is used as an array index, so it must lie within the bounds of TYPE_NAME.
        return TYPE_NAME[mSqlType];
    }

    public boolean isDynamic() {
        return mDynamic;
    }

    public boolean isMonitoring() {
        return mMonitoring;
    }

    public boolean isReload() {
        return mReload;
    }

    public Map getStaticParam() {
        // A dynamic record is parsed here as well, since only getStaticSql checks the dynamic
        // flag.
        if (mStaticParam == null) {
            parseSql();
        }
        return mStaticParam;
    }

    public Map getStaticParamReadType() {
        if (mStaticParamRead == null) {
            parseSql();
        }
        return mStaticParamRead;
    }

    public String getStaticSql() {
        // if record is dynamic, no generate static sql data
        if (!isDynamic() && mStaticSql == null) {
            parseSql();
        }

        return mStaticSql;
    }

    public SqlMapColumn getInputColumn(String name) {

        // Scans a fresh copy of the list with exact, case-sensitive name matching; it returns the
        // first hit when names repeat and null when nothing matches.
        SqlMapColumn[] tmp = getInputColumns();

        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].getName().equals(name)) {
                return tmp[i];
            }
        }

        return null;
    }

    public SqlMapColumn getOutputColumn(String name) {

        SqlMapColumn[] tmp = getOutputColumns();

        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].getName().equals(name)) {
                return tmp[i];
            }
        }

        return null;
    }

    // Replaces each #name:read# parameter of the template SQL with '?' and
    // records the parameter names and read types by position.
    private void parseSql() {
        // Worked example: A = #id:int# AND B = #name# becomes A = ? AND B = ?, with names {0=id,
        // 1=name} and read types {0=int, 1=}; the second read type is empty because tmp2 was reset
        // at the previous closing #.
        mStaticParam = new HashMap();
        mStaticParamRead = new HashMap();

        String sql = getTemplateSql();

        boolean isParam = false;
        boolean isParamRead = false;

        int index = 0;

        StringBuffer sb = new StringBuffer();

        // buffer for other use
        StringBuffer tmp = new StringBuffer();
        StringBuffer tmp2 = new StringBuffer();

        boolean isComment = false;

        boolean isSglQuoat = false;

        boolean isEscape = false;

        // The scan works as a small state machine. Two dashes open a line comment that is copied
        // verbatim up to the newline, a backslash copies the next character literally, and a pair
        // of # marks encloses a parameter whose optional read type follows a colon.
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);

            // Inside a single line comment, copy everything up to the line end
            if (isComment && isSglQuoat) { // Single Line comment
                // Everything inside a line comment, including # and :, is copied unchanged, so
                // markers there never become placeholders.
                if (c == '\n') {
                    isComment = false;
                    isSglQuoat = false;
                }
                sb.append(c);
                continue;
            }

            if (isEscape) {
                sb.append(c);
                isEscape = false;
                continue;
            }

            switch (c) {
            case '\\':
                // The backslash itself is not copied; only the character after it is.
                isEscape = true;
                isComment = false;
                break;
            case '-':
                // Every other branch clears isComment, so a dash followed by any other character
                // starts no comment; only two adjacent dashes do.
                if (isComment) { // previous '-'
                    isSglQuoat = true;
                } else {
                    isComment = true;
                }
                sb.append(c);
                break;
            case '#':
                isComment = false;
                if (isParam) { // the closing #
                    // index grows only here, so positions stay contiguous from 0. tmp2 is reset so
                    // that a following parameter with no colon records an empty read type.
                    sb.append("?");
                    mStaticParam.put(new Integer(index), tmp.toString());
                    mStaticParamRead.put(new Integer(index++), tmp2.toString());
                    isParam = false;
                    isParamRead = false;
                    tmp2 = new StringBuffer();
                } else { // the opening #
                    isParam = true;
                    tmp = new StringBuffer();
                }
                break;
            case ':':
                isComment = false;
                if (isParam) { // start of the read type inside a parameter
                    isParamRead = true;
                    tmp2 = new StringBuffer();
                } else {
                    // Outside a parameter, a colon is ordinary SQL text and is kept.
                    sb.append(c);
                }
                break;
            default:
                isComment = false;
                if (isParamRead) { // read type char processing
                    tmp2.append(c);
                } else if (isParam) { // parameter name char processing
                    tmp.append(c);
                } else { // not parameter to append at SQL
                    sb.append(c);
                }
                break;
            }
        }

        mStaticSql = sb.toString();
    }

}
