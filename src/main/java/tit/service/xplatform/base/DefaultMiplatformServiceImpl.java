/*
 * Runs one client service request against statements looked up by SQL id, choosing the path from
 * the request type. "CSV"/"CSV_ZIP" streams query output to a stream, "S" saves a dataset's
 * deleted, updated and inserted rows, "M" runs a statement once per input row, and any other type
 * runs one statement chosen by its record type. Every statement request is built by makeSqlRequest
 * from the record, the request datasets, variables and session info. When a key SQL id is given,
 * its first value seeds per-row keys that step by an increment and are returned in a "ds_key"
 * dataset. Statement failures are recorded on the shared ServiceExecuteStatus, and its error type
 * decides whether to collect failing row indices, commit then rethrow, or just rethrow.
 */
package tit.service.xplatform.base;

import com.tobesoft.xplatform.data.ColumnHeader;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import tit.biz.AbstractBusinessService;
import tit.biz.AbstractBusinessServiceMBean;
import tit.biz.session.UserInfo;
import tit.service.resource.TransactionManager;
import tit.service.sqlmap.SqlExecuteException;
import tit.service.sqlmap.SqlExecutor;
import tit.service.sqlmap.SqlExecutorFactory;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.SqlMapRecordNotFoundException;
import tit.service.sqlmap.SqlRequest;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.service.sqlmap.xplatform.DatasetResultSet;
import tit.service.sqlmap.xplatform.DatasetSqlExecutor;
import tit.service.sqlmap.xplatform.DatasetSqlRequestImpl;
import tit.service.xplatform.DatasetUtility;
import tit.service.xplatform.action.ServiceRequest;
import tit.util.TitUtility;

public class DefaultMiplatformServiceImpl extends AbstractBusinessService implements DefaultMiplatformService, AbstractBusinessServiceMBean{

	/**
	 * Returns the dataset produced by the chosen path, or null where that path builds none. The
	 * CSV path always returns null because its output goes straight to the stream.
	 */
	public DataSet executeService(ServiceExecuteStatus status) throws Exception {
		ServiceRequest request = status.getCurrentRequest();
		DataSetList requestDatasetList = request.getRequestDatasetList();
        Map variableList = request.getVariableList();
        UserInfo sessionInfo = request.getSessionInfo();
        
        DataSet resultDataSet = null;
        
		try{
			// The CSV path passes status.currow as the row index, so the streamed query binds its
			// parameters from that row of the input dataset.
			if(request.getType().equals("CSV") || (request.getType().equals("CSV_ZIP"))){
				status.setExec(true);
				queryStream(request.getSqlId(), requestDatasetList, variableList, request.getCSVOutStream(), sessionInfo,request.getEncoding(), status.currow);
			}else{
				if(request.getType().equals("S")){
					resultDataSet = save(request,status);
				}else if(request.getType().equals("M")){
					// The key request is built only when a key SQL id is present. A null
					// keySqlRequest tells the row executors to skip key generation entirely.
					DatasetSqlRequest sqlRequest = makeSqlRequest(request.getSqlId(), requestDatasetList, variableList, sessionInfo);
					DatasetSqlRequest keySqlRequest = null;
					
					if(!isNull(request.getKeySqlId())){
						keySqlRequest = makeSqlRequest(request.getKeySqlId(),requestDatasetList, variableList, sessionInfo);
					}
					// record types 6 and 7 are stored procedure calls
					if(sqlRequest.getRecord().getType() == 6 || sqlRequest.getRecord().getType() == 7){
						resultDataSet = executeRowForSP(sqlRequest,keySqlRequest, request.getKeyIncrementValue(), request.getKeyZeroLen(), status);
					}else{
						if(request.getExecType().equals("B")){
							resultDataSet = executeRowForBatch(sqlRequest, keySqlRequest, request.getKeyIncrementValue(), request.getKeyZeroLen(), status);
						}else{
							resultDataSet = executeRowForNormal(sqlRequest,keySqlRequest, request.getKeyIncrementValue(), request.getKeyZeroLen(), status);
						}
					}
					
				}else{
					// Single-statement path: the record type selects which executor call runs, and
					// status.setExec(true) marks that something ran before each call.
					DatasetSqlRequest resultRequest = makeSqlRequest(request.getSqlId(), requestDatasetList, variableList, sessionInfo);
					
					DatasetSqlExecutor sqlExcutor = new DatasetSqlExecutor(getConnection());
					
					switch(resultRequest.getRecord().getType())
					{
					case 1: // query
						// useOrder is switched off only for the exact value "N". A null or any
						// other value leaves the request's default ordering.
						if(request.getUseOrder()!=null && request.getUseOrder().equals("N"))
							resultRequest.setUseOrder(false); 
						status.setExec(true);
						
						resultDataSet = (DataSet) sqlExcutor.query(resultRequest
								, request.getPageNo()
								, request.getPageSize()
								, request.isReadAllData()).getResultObject();
						
						// A non-empty save flag column name doubles as the result dataset name
						// here. Otherwise the request's output name is used, and the later rename
						// at the end of this block skips type 1 so this name stays.
						if(request.getSaveFlagColumn()!=null && !request.getSaveFlagColumn().equals(""))
							resultDataSet.setName(request.getSaveFlagColumn());
						else
							resultDataSet.setName(resultRequest.getOutputName());
						
						status.setExecCnt(resultDataSet.getRowCount());
						break;
		
					case 5 : // callable query
						status.setExec(true);
						resultDataSet = (DataSet) sqlExcutor.callableQuery(resultRequest).getResultObject();
						status.setExecCnt(resultDataSet.getRowCount());
						break;
		
					case 8 : // function
						status.setExec(true);
						// callableFunction's return value is cast directly, unlike query and
						// callableQuery whose results are unwrapped through getResultObject.
						resultDataSet = (DataSet) sqlExcutor.callableFunction(resultRequest);
						status.setExecCnt(resultDataSet.getRowCount());
						break;
		
					case 6 : // procedure
						status.setExec(true);
						// Type 6 produces no dataset, only a count. callExecute throws
						// SqlExecuteException when the record demands more affected rows than the
						// call reports.
						status.setExecCnt( this.callExecute(sqlExcutor
								, resultRequest
								, resultRequest.getRecord().getResultCount()) );
						break;
		
					case 7 : // procedure returning a dataset
						status.setExec(true);
						resultDataSet = (DataSet) sqlExcutor.callableExecuteForObject(resultRequest);
						// A procedure call that yields no dataset counts as zero executed rows
						// instead of failing on getRowCount.
						if(resultDataSet==null)
							status.setExecCnt(0);
						else
							status.setExecCnt(resultDataSet.getRowCount());
						break;
		
					default :
						status.setExec(true);
						// With a key SQL id, the key query runs first and its dataset is
						// registered under its own name so the main statement can bind it. Its
						// first cell is reported as "KEY:<value>", or "KEY:NULL" when the query
						// returned no rows.
						if(!this.isNull(request.getKeySqlId()) ){
							resultDataSet = query(sqlExcutor
									, request.getKeySqlId()
									, requestDatasetList
                                    , variableList
                                    , sessionInfo );
							
							resultRequest.addParamObject(resultDataSet.getName(), resultDataSet);
							
				    		if(resultDataSet.getRowCount()>0)
								status.setMsg("KEY:"+resultDataSet.getString(0,0));
							else
								status.setMsg("KEY:NULL");
						}
						
						// The main statement runs once, and the record's result count is enforced
						// as a minimum affected-row count by execute.
						status.setExecCnt( this.execute(sqlExcutor
                                 , resultRequest
                                 , resultRequest.getRecord().getResultCount()) );
						break;
					}
										
					// Names the result with the request's output name for every non-query type;
					// type 1 already chose its name above.
					if(resultRequest.getRecord().getType()!=1 && resultDataSet!=null)
						resultDataSet.setName(resultRequest.getOutputName());
				}
			}
		}catch (SQLException e) {
			// Error type "1" records the failure on status and swallows the exception, so the
			// method returns whatever dataset was built so far (often null).
			if(request.getErrorType().equals("1")){
				status.setFail(e);
			}else if(request.getErrorType().equals("2")){
				status.setFail(e);
				// Error type "2" commits the work done so far before rethrowing, so earlier
				// statements in the same transaction persist despite this failure.
				TransactionManager.commit();
				throw e;
			}else{
				throw e;
			}
		}	
		
		return resultDataSet;		
	}

