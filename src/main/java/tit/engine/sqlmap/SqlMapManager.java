package tit.engine.sqlmap;

public interface SqlMapManager {
	
    
    /**
     * Modify SqlMapGroup
     * @param group
     * @throws SqlMapException
     */
    public void changeSqlMapGroup(SqlMapGroupInfo group) throws SqlMapException;
    /**
     * add SqlMapGroup
     * @param group
     * @throws SqlMapException
     */
    public void addSqlMapGroup(SqlMapGroupInfo group) throws SqlMapException;
    
    /**
     * Delete SqlMapGroup
     * @param groupName
     * @param deleteChild
     * @throws SqlMapException
     */
    public void deleteSqlMapGroup(String groupName, boolean deleteChild) throws SqlMapException;

    public void deleteSqlMapGroup(String groupName) throws SqlMapException;
    
    /**
     * change SqlMapRecord
     * @param record
     * @throws SqlMapException
     */
    public void changeSqlMapRecord(SqlMapRecordInfo record) throws SqlMapException;
    /**
     * add SqlMapRecord
     * @param record
     * @throws SqlMapException
     */
    public void addSqlMapRecord(SqlMapRecordInfo record) throws SqlMapException;
     
    /**
     * Delete SqlMapRecord
     * @param groupName 레코드가 속해있는 그룹명.
     * @param sqlId 레코드의 SqlId
     * @throws SqlMapException
     */
    public void deleteSqlMapRecord(String groupName,String sqlId) throws SqlMapException;
}
