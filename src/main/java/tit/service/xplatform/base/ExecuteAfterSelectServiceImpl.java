/*
 * For an "AS" request, runs a select and then, depending on whether rows were found, runs the
 * request's update (found) or insert (not found) SQL. Every request dataset and variable is bound
 * to all three statements. If either follow-up record has type 1, the select runs once on whole
 * datasets and the result of the chosen follow-up is returned. Otherwise the select runs once per
 * input row, and each row's follow-up runs immediately or, for exec type "B", joins a batch
 * executed after the loop, and null is returned. Progress and failures are written through
 * ServiceExecuteStatus.
 */
package tit.service.xplatform.base;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tit.biz.AbstractBusinessService;
import tit.service.sqlmap.NotCloseSqlExecutor;
import tit.service.sqlmap.SimpleSqlExecutor;
import tit.service.sqlmap.SqlExecuteException;
import tit.service.sqlmap.SqlExecutor;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.SqlMapRecordNotFoundException;
import tit.service.sqlmap.SqlRequest;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.service.sqlmap.xplatform.DatasetSqlExecutor;
import tit.service.sqlmap.xplatform.DatasetSqlRequestImpl;
import tit.service.xplatform.action.ServiceRequest;
import tit.util.TitUtility;

public class ExecuteAfterSelectServiceImpl extends AbstractBusinessService implements ExecuteAfterSelectService {	
	/**
	 * 
	 * @param resultCount > -1 이면  체크 , < 0 이면 결과 무시
	 * @throws Exception
	 */
	protected int execute(SqlExecutor ex,SqlRequest request,int resultCount)throws Exception{
		// Runs the request and, when resultCount is zero or more, requires at least that many
		// rows. For example, resultCount 1 with a result of 0 throws SqlExecuteException, while -1
		// skips the check.
		int result=ex.execute(request);
		
		if(resultCount>-1){
			if(resultCount > result){
				throw new SqlExecuteException("SQL Return Count is : "+result+" [ Required >= "+resultCount+" ]");
			}			
		}
		return result;
	}
	/**
	 * Request Dataset 데이터를 읽어서 쿼리를 실행한다.
	 */
	public DataSet executeService(ServiceExecuteStatus status)throws Exception{
		// The row is marked executed before any check, so a row that later throws still shows EXEC
		// "Y".
		status.setExec(true);
		ServiceRequest request=status.getCurrentRequest();
		String sqlId =request.getSqlId(); 
		String insSqlId  =request.getInsertSqlId(); 
		String updSqlId  =request.getUpdateSqlId(); 
		DataSetList dsList =request.getRequestDatasetList();
		Map variableList =request.getVariableList();
		 
		// At least one follow-up id is required. The select id is checked only by the record
		// lookup below.
		if(insSqlId ==null&& updSqlId ==null) throw new IllegalArgumentException("Found and Not Found Sql Id is null.");
		DataSet returnDSet=null;
		SqlMapRecord record = SqlMapManagerUtility.getSqlRecord(sqlId);
		if(record ==null) 
			throw new SqlMapRecordNotFoundException(sqlId);
		//--- 기본 셀렉트 sql 준비 ---------
		DatasetSqlRequest selectReq= new DatasetSqlRequestImpl();
		selectReq.setSqlRecord(record);		
		
		//--- update 부분 준비 (found) ---------------------------------- 
		DatasetSqlRequest foundReq=null;
		
		if(TitUtility.isNotNull(updSqlId )){
			SqlMapRecord foundRecord = SqlMapManagerUtility.getSqlRecord(updSqlId );
			if(foundRecord ==null) 
				throw new SqlMapRecordNotFoundException(updSqlId);
	
			foundReq= new DatasetSqlRequestImpl();
			foundReq.setSqlRecord(foundRecord);
		}
		
		//--- insert 부분 준비 (not found) ----------------------------------
		DatasetSqlRequest notFoundReq=null;
		
		if(TitUtility.isNotNull(insSqlId )){
			SqlMapRecord notFoundRecord = SqlMapManagerUtility.getSqlRecord(insSqlId );
			if(notFoundRecord ==null) 
				throw new SqlMapRecordNotFoundException(insSqlId );
	
			notFoundReq= new DatasetSqlRequestImpl();
			notFoundReq.setSqlRecord(notFoundRecord);
		}
		
		//--- select 쿼리 실행 ----------------
		//---bind 변수 셋팅 
		for(int idx=0;idx < dsList.size();idx++){
			// Each request dataset is registered under its own name on all three requests, so any
			// of the statements can bind it.
			selectReq.addParamObject(dsList.get(idx).getName(),dsList.get(idx));
			if(foundReq!=null)
				foundReq.addParamObject(dsList.get(idx).getName(),dsList.get(idx));
			
			if(notFoundReq!=null)
				notFoundReq.addParamObject(dsList.get(idx).getName(),dsList.get(idx));
		}
		if( variableList!=null){
			String key=null;
			Iterator itr= variableList.keySet().iterator();
			while( itr.hasNext()){
				key=(String)itr.next();
				selectReq.addParamObject(key,variableList.get(key));
				if(foundReq!=null)
					foundReq.addParamObject(key,variableList.get(key));
				if(notFoundReq!=null)
					notFoundReq.addParamObject(key,variableList.get(key));
			}	
		}
		// If either follow-up record has type 1, the whole-dataset path below runs. Otherwise the
		// per-row path in the else branch runs.
		if(
				(foundReq!=null && foundReq.getRecord().getType()==1)
				|| (notFoundReq!=null&&notFoundReq.getRecord().getType()==1)
			){
			SqlExecutor ex= new DatasetSqlExecutor(getConnection());
		
			returnDSet=(DataSet)ex.query(selectReq).getResultObject();
			// setExecCnt also sets EXEC to "Y" and records the select's row count as EXEC_CNT.
			status.setExecCnt(returnDSet.getRowCount());
			if(returnDSet!=null&&returnDSet.getRowCount()>0){
				status.setMsg("EXEC FOUND");
				if(foundReq!=null){
					// The select result is bound under its own name so the follow-up SQL can use
					// the selected values. The dataset that is returned then becomes the
					// follow-up's result.
					foundReq.addParamObject(returnDSet.getName(),returnDSet);
					if(foundReq!=null) returnDSet=(DataSet)ex.query(foundReq).getResultObject();
				}
			}else{
				status.setMsg("EXEC NOT FOUND");
				if(notFoundReq!=null){
					notFoundReq.addParamObject(returnDSet.getName(),returnDSet);
					if(notFoundReq!=null) returnDSet=(DataSet)ex.query(notFoundReq).getResultObject();
				}
			}
			return returnDSet;
		}else{//select found. not found 의 batch 또는 row 단위 실행
			NotCloseSqlExecutor queryEx= new NotCloseSqlExecutor(getConnection());
			SimpleSqlExecutor foundEx =null;
			SimpleSqlExecutor notFoundEx =null;
			if(foundReq!=null) foundEx =new SimpleSqlExecutor(getConnection());
			if(notFoundReq!=null) notFoundEx=new SimpleSqlExecutor(getConnection());
		
			int foundBatchCnt=0;
			int notFoundBatchCnt=0;
			Map row=new HashMap();
			
			// The loop input comes from the found request's input name, or from the not-found
			// request's when there is no found request.
			DataSet requestDS=dsList.get(foundReq!=null?foundReq.getInputName():notFoundReq.getInputName());
			//------------------------------------------------------------------
			StringBuffer 	foundMSG = new StringBuffer();
			//------------------------------------------------------------------
			ResultSet resultSet=null;
			ResultSetMetaData metaData=null;
			int columnCount =0;
			for(int idx=0;idx < requestDS.getRowCount();idx++){
				selectReq.setRowIndex(idx);
				resultSet=(ResultSet)queryEx.query(selectReq).getResultObject();
				if(resultSet.next()){//found
					// MSG collects one entry per row. For example, row 0 found and row 1 not found
					// give "0:F,1:N,".
					foundMSG.append(idx).append(":F").append(",");
					
					if(foundReq!=null){
						// The map is reused for every row. Only the first result row's columns are
						// copied, keyed by column name, and bound under the select's output name.
						row.clear();
						metaData=resultSet.getMetaData();
						columnCount=metaData.getColumnCount();
						for(int idx2=1;idx2 <= columnCount;idx2++){
							row.put(metaData.getColumnName(idx2), resultSet.getObject(idx2));
						}
						foundReq.addParamObject(selectReq.getOutputName(), row);
						
						foundReq.setRowIndex(idx);
						// Any exec type other than "B" runs at once. A failed count check records
						// FAIL "F" with the row index and rethrows, which stops the remaining
						// rows.
						if(request.getExecType().equals("B")==false){
							try {
								execute(foundEx, foundReq, foundReq.getRecord().getResultCount());
							} catch (SqlExecuteException e) {
								status.setFail(true, "found fali index:"+idx);
								throw e;
							}
						}else{//B batch
							// The first batched row starts the batch and later rows are added to
							// it. The counter also decides whether executeBatch runs.
							if(foundBatchCnt==0)
								foundEx.startBatch(foundReq);
							else
								foundEx.addBatch(foundReq);
							foundBatchCnt++;
						}
					}
				}else{//notFound
					foundMSG.append(idx).append(":N").append(",");

					if(notFoundReq!=null){
						notFoundReq.setRowIndex(idx);
						if(request.getExecType().equals("B")==false){
							try {
								execute(notFoundEx, notFoundReq, notFoundReq.getRecord().getResultCount());
							} catch (SqlExecuteException e) {
								status.setFail(true, "not found fali index:"+idx);
								throw e;
							}
						}else{//B batch
							if(notFoundBatchCnt==0)
								notFoundEx.startBatch(notFoundReq);
							else
								notFoundEx.addBatch(notFoundReq);
							notFoundBatchCnt++;
						}
					}
				}
			}
			status.setMsg(foundMSG.toString());
			// Batches run only after every row has been selected. Their counts are checked with
			// TitUtility.isResult only when the record's result count is above zero.
			if(foundBatchCnt>0){
				int[] result = foundEx.executeBatch();
				if(foundReq.getRecord().getResultCount()>0){
					if(TitUtility.isResult(result)==false){
						status.setFail(true, "found");
						throw new SqlExecuteException(result);
					}
				}
			}
			if(notFoundBatchCnt>0){
				int[] result =notFoundEx.executeBatch();
				if(notFoundReq.getRecord().getResultCount()>0){
					if(TitUtility.isResult(result)==false){
						status.setFail(true, "not found");
						throw new SqlExecuteException(result);
					}
				}
			}	
		}
		// The per-row path returns null, so the action adds no output dataset for it.
		return null;
	}
}