	/**
     * <pre>
     * Streem 으로 결과를 넘기면서 제작된 쿼리의 결과가 dataSet 형태로 리턴되지 않는다.
     * </pre>
     * @param sqlId sqlMap에 정의된 sqlId
     * @param dataSetList parameter dataSetList
     * @param outStream 결과가 출력될 outputStream 객체
	 * @param rowIndex 
     * @throws Exception 예외발생
     */
    protected void queryStream( String sqlId, DataSetList dataSetList, Map variableList, OutputStream outStream, UserInfo sessionInfo, String encoding, int rowIndex )throws Exception{
    	// CSV mode, the stream, the encoding and the row index must be set on the request before
    	// executor.query runs, since the query result is written to the stream rather than
    	// returned.
    	DatasetSqlRequest request = makeSqlRequest( sqlId, dataSetList, variableList, sessionInfo );
    	request.setCsvMode(true);
    	request.setCsvStream(outStream);
    	request.setEncoding(encoding);
    	request.setRowIndex(rowIndex);
    	DatasetSqlExecutor executor = new DatasetSqlExecutor(getConnection());
    	executor.query(request);
    }
    
    /**
     * <pre>
     * dataSet결과를 리턴한다.
     * key값을 쓰기위해 만들어진 instance method
     * </pre>
     * @param executor SqlExecutor 객체
     * @param sqlId sqlMap에 정의된 sqlId
     * @param dataSetList parameter dataSetList
     * @return 질의에 대한 결과 dataSet
     * @throws Exception 예외발생
     */
    protected DataSet query( SqlExecutor executor, String sqlId, DataSetList dataSetList, Map variableList, UserInfo sessionInfo )throws Exception{
        // Delegates with page number 0, page size 0 and readAll false, the same arguments save
        // uses when it fetches a key.
        return query(executor,sqlId,0,0,false,dataSetList,variableList,sessionInfo);
    }
    
