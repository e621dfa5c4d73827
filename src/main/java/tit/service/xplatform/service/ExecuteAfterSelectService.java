package tit.service.xplatform.service;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;

import java.util.Map;

/**
 * Runs a select, then picks the found or not-found follow-up SQL by whether the select returned
 * rows. Either follow-up id may be omitted, but not both.
 */
public interface ExecuteAfterSelectService {

	/** 
	 * 첫번째 Key Select 
	 * @param sqlId
	 * @param foundSqlId
	 * @param notFoundSqlId
	 * @param ds
	 * @return
	 * @throws Exception
	 */
	public DataSet execute(String sqlId ,String foundSqlId , String notFoundSqlId , DataSetList ds  ) throws Exception ;
	
	/*** 
	 * 
	 * @param sqlId
	 * @param foundSqlId
	 * @param notFoundSqlId
	 * @param ds
	 * @param variableMap
	 * @return
	 * @throws Exception
	 */
	public DataSet execute(String sqlId ,String foundSqlId , String notFoundSqlId , DataSetList ds  , Map variableMap) throws Exception ;
	
	/** 
	 * 첫번째 Key Select 
	 * @param sqlId
	 * @param foundSqlId
	 * @param notFoundSqlId
	 * @param ds
	 * @return
	 * @throws Exception
	 */
	public DataSet execute(String sqlId ,String foundSqlId , String notFoundSqlId , DataSet ds  ) throws Exception ;
	
	/***
	 * 
	 * @param sqlId
	 * @param foundSqlId
	 * @param notFoundSqlId
	 * @param selectDs
	 * @param variableMap
	 * @return
	 */
	public DataSet execute(String sqlId ,String foundSqlId , String notFoundSqlId , DataSet selectDs , Map variableMap) throws Exception ;
	
}
