package tit.engine.sqlmap;

/**
 *
 * SqlMap Name이 존재 하는 경우에 발생하는 Exception.<br/>
 * 발생 조건 <br/>
 * -SqlMap Inster, Update시 이전에 같은 이름 존재하는 경우.
 */
public class SqlMapNameDuplicateException extends RuntimeException {
	private final String groupId;
	private final String sqlName;
	
	public SqlMapNameDuplicateException(String sqlId) {
		this(sqlId.indexOf(":")==-1?"":sqlId.substring(0, sqlId.indexOf(":")),sqlId.substring(sqlId.indexOf(":")+1));
	}
	
	public SqlMapNameDuplicateException(String groupName,String sqlName) {
		this.groupId =  groupName;
		this.sqlName = sqlName;
	}
	
	public String getGroupName() {
		return groupId;
	}
	
	public String getSqlMapName() {
		return sqlName;
	}
	
	public String getSqlMapFullName() {
		return getGroupName() + ":" + getSqlMapName(); 
	}
	
	@Override
	public String getMessage() {
		return "SqlMapName : " + getSqlMapFullName();
	}
}