    /**
     * <pre>
     * queryList에 정의된 객체로부터 작업을 만들어 
     * DB로 부터 query 수행후 return된 ResultSet을 DataSet으로 만들어서 return한다.
     * 다른 Instance Method를 참조해서 작업을 구현해도 됨... 
     * </pre>
     * @param executor SqlExecutor 객체
     * @param sqlId sqlMap에 정의된 sqlId
     * @param pageNo 보여줄 Paging번호
     * @param pageSize 보여줄 Paging 크기
     * @param readAll 모든 Row를 Paging에 상관없이 읽을 것인가?
     * @param dataSetList parameter dataSetList
     * @return 질의에 대한 결과 dataSet
     * @throws Exception 예외발생
     */
    protected DataSet query( SqlExecutor executor, String sqlId, int pageNo, int pageSize, boolean readAll, DataSetList dataSetList, Map variableList, UserInfo sessionInfo ) throws Exception{
    	
    	// Callers may pass a null executor, in which case a new DatasetSqlExecutor is opened on
    	// the current connection.
    	if(executor ==null )
    		executor = new DatasetSqlExecutor(getConnection());
    		
        DatasetSqlRequest request
                         = this.makeSqlRequest(
                              sqlId
                            , dataSetList
                            , variableList
                            , sessionInfo);
        
        DataSet dataSet =(DataSet) executor.query(request, pageNo, pageSize, readAll).getResultObject();
        
        // The result is named with the record's default output name, which is the name execute and
        // executeService then register it under as a parameter.
        if(dataSet != null)
            dataSet.setName(request.getRecord().getDefaultOutputName());
        
        return dataSet;
    }
    /**
     * <pre>
     * keySqlId가 있으면 key 질의 결과를 parameter로 추가한 뒤 request를 실행한다.
     * </pre>
     * @param executor SqlExecutor 객체
     * @param request 실행할 데이터가 들어가있는 SqlRequest객체
     * @param keySqlId key생성 질의문에 사용되는 sqlId
     * @param dataSetList parameter dataSetList
     * @return key에 대한 결과 dataSet
     * @throws Exception 예외발생
     */
    protected DataSet execute( SqlExecutor executor, DatasetSqlRequest request, String keySqlId, DataSetList dataSetList, Map variableList, UserInfo sessionInfo, ServiceExecuteStatus status )throws Exception{
        
        // Returns the key dataset, or null when no key SQL id was given. The main statement's own
        // result count is checked by the three-argument execute, which throws on shortfall.
        DataSet keyDataSet = null;
        
        if (!this.isNull(keySqlId)){
            keyDataSet = 
                this.query(executor,keySqlId,dataSetList, variableList, sessionInfo);
            // The key dataset is added before the main statement runs so the statement can
            // reference it by name.
            request.addParamObject(keyDataSet.getName(), keyDataSet);
        }
        
        this.execute(executor,request,request.getRecord().getResultCount());
        
        return keyDataSet;
    }
    
    /**
     * Runs the statement for every input row in one JDBC-style batch, generating a stepped key per
     * row when keyRequest is given. It returns the generated keys, or null when there is no key
     * request or no input row.
     */
    protected DataSet executeRowForBatch( DatasetSqlRequest request, DatasetSqlRequest keyRequest,int increValue, int keyZeroLen, ServiceExecuteStatus status )throws Exception{
    	
        status.setExec(true);

        // The input dataset is found among the request parameters under the record's input name,
        // which makeSqlRequest registered from the request datasets.
        DataSet paramDataSet = (DataSet)request.getParamObject(request.getInputName());

        if(paramDataSet==null){
            status.setFail(true,"Input Dataset ["+request.getInputName()+"] is null.");
            throw new IllegalAccessException("Input Dataset ["+request.getInputName()+"] is null.");
        }
        // An empty input dataset returns early, so neither the key query nor any batch runs.
        if(paramDataSet.getRowCount()<=0){
        	status.setExecCnt(0);
            return null;
        }
        
        DataSet keyDs = null;
        DataSet resultKeyDs = null;
        int row = 0;
        int key = 0;
        
		SqlExecutor executor = new DatasetSqlExecutor(getConnection());
		
		if (keyRequest != null) {
			// The key query runs once, before any row. Its dataset is registered as a parameter so
			// every batched row binds the key value current at that moment.
			keyDs = (DataSet) executor.query(keyRequest).getResultObject();
			request.addParamObject(keyDs.getName(), keyDs);

			// A zero or negative increment is treated as 1, so stepped keys always rise.
			if (increValue <= 0)
				increValue = 1;

			// The returned key dataset copies the key column's name and size but uses column type
			// code 2, the code the check below handles as text that is trimmed and parsed. Values
			// are stored as strings produced by getKey.
			resultKeyDs = new DataSet("ds_key");
			ColumnHeader col = keyDs.getColumn(0);
			resultKeyDs.addColumn(col.getName(), 2, col.getDataSize());
			int newRow = resultKeyDs.newRow();
			// A key column of type code 2 is read as text and parsed. Surrounding spaces are
			// trimmed first, and a non-numeric value makes Integer.parseInt throw
			// NumberFormatException.
			if (keyDs.getColumn(0).getDataType() == 2) {
				key = Integer.parseInt(keyDs.getString(0, 0).trim());
			} else {
				key = keyDs.getInt(0, 0);
			}
			resultKeyDs.set(newRow, 0, getKey(key, keyZeroLen));
			keyDs.set(0, 0, getKey(key, keyZeroLen));
		}
		
        for(row = 0 ; row < paramDataSet.getRowCount(); row++){
            request.setRowIndex(row);
            if(keyDs != null && increValue > 0 &&  row >0){
            	// Row 0 keeps the base key. Each later row gets the previous key + increValue, so
            	// row n holds base + n * increValue. With base 100 and increment 5 the rows get 100,
            	// 105, 110. keyDs is a registered parameter, so this row's statement reads the new
            	// value; a copy is appended to resultKeyDs.
            	keyDs.set(0,0, getKey(key += increValue, keyZeroLen));
            	resultKeyDs.set(resultKeyDs.newRow(),0,keyDs.getString(0,0));
            }
            
            /*Batch*/
        	if( row == 0){
	            // Row 0 opens the batch with the first row's bindings; later rows are appended to
	            // it.
	            executor.startBatch(request);
	        }else{
	        	executor.addBatch(request);
	        }
        }
        // The count reported is the number of batched statements, i.e. the input row count, not
        // the number of affected rows.
        int[] results = executor.executeBatch();
        status.setExecCnt(results.length);
        // The batch result is validated by TitUtility.isResult only when the record requires a
        // result count above zero, and a rejected result fails the whole batch with
        // SqlExecuteException.
        if( !( request==null || request.getRecord()==null || request.getRecord().getResultCount()<=0 ) 
    			&& !TitUtility.isResult(results) )
    		throw new SqlExecuteException(results);
        
		return resultKeyDs;
    }

