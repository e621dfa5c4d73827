/*
 * Looks up SQL map groups and records, by group and record name or by one full name, and tests
 * whether they exist. It also reports the service name, config URL and SQL map directory path.
 */
package tit.service.sqlmap;

import java.util.Set;

public interface SqlMapFactory{
  
  public SqlMapRecord getSqlMapRecord(String groupName, String recordName);
  
  public SqlMapRecord getSqlMapRecord(String fullName);
  
  public SqlMapGroup getSqlMapGroup(String groupName);
  
  public boolean containsGroup(String groupName);
  
  public boolean containsRecord(String groupName, String recordName);
  
  public boolean containsRecord(String fullName);
  
  public Set groupNameSet();
  
  public String getServiceName();
  
  public String getServiceConfigUrl();
  
  public String getSqlMapDirPath();
  
 }
