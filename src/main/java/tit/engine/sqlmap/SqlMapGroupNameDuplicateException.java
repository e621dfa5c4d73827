/*
 * Unchecked exception carrying a duplicated group name; getMessage prefixes it with
 * SqlMapGroupName, while the superclass message still holds the bare name.
 */
package tit.engine.sqlmap;

public class SqlMapGroupNameDuplicateException extends RuntimeException {
    private final String groupId;

    public SqlMapGroupNameDuplicateException(String groupId) {
        super(groupId);
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupId;
    }

    public String getMessage() {
        return "SqlMapGroupName : " + groupId;
    }
}