    /**
     * Runs the statement once per input row, summing affected rows and applying the error type to
     * each failing row. It returns the generated keys, or null without a key request.
     */
    protected DataSet executeRowForNormal( DatasetSqlRequest request, DatasetSqlRequest keyRequest,int increValue, int keyZeroLen, ServiceExecuteStatus status )throws Exception{
        
        status.setExec(true);
        
        DataSet paramDataSet = (DataSet)request.getParamObject(request.getInputName());

        if(paramDataSet==null){
            status.setFail(true,"Input Dataset ["+request.getInputName()+"] is null.");
            throw new IllegalAccessException("Input Dataset ["+request.getInputName()+"] is null.");
        }
        
        DataSet keyDs = null;
        DataSet resultKeyDs = null;
        int row = 0;
        int key = 0;
        String failIndex = "";
        int execCnt = 0;
        
		SqlExecutor executor = SqlExecutorFactory.getSqlExecutor(getConnection(), SqlExecutorFactory.NOT_CLOSE);
		
		ResultSet kyeResultSet = null;
		DatasetResultSet keyResult = null;
		
		if (keyRequest != null) {
			// Unlike the batch and procedure variants, the key query here returns a raw ResultSet
			// that is converted through DatasetResultSet and then named with the key request's
			// output name before being registered.
			kyeResultSet = (ResultSet) executor.query(keyRequest).getResultObject();
			keyResult = new DatasetResultSet();
			keyResult.parseResultSet(kyeResultSet);

			keyDs = (DataSet) keyResult.getResultObject();
			keyDs.setName(keyRequest.getOutputName());
			request.addParamObject(keyDs.getName(), keyDs);

			if (increValue <= 0)
				increValue = 1;

			resultKeyDs = new DataSet("ds_key");
			ColumnHeader col = keyDs.getColumn(0);
			resultKeyDs.addColumn(col.getName(), 2, col.getDataSize());
			int newRow = resultKeyDs.newRow();
			if (keyDs.getColumn(0).getDataType() == 2) {
				key = Integer.parseInt(keyDs.getString(0, 0).trim());
			} else {
				key = keyDs.getInt(0, 0);
			}
			resultKeyDs.set(newRow, 0, getKey(key, keyZeroLen));
			keyDs.set(0, 0, getKey(key, keyZeroLen));
		}
        
        for(row = 0 ; row < paramDataSet.getRowCount(); row++){
            request.setRowIndex(row);
            if(keyDs != null && increValue > 0 &&  row >0){
            	// Same key step as the batch variant: row n gets base + n * increValue, written
            	// into keyDs before the row executes.
            	keyDs.set(0,0, getKey(key += increValue, keyZeroLen));
            	resultKeyDs.set(resultKeyDs.newRow(),0,keyDs.getString(0,0));
            }

            // Each row runs separately, so a failing row does not undo rows already executed
            // unless the exception propagates and the transaction is rolled back elsewhere.
            try{
                execCnt += this.execute(executor
                                        , request
                                        , request.getRecord().getResultCount());
            }catch(SqlExecuteException e){
                // Error type "1" collects failing row indices and continues, "2" stores the
                // failing index as the message, commits and rethrows, and anything else rethrows.
                status.setFail(true,"fail index:"+row);
				if(status.getCurrentRequest().getErrorType().equals("1") ){
						if(failIndex.equals(""))
							failIndex = row+"";
						else
							failIndex += ","+row;
				}else if(status.getCurrentRequest().getErrorType().equals("2") ){
					status.setMsg(row+"");
					TransactionManager.commit();
					throw e;
				}else{
					throw e;
				}
            }
        }
        
        // The count is the sum of affected rows over the successful rows. The message lists failed
        // indices, e.g. failures at rows 1 and 3 give "1,3", and it is empty when all rows
        // succeed.
        status.setExecCnt(execCnt);
        status.setMsg(failIndex);
		return resultKeyDs;
    }
    
