/*
 * Keeps a named, ordered list of SQL map names together with a parent group, a factory and
 * descriptive settings, and reports them through the SqlMapGroup interface. The list is the only
 * state that the mutators here change. Description, level, reload and monitoring are only read in
 * this class, so they keep their initial values unless a subclass sets them.
 */
package tit.service.sqlmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AbstractSqlMapGroup
    implements Serializable, SqlMapGroup {

    /**
     * Holds raw String entries, so add keeps duplicates and remove drops only the first equal
     * entry.
     */
    protected List mSqlList = new ArrayList();

    protected String mDesc;

    protected boolean mReload = false;

    protected boolean mMonitoring = false;

    protected SqlMapGroup mParent = null;

    protected String mName = null;

    protected int mLevel = 0;

    protected SqlMapFactory mFactory = null;

    private static final String C_DEFAULT_GROUP_NAME = "default";

    public AbstractSqlMapGroup(SqlMapGroup parent, SqlMapFactory factory, String name) {
        mParent = parent;
        mFactory = factory;
        mName = name;
    }

    public void add(String sql) {
        mSqlList.add(sql);
    }

    public void remove(String sql) {
        mSqlList.remove(sql);
    }

    public boolean contains(String sql) {
        return mSqlList.contains(sql);
    }

    public SqlMapFactory getSqlMapFactory() {
        return mFactory;
    }

    /**
     * Gives the bare name with no parent prefix, unlike a record's full name, which joins its
     * group's full name with a colon.
     */
    public String getFullName() {
        return getName();
    }

    public String getName() {
        return mName;
    }

    public SqlMapGroup getParent() {
        return mParent;
    }

    public String[] getSqlMapNameList() {
        // Copies the entries into a new array, so callers can change the result without touching
        // the list.
        String[] tmp = new String[mSqlList.size()];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = (String) mSqlList.get(i);
        }

        return tmp;

    }

    public boolean isReload() {
        return mReload;
    }

    public int size() {
        return mSqlList.size();
    }

    public void clear() {
        mSqlList.clear();
    }

    public String toString() {

        return "SqlMap Group Name : " + getFullName() + "\nDescription : " + mDesc + "\nSize : " + size()
                + "\nLevel : " + mLevel + "\nReload : " + isReload() + "\nMonitoring : " + isMonitoring();
    }

    public String getDescription() {
        return mDesc;
    }

    public int getLevel() {
        return mLevel;
    }

    public boolean isMonitoring() {
        return mMonitoring;
    }
}
