/*
 * Exposes the SQL map groups and records held by SqlMapManagerUtility as a service. Group names
 * come from its group name set, and groups and records are looked up by name. recordNameList walks
 * every group name and joins each group's full name with each of its record names.
 */
package tit.service.miplatform.rims;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tit.base.ServiceBase;
import tit.service.sqlmap.SqlMapGroup;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlMapRecord;

public class DefaultSqlMapLayoutService extends ServiceBase implements DefaultSqlMapLayoutServiceMBean, SqlMapLayout {

	@Override
	public void startService() throws Exception {
	}

	public SqlMapGroup getSqlGroup(String groupName) {
		return SqlMapManagerUtility.findSqlMapGroup(groupName);
	}

	public String[] getSqlGroupNames() {
		return this.getSqlGroupNames("");
	}

	/**
	 * A null filter is treated as empty, which keeps every group. Otherwise only names that start
	 * with the filter are kept: filter "rims" keeps "rims.user" but not "core.rims".
	 */
	public String[] getSqlGroupNames(String filter) {
		if(filter == null) filter = "";
		Iterator iter = SqlMapManagerUtility.groupNameSet().iterator();
		List groupNames = new ArrayList();
		String groupName = null;
		while(iter.hasNext()){
			groupName = ( String)iter.next();
			
			if(filter.equals("") || groupName.startsWith(filter))
				groupNames.add(groupName);
		}
		
		String[] result = new String[groupNames.size()];
		
		for(int i = 0 ; i < result.length ; i ++)
			result[i] = (String)groupNames.get(i);
		
		return result;
	}
	
	public SqlMapRecord getSqlRecord(String className){
		return SqlMapManagerUtility.getSqlRecord(className);
	}
	
	public SqlMapRecord getSqlRecord(String groupName, String recordName){
		return SqlMapManagerUtility.getSqlRecord(groupName, recordName);
	}
	
	public String[] getSqlRecordNames(String groupName) {
		
		SqlMapGroup sqlMapGroup = getSqlGroup(groupName);
		
		// An unknown group yields an empty array rather than null, so callers can loop over the
		// result directly.
		if(sqlMapGroup == null) return new String[0];
		
		return sqlMapGroup.getSqlMapNameList();
	}

	public List recordNameList() {
		String groupNames[] = getSqlGroupNames();
		List result = new ArrayList();
		SqlMapGroup group = null;
		String recordNames[] = null;
		for(int i = 0 ; i < groupNames.length ; i ++) {
			group = this.getSqlGroup(groupNames[i]);
			
			recordNames = group.getSqlMapNameList();
			// Each entry is the group's full name, a colon, then the record name, e.g. "grpA" and
			// "selectUser" give "grpA:selectUser".
			for(int j = 0 ; j < recordNames.length  ; j ++) {
				result.add(group.getFullName() + ":" + recordNames[j]);
			}
		}
		return result;
	}
}