    /**
     * Calls a stored procedure once per input row with the same stepped-key scheme. For type 7 it
     * merges each call's returned dataset into one result, which takes precedence over the key
     * dataset.
     */
    protected DataSet executeRowForSP( DatasetSqlRequest request, DatasetSqlRequest keyRequest,int increValue, int keyZeroLen, ServiceExecuteStatus status )throws Exception{
        
        status.setExec(true);
        
        DataSet paramDataSet = (DataSet)request.getParamObject(request.getInputName());

        if(paramDataSet==null){
            status.setFail(true,"Input Dataset ["+request.getInputName()+"] is null.");
            throw new IllegalAccessException("Input Dataset ["+request.getInputName()+"] is null.");
        }
        
        SqlExecutor executor
        = new DatasetSqlExecutor(getConnection());
        
        DataSet keyDs = null;
        DataSet resultKeyDs = null;
        int row = 0;
        int key = 0;
        String failIndex = "";
        
		if (keyRequest != null) {
			keyDs = (DataSet) executor.query(keyRequest).getResultObject();
			request.addParamObject(keyDs.getName(), keyDs);
			if (increValue <= 0)
				increValue = 1;
			resultKeyDs = new DataSet("ds_key");
			ColumnHeader col = keyDs.getColumn(0);
			resultKeyDs.addColumn(col.getName(), 2, col.getDataSize());
			int newRow = resultKeyDs.newRow();
			if (keyDs.getColumn(0).getDataType() == 2) {
				key = Integer.parseInt(keyDs.getString(0, 0).trim());
			} else {
				key = keyDs.getInt(0, 0);
			}
			resultKeyDs.set(newRow, 0, getKey(key, keyZeroLen));
			keyDs.set(0, 0, getKey(key, keyZeroLen));
		}
        
        DataSet mergedDs = null;
        for(row = 0 ; row < paramDataSet.getRowCount(); row++){
            request.setRowIndex(row);
            if(keyDs != null && increValue > 0 &&  row >0){
            	// Same key step: row n gets base + n * increValue before the call runs.
            	keyDs.set(0,0, getKey(key += increValue, keyZeroLen));
            	resultKeyDs.set(resultKeyDs.newRow(),0,keyDs.getString(0,0));
            }
            
            // For type 7, row 0's returned dataset becomes the merged result, and each later call
            // appends only its first row, copied column by column by position. With three input
            // rows the merged dataset therefore ends up with at least three rows.
            if(request.getRecord().getType() == 7){
            	//Record가 있는 Result라면 merge 한다.
            	DataSet tmpDS = (DataSet)this.callExecuteObject(executor, request);
            	if(row==0)
            		mergedDs = tmpDS;
            	else{
            		int newRow = mergedDs.newRow();
                	for(int i=0; i<mergedDs.getColumnCount();i++){
                		mergedDs.set(newRow, i, tmpDS.getObject(0,i));
                	}
            	}
            }else{
            	try{
                	// Type 6 calls enforce the record's result count and follow the same per-row
                	// error-type handling as executeRowForNormal.
                	this.callExecute(executor
                			, request
                			, request.getRecord().getResultCount());
                }catch(SqlExecuteException e){
                    status.setFail(true,"fail index:"+row);
                	if(status.getCurrentRequest().getErrorType().equals("1") ){
						if(failIndex.equals(""))
							failIndex = row+"";
						else
							failIndex += ","+row;
    				}else if(status.getCurrentRequest().getErrorType().equals("2") ){
						status.setMsg(row+"");
						TransactionManager.commit();
						throw e;
    				}else{
    					throw e;
    				}
                }
            }
        }
        
        // The executed count is the input row count even when rows failed under error type "1".
        status.setExecCnt(paramDataSet.getRowCount());
        status.setMsg(failIndex);
        return (mergedDs!=null)?mergedDs:resultKeyDs;
    }
    
