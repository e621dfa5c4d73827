/*
 * Read-only lookup contract for SQL map groups and records by name. It also offers prefix
 * filtering of group names and a flat list of group-qualified record names.
 */
package tit.service.miplatform.rims;

import java.util.List;

import tit.service.sqlmap.SqlMapGroup;
import tit.service.sqlmap.SqlMapRecord;

public interface SqlMapLayout {

	public abstract String[] getSqlRecordNames(String groupName);

	public abstract SqlMapRecord getSqlRecord(String className);

	public abstract SqlMapRecord getSqlRecord(String groupName, String className);

	public abstract String[] getSqlGroupNames();

	public abstract String[] getSqlGroupNames(String filter);

	public abstract SqlMapGroup getSqlGroup(String groupName);
	
	public List recordNameList();

}