    /**
     * <pre>
     * SqlMapManagerUtility에서 얻은 SqlMapRecord로 SqlRequest객체를 만든다.
     * queryList에 정의된 객체를 request로 만들어 조건에 데이터를 넣은뒤 
     * Executor에게 넘겨줄 request를 만든다.
     * </pre>
     * @param sqlId sqlMap에 정의된 sqlId
     * @param dataSetList parameter dataSetList
     * @return Executor에 넘겨줄 SqlRequest객체
     * @throws Exception 예외발생
     */
    protected DatasetSqlRequest makeSqlRequest(String sqlId, DataSetList dataSetList, Map variableList, UserInfo sessionInfo) throws Exception{
        
        // Builds a fresh request bound to the record for sqlId. Registration order is datasets,
        // then variables, then "SESSION".
        SqlMapRecord record = null;
        
        record = SqlMapManagerUtility.getSqlRecord(sqlId);
        
        if (record== null){
            // An unknown SQL id fails immediately, before any parameters are attached.
            throw new SqlMapRecordNotFoundException(sqlId);
        }
        
        DatasetSqlRequest request = new DatasetSqlRequestImpl();
        request.setSqlRecord(record);
                
        for( int i=0; i < dataSetList.size() ; i++){
            // Each request dataset is registered under its own name, which is how later lookups by
            // the record's input name find the rows to bind.
            request.addParamObject(dataSetList.get(i).getName(),dataSetList.get(i));
        }
        
        if(variableList != null){
            String key = null;
            Iterator keys = variableList.keySet().iterator();
            while(keys.hasNext()){
                key = (String)keys.next();
                request.addParamObject(key, variableList.get(key));                
            }
        }
        
        // Session values are exposed to statements under the single parameter name "SESSION", and
        // only when session info exists.
        if(sessionInfo != null)
            request.addParamObject("SESSION",sessionInfo.getAllInfo());
            
        return request;
    }
    
    /**
     * Runs a non-query statement and enforces a minimum affected-row count. A required count of -1
     * disables the check, while a required count of 1 with 0 rows affected throws
     * SqlExecuteException.
     */
    protected int execute( SqlExecutor executor, SqlRequest request, int requreCount )throws Exception{
    	int cnt = executor.execute(request);
    	
    	if(requreCount>-1 && requreCount > cnt)
			throw new SqlExecuteException("SQL Return Count is : "+cnt+" [ Required >= "+requreCount+" ]");
       	
    	return  cnt;
    }

    /**
     * Same minimum-count rule as execute, applied to a callable statement's reported count.
     */
    protected int callExecute( SqlExecutor executor, SqlRequest request, int requreCount )throws Exception{
    	int cnt = executor.callableExecute(request);
    	
    	if(requreCount>-1 && requreCount > cnt)
			throw new SqlExecuteException("SQL Return Count is : "+cnt+" [ Required >= "+requreCount+" ]");
       	
    	return  cnt;
    }

    protected Object callExecuteObject( SqlExecutor executor, SqlRequest request )throws Exception{
    	return executor.callableExecuteForObject(request);
    }
    
    /**
     * Formats a numeric key for binding: with keyZeroLen below 1 it is the plain decimal string,
     * otherwise TitUtility.zeroFill pads it to keyZeroLen.
     */
    private static String getKey(int key, int keyZeroLen){
    	if(keyZeroLen < 1){
    		return key+"";
    	}else{
    		return TitUtility.zeroFill(key+"", keyZeroLen);
    	}
    }
    
    /**
     * Saves one dataset's changes in the order delete, update, insert, each with its own SQL id
     * and each skipped when its id is empty. It returns the generated insert keys, or null.
     */
    private DataSet save(ServiceRequest status, ServiceExecuteStatus result)throws Exception{
        ServiceRequest request = status;
        DataSetList dsList = request.getRequestDatasetList();
        
        DatasetSqlRequest save;
        
        String insertSql = request.getInsertSqlId();
        String updateSql = request.getUpdateSqlId();
        String deleteSql = request.getDeleteSqlId(); 
        
        String keySql = request.getKeySqlId();
        int increValue = request.getKeyIncrementValue();
        if (increValue <= 0) increValue = 1;
        int keyZeroLen = request.getKeyZeroLen();
        String saveFlagColumn = request.getSaveFlagColumn();
        
        // Without a save flag column, rows are selected by dataset row state (removed rows, row
        // type 2, row type 1). With one, they are selected by the flag values "D", "U" and "I" in
        // that column.
        boolean saveORdelete = TitUtility.isNull(request.getSaveFlagColumn());
        
        String failIndex = "";
        
        DatasetSqlExecutor executor 
        	= new DatasetSqlExecutor(getConnection());
    	
        int[] results = null;
        
        DataSet i_DataSet = null;
        DataSet u_DataSet = null;
        DataSet d_DataSet = null;
        
    	result.setExec(true);
        
    	/*delete*/
    	if( TitUtility.isNotNull(deleteSql) ){
	    	save = makeSqlRequest( deleteSql, dsList, request.getVariableList(), request.getSessionInfo() );
	    	
	    	// Each phase looks up its dataset by the input name of its own record, so delete,
	    	// update and insert may target different datasets.
	    	d_DataSet = (DataSet)dsList.get(save.getInputName());
	    	if(d_DataSet!=null){
				if(saveORdelete){
			    	/* 발견한 Delete Row만 Exec. */
			    	if (request.getExecType().equals("B")) {
			    		for(int d=0; d<d_DataSet.getRemovedRowCount(); d++){
			    			// setDeleteRow(true) makes the row index refer to the dataset's
			    			// removed rows, so d runs from 0 to the removed-row count rather than
			    			// over the live rows.
			    			save.setDeleteRow(true);
			    	    	save.setRowIndex(d);
			    	    	if(d==0)
			    	    		executor.startBatch(save);
			    	    	else
			    	    		executor.addBatch(save);
			    	    }
		    			// The batch is executed only when at least one removed row was added,
		    			// since no batch was started otherwise.
		    			if( d_DataSet.getRemovedRowCount()>0){
			    	    	results = executor.executeBatch();
			    	    	
			    	    	if( !( save==null || save.getRecord()==null || save.getRecord().getResultCount()<=0 ) 
			            			&& !TitUtility.isResult(results) )
			            		throw new SqlExecuteException(results);
		    			}
		    		}else {
		    			for(int d=0; d<d_DataSet.getRemovedRowCount(); d++){
		    				save.setDeleteRow(true);
		    				save.setRowIndex(d);
		    					
		    				try{
	                            this.execute(executor,save,save.getRecord().getResultCount());
	                        }catch(SqlExecuteException e){
	                            result.setFail(true,"delete fail index:"+d);
	                            if(result.getCurrentRequest().getErrorType().equals("1") ){
		    							if(failIndex.equals(""))
		    								failIndex = d+"";
		    							else
		    								failIndex += ","+d;
	            				}else if(result.getCurrentRequest().getErrorType().equals("2") ){
	    							result.setMsg(d+"");
	    							TransactionManager.commit();
	    							throw e;
	            				}else{
	            					throw e;
	            				}
	                        }
		    			}
					}
				}else{
	    			// Flag-based deletes run through executeByFlag, which leaves its own failing
	    			// indices in the status message.
	    			executeByFlag(executor,d_DataSet,save,saveFlagColumn,"D",request.getExecType().equals("B"),result);
	    			// The comma is added only when both lists are non-empty, e.g. failIndex "2"
	    			// and message "4" give "2,4".
	    			failIndex += (failIndex.equals("") || result.getMsg().equals("") ? "" : ",") + result.getMsg();
				}
	    	}
    	}
    	
    	/*update*/
    	if( TitUtility.isNotNull(updateSql) ){
	    	save = makeSqlRequest( updateSql, dsList, request.getVariableList(), request.getSessionInfo() );
	    	u_DataSet = (DataSet)dsList.get(save.getInputName());
	    	
	    	
	    	if( u_DataSet!=null ){
	    		if(saveORdelete){
			    	// r counts rows added to the batch, so the batch is started on the first
			    	// updated row and executed only when r is above zero.
			    	int r = 0;
			    	
			    	/* 발견한 Update Row만 Exec. */
			    	for(int i=0; i<u_DataSet.getRowCount(); i++){
	    	            // row type 2: updated row
	    	            if( u_DataSet.getRowType(i)==2 ){
	    	                save.setRowIndex(i);
	    	                if(request.getExecType().equals("B")){
				    	    	if(r==0)
				    	    		executor.startBatch(save);
				    	    	else
				    	    		executor.addBatch(save);
				    	    	r++;
				    	    }else{
					    	    try{
		                            this.execute(executor,save,save.getRecord().getResultCount());
		                        }catch(SqlExecuteException e){
		                            result.setFail(true,"update fail index:"+i);
		                            if(result.getCurrentRequest().getErrorType().equals("1") ){
		    							if(failIndex.equals(""))
		    								failIndex = i+"";
		    							else
		    								failIndex += ","+i;
		            				}else if(result.getCurrentRequest().getErrorType().equals("2") ){
		    							result.setMsg(i+"");
		    							TransactionManager.commit();
		    							throw e;
		            				}else{
		            					throw e;
		            				}
		                        }
				    	    }
	    	            }
	    	        	
			        }
	    	        
			    	if(r>0){
				    	results = executor.executeBatch();
				    	if( !( save==null || save.getRecord()==null || save.getRecord().getResultCount()<=0 ) 
		            			&& !TitUtility.isResult(results) )
		            		throw new SqlExecuteException(results);
			    	}
		    	}else{
		    		executeByFlag(executor,u_DataSet,save,saveFlagColumn,"U",request.getExecType().equals("B"),result);
		    		failIndex += (failIndex.equals("") || result.getMsg().equals("") ? "" : ",") + result.getMsg();
		    	}
	    	}
    	}
    	
    	// The key dataset is fetched lazily at the first selected insert row, so no key query runs
    	// when there is nothing to insert.
    	DataSet keyDS = null;
    	DataSet resKeyDS = null;
    	
    	/*insert*/
    	if( TitUtility.isNotNull(insertSql) ){
    		save = makeSqlRequest( insertSql, dsList, request.getVariableList(), request.getSessionInfo() );
    		i_DataSet = (DataSet)dsList.get(save.getInputName());
	    	
    		if( i_DataSet!=null ){
	    		
		    	int row = 0;
		    	int key = 0;
		    	
		        for(int r = 0; r < i_DataSet.getRowCount(); r++){
		        	boolean isBlank = false;
		        	if(saveORdelete){
			        	// row type 1: inserted row
			        	if(i_DataSet.getRowType(r)==1){
			        		isBlank = true;
	    	            }
		        	}else{
		        		// A missing or empty flag cell reads as "", so only rows flagged exactly
		        		// "I" are inserted.
		        		if(DatasetUtility.getString(i_DataSet, r, saveFlagColumn, "").equals("I") ){
			        		isBlank = true;
	    	            }
		        	}
		        	if(isBlank){
		        		save.setRowIndex(r);
			    		
			    		if(keyDS==null && TitUtility.isNotNull(keySql)){
				    		// The key query is run with the shared executor and all request
				    		// datasets, then registered so each insert binds the current key.
				    		keyDS =  query(executor
											,	keySql
											,	0
											,	0
											,	false
											,	dsList
			                                , request.getVariableList()
			                                , request.getSessionInfo() );
				            if(keyDS!=null){
				            	save.addParamObject(keyDS.getName(), keyDS);
				        		
						    	resKeyDS = new DataSet( "ds_key" );
								ColumnHeader col = keyDS.getColumn(0);
								resKeyDS.addColumn(col.getName(), 2, col.getDataSize());
								
								int newRow = resKeyDS.newRow();
								
								if (keyDS.getColumn(0).getDataType() == 2) {
									key = Integer.parseInt(keyDS.getString(0, 0).trim());
								} else {
									key = keyDS.getInt(0, 0);
								}
								resKeyDS.set(newRow,0,getKey(key,keyZeroLen)+"");
								keyDS.set(0,0,getKey(key,keyZeroLen)+"");
				            }
			    		}
			    		
			    		// row counts insert rows already batched or executed, not the dataset
			    		// index, so the first selected row keeps the base key even when it is not
			    		// row 0.
			    		if(keyDS != null && increValue > 0 &&  row >0){
			    			// row counts the insert rows already executed or batched, so the first
			    			// selected row keeps the base key and later ones step as in the other
			    			// row loops.
			    			keyDS.set(0,0, getKey(key += increValue, keyZeroLen));
		    				// The stepped key is copied with getObject here, where the row loops
		    				// above use getString.
		    				resKeyDS.set(resKeyDS.newRow(),0,keyDS.getObject(0,0));
        				}

			    		if(request.getExecType().equals("B")){
				    	    if( row==0)
								executor.startBatch(save);
							else
								executor.addBatch(save);
				    	    row++;
		                }else{
		                	// In the non-batch path row is incremented before executing, so a row
		                	// that fails under error type "1" still consumes a key step.
		                	row++;
		                	try{
		                        this.execute(executor,save,save.getRecord().getResultCount());
		                    }catch(SqlExecuteException e){
		                        result.setFail(true,"insert fail index:"+r);
		                        if(result.getCurrentRequest().getErrorType().equals("1") ){
	    							if(failIndex.equals(""))
	    								failIndex = r+"";
	    							else
	    								failIndex += ","+r;
		        				}else if(result.getCurrentRequest().getErrorType().equals("2") ){
	    							result.setMsg(r+"");
	    							TransactionManager.commit();
	    							throw e;
		        				}else{
		        					throw e;
		        				}
		                        
		                    }
		                }
		        	}
		        }
		        // The insert batch runs only if at least one row was batched, with the same
		        // result-count validation as the other phases.
		        if(row>0 && request.getExecType().equals("B")){
			    	results = executor.executeBatch();
			    	if( !( save==null || save.getRecord()==null || save.getRecord().getResultCount()<=0 ) 
	            			&& !TitUtility.isResult(results) )
	            		throw new SqlExecuteException(results);
		    	}
	    	}
	    }
    	// The status message is replaced with all failing indices gathered across the delete,
    	// update and insert phases.
    	result.setMsg(failIndex);
    	
    	return resKeyDS;
    }
    
    /**
     * Runs the statement for every row whose flag column equals value, batched or one at a time.
     * It returns the batch results, or null when nothing was batched.
     */
    protected int[] executeByFlag(SqlExecutor executor, DataSet src, DatasetSqlRequest r, String flagColumn, String value, boolean gbBatch, ServiceExecuteStatus result)throws Exception {
    	int r_cnt = 0;
        int[] results = null;
        String failIndex = "";
    	for(int i=0; i< src.getRowCount(); i++){
	        if( DatasetUtility.getString(src, i, flagColumn, "").equals(value) ){
	            r.setRowIndex(i);
	            
	            if(gbBatch){
	            	if(r_cnt==0)
	                    executor.startBatch(r);
	                else
	                	executor.addBatch(r);
	                r_cnt++;
	            }else{
	            	try{
                        this.execute(executor,r,r.getRecord().getResultCount());
                    }catch(SqlExecuteException e){
	        			// The failure message says "delete" only for value "D" and "update" for
	        			// any other value.
	        			result.setFail(true,(value.equals("D")?"delete":"update")+" fail index:"+i);
	        			if(result.getCurrentRequest().getErrorType().equals("1") ){
	        				if(failIndex.equals(""))
	        					failIndex = i+"";
	        				else
	        					failIndex += ","+i;
	        			}else if(result.getCurrentRequest().getErrorType().equals("2") ){
	        				result.setMsg(i+"");
	        				TransactionManager.commit();
	        				throw e;
	        			}else{
	        				throw e;
	        			}
	        		}
	            }
	        }
    	}
    	    	
        // r_cnt is the number of rows added to the batch, so executeBatch is called only when a
        // batch was started.
        if(r_cnt>0){
        	results = executor.executeBatch();
	    	if( !( r==null || r.getRecord()==null || r.getRecord().getResultCount()<=0 ) 
        			&& !TitUtility.isResult(results) )
        		throw new SqlExecuteException(results);
    	}
        // Sets the message to this call's failing indices only, and save merges that message into
        // its own running list.
        result.setMsg(failIndex);
        return results;
    }
}
