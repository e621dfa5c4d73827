/*
 * Saves client datasets through mapped SQL, either one statement per input row (executeRow) or as
 * a delete, update, insert pass chosen by row state or by a flag column (save, saveSP). Every
 * request is built by makeSqlRequest, which binds all request datasets, the variable map and the
 * session info by name. Plain statements are grouped into batches with startBatch, addBatch and
 * executeBatch, while stored-procedure types 6 and 7 and saveSP run one call per row. When a key
 * SQL is given, its key is queried once and rewritten into row 0 of the key dataset for each row.
 * Every key issued is collected into a ds_key dataset, which the methods return unless a type 7
 * call supplies result rows instead.
 */
package tit.service.xplatform.service;

import com.tobesoft.xplatform.data.ColumnHeader;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;

import java.util.Iterator;
import java.util.Map;

import tit.biz.AbstractBusinessServiceMBean;
import tit.biz.session.UserInfo;
import tit.service.sqlmap.SqlExecuteException;
import tit.service.sqlmap.SqlExecutor;
import tit.service.sqlmap.SqlExecutorFactory;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.service.sqlmap.xplatform.DatasetSqlExecutor;
import tit.service.sqlmap.xplatform.DatasetSqlRequestImpl;
import tit.service.xplatform.DatasetUtility;
import tit.service.xplatform.action.ServiceRequest;
import tit.util.TitUtility;

public class DefaultMiplatformServiceNotBatchImpl extends DefaultMiplatformServiceImpl implements DefaultMiplatformService, AbstractBusinessServiceMBean {


	/**
	 * Runs sqlId once for every row of its input dataset and returns the keys issued, or null when
	 * keySqlId is empty; an absent input dataset raises an exception before any SQL runs.
	 */
	protected DataSet executeRow(String sqlId, String keySqlId, int keyIncrementValue, DataSetList dsList,Map variable, UserInfo userInfo, int keyZeroFill) throws Exception {
		DatasetSqlRequest request=makeSqlRequest(sqlId, dsList, variable,userInfo);
		DataSet returnKeyDs =null;
		
		DataSet inputDs = dsList.get(request.getInputName());		
		if (inputDs == null) {
			throw new IllegalAccessException("Input Dataset [" + request.getInputName() + "] is null.");
		}
		
		DataSet keyDs = null;
		// The same executor runs the key query and then the row statements.
		SqlExecutor sqlExecutor =  new DatasetSqlExecutor(getConnection());
		
		int keyVal=0 ;
		if (isNull(keySqlId) == false) {
			keyDs = this.query(sqlExecutor , keySqlId ,dsList , variable , userInfo);
			// Binding the key dataset under its own name lets the SQL read the current key from
			// row 0, which the loop below rewrites for each row.
			request.addParamObject(keyDs.getName(), keyDs);
			// A zero or negative step becomes 1, so consecutive rows never repeat a key.
			if (keyIncrementValue<=0) keyIncrementValue=1;
			//Key용 Dataset 
			returnKeyDs = new DataSet("ds_key");
			// The return dataset copies the first key column's name and size but stores type code
			// 2 whatever the source type; getKey always yields a String.
			ColumnHeader key_ch = keyDs.getColumn(0);
			returnKeyDs.addColumn(key_ch.getName(), 2, key_ch.getDataSize());
			int keyRow = returnKeyDs.newRow();
			// A key column of type code 2 is read as text, trimmed and parsed, so a non-numeric
			// value throws NumberFormatException; other types are read with getInt.
			if(keyDs.getColumn( 0).getDataType() ==2) {
				keyVal = Integer.parseInt(keyDs.getString(0,0).trim()  );
			}else{
				keyVal = keyDs.getInt(0,0);
			}			
			// Both datasets get the same formatted key, e.g. key 7 with keyZeroFill 0 gives "7",
			// while a positive width sends the digits through TitUtility.zeroFill.
			returnKeyDs.set(keyRow, 0, getKey(keyVal,keyZeroFill));
			keyDs.set(0,0,getKey(keyVal,keyZeroFill));		 
		}
		
		// 6, 7 : SP 타입
		if (request.getRecord().getType() == 6 ||  request.getRecord().getType() == 7) {
			// Stored-procedure types leave the batch path here, and their keys are advanced there.
			// The running key dataset is bound under the key name, so each call reads its own key.
			if (keyDs != null) request.addParamObject(keyDs.getName(), returnKeyDs);
			return executeRowForSP(sqlExecutor , request , returnKeyDs , keyIncrementValue , dsList ,variable) ; 
		}
		
		// Row 0 opens the batch with startBatch and every later row is added to it, each with the
		// request pointed at its own row index.
		for (int i = 0; i < inputDs.getRowCount(); i++) {
			request.setRowIndex(i);
			if (keyDs != null && keyIncrementValue > 0) {
				if(i>0) {
					// Row 0 must hold this row's key before the request is added to the batch. Each
					// row adds the step: with a first key of 100 and step 5, rows get 100, 105, 110.
					keyDs.set(0,0,getKey(keyVal += keyIncrementValue,keyZeroFill)); //키값 set
					// Each advanced key is appended as a new row, so returnKeyDs ends with one key
					// per input row, in row order.
					returnKeyDs.set(returnKeyDs.newRow(),0,keyDs.getObject(0,0));
				}
			}
			if (i == 0) {
				sqlExecutor.startBatch(request);
			} else {				
				sqlExecutor.addBatch(request);
			}
		}
		
		// The batch counts are checked only when the mapped record declares a result count above
		// 0; then TitUtility.isResult must accept them or a SqlExecuteException carries them.
		int[] result = sqlExecutor.executeBatch();
		
		if (request != null && request.getRecord() != null && request.getRecord().getResultCount() > 0) {
			if (!TitUtility.isResult(result)) {
				throw new SqlExecuteException(result);
			}							
		}
		return returnKeyDs; 
	}
		
	/**
	 * SP 용으로 실행한다. 
	 */
	protected DataSet executeRowForSP(SqlExecutor sqlExecutor,DatasetSqlRequest request , DataSet returnKeyDs , int keyIncrementValue ,DataSetList dsList,Map variable ) throws Exception {

		// Executes the request once per input row. Row 0 of returnKeyDs is the running key: the
		// first row keeps the queried key, each later row adds the step and is appended as a row,
		// and row 0 gets the queried key back at the end. With a start of 100, step 1 and two
		// rows, the rows get 100 and 101, and returnKeyDs holds 100 and 101.
		int ret =0; 
		// The input dataset is looked up again by name; when called from executeRow a missing one
		// has already been rejected.
		DataSet inputDs = dsList.get(request.getInputName());
		// The first key is saved so row 0 can be put back after the loop has overwritten it.
		String firstKey = returnKeyDs != null ? returnKeyDs.getString(0,0) : null;
		
		DataSet result = null ; 
		for(int i=0; i<inputDs.getRowCount(); i++) {
			request.setRowIndex(i);
			if( returnKeyDs != null && keyIncrementValue>0 && i>0) {
				// The running key is read back from row 0 with getInt and the sum is stored there
				// as an int, not through getKey.
				int keyVal = returnKeyDs.getInt(0,0)+keyIncrementValue;
				returnKeyDs.set(0,0,keyVal );
				returnKeyDs.set(returnKeyDs.newRow(),0,returnKeyDs.getObject(0,0));
			}
		
			
			// Type 7 calls return a dataset: the first call's dataset is kept whole, and from each
			// later one only row 0 is copied in, column by column up to the first dataset's column
			// count.
			if(request.getRecord().getType()==7) {
				DataSet tmpDs = (DataSet ) callExecuteObject(sqlExecutor ,request );
				if(i==0)result  = tmpDs ; 
				else {
					int row =result.newRow();
					for(int j=0; j<result.getColumnCount(); j++) {
						result.set(row , j ,tmpDs.getObject(0,j));
					} 
				}				
			}
			else {
				// Other procedure types go through callExecute with the record's expected result
				// count.
				callExecute(sqlExecutor ,request, request.getRecord().getResultCount());			
			}
		}
		if(returnKeyDs != null) returnKeyDs.set(0,0,firstKey);

		// A type 7 run returns the merged result rows rather than the keys; other types return
		// returnKeyDs, which is null without a key SQL.
		if(result!=null) return result ; 
		return returnKeyDs; 
	}
	
	/**
	 * Builds the request from sqlId and runs it once on a new DatasetSqlExecutor, returning what
	 * callExecute reports for the record's result count.
	 */
	protected int callExecute(String sqlId, DataSetList dsList,Map variable, UserInfo userInfo) throws Exception {
		DatasetSqlRequest request=makeSqlRequest(sqlId, dsList, variable,userInfo);
		
		return callExecute(new DatasetSqlExecutor(getConnection()) , request , request.getRecord().getResultCount());
	}
	
	/**
	 * CRUD Save 를 수행한다.
	 */
	private DataSet save(ServiceRequest request) throws Exception {
		// Deletes, updates and inserts run in that order on one executor, each phase as its own
		// batch with its own result check, and the insert keys are returned, or null if no key was
		// queried.
		DataSetList dsList = request.getRequestDatasetList();

		String insertSqlId = request.getInsertSqlId();
		String updateSqlId = request.getUpdateSqlId();
		String deleteSqlId =  request.getDeleteSqlId();
		String keySqlId =request.getKeySqlId();
		int keyIncrementValue = request.getKeyIncrementValue();        
		// A step of 0 or less becomes 1, so the later keyIncrementValue>0 check always holds here.
		if (keyIncrementValue <= 0) keyIncrementValue = 1;
		int keyZeroFill = request.getKeyZeroLen();		
		String saveFlagColumn = request.getSaveFlagColumn();

		DatasetSqlRequest sqlRecord = null;
		SqlExecutor sqlExecutor =  SqlExecutorFactory.getSqlExecutor(getConnection(),SqlExecutorFactory.DATASET);
		
		boolean rowTypeSave = TitUtility.isNull(request.getSaveFlagColumn());
		
		DataSet inputDs =null;
		DatasetSqlRequest updateRequest =null; 
		DatasetSqlRequest deleteRequest =null; 		
		DatasetSqlRequest insertRequest =null;		
		DataSet keyDs = null;
		DataSet returnKeyDs=null; 
		
		int keyVal = 0;

		// ********************************************* 
		// 
		// 먼저 Delete 를 수행한다. 
		//********************************************* 
		if (TitUtility.isNotNull(deleteSqlId)) {
			deleteRequest = makeSqlRequest(deleteSqlId, dsList,request.getVariableList(),request.getSessionInfo());    
			inputDs = dsList.get(deleteRequest.getInputName());
			// A missing input dataset skips the phase without error.
			if(inputDs !=null) {
				if(rowTypeSave) {
					for (int row=0; row<inputDs.getRemovedRowCount();row++){
						// The loop runs over the removed rows only, so each index counts through
						// them and the request is marked as a delete row before the index is set.
						deleteRequest.setDeleteRow(true);
						deleteRequest.setRowIndex(row);
						if (row == 0) {
							sqlExecutor.startBatch(deleteRequest);
						} else {								 
							sqlExecutor.addBatch(deleteRequest);
						} 
					}	
					// executeBatch runs only when a batch was started; with no removed rows the
					// phase issues nothing.
					if( inputDs.getRemovedRowCount()>0) {
	                    int[] result = sqlExecutor.executeBatch();
	                    if (deleteRequest != null && deleteRequest.getRecord() != null && deleteRequest.getRecord().getResultCount() > 0) {
					    	   if (!TitUtility.isResult(result)) {
					                throw new SqlExecuteException(result);
					           }							
	                    }	
					}
				}else {
					   this.executeByFlag(sqlExecutor,  inputDs ,  deleteRequest, saveFlagColumn,"D" );
				}
			}			
		}
//		 ********************************************* 
//		 // 둘쨰 Update Data 를 수행한다. 
//		 *********************************************	
		if (TitUtility.isNotNull(updateSqlId)) {
			updateRequest = makeSqlRequest(updateSqlId, dsList, request.getVariableList(),request.getSessionInfo());
			inputDs = dsList.get(updateRequest.getInputName());
			if(inputDs !=null) {
				if(rowTypeSave) {
					// count, not the row index, decides between starting and adding, because the
					// first modified row can sit at any position.
					int count =0;
					for (int row=0; row<inputDs.getRowCount();row++){
						// 2 : 수정된 행
						if(inputDs.getRowType(row)==2){
							updateRequest.setRowIndex(row);	
							if (count == 0) {
								sqlExecutor.startBatch(updateRequest);
							} else {
								sqlExecutor.addBatch(updateRequest);
			                }
			                
			                count++;
						}
					}	
					if( count>0) {
	                    int[] result = sqlExecutor.executeBatch();
	                    if (updateRequest != null && updateRequest.getRecord() != null && updateRequest.getRecord().getResultCount() > 0) {
					    	   if (!TitUtility.isResult(result)) {
					                throw new SqlExecuteException(result);
					           }							
	                    }	
					}				
				}else {
					this.executeByFlag(sqlExecutor,  inputDs , updateRequest, saveFlagColumn,"U" );
				}
			}			
		}		
//		 ********************************************* 
//		 // 마직막으로 insert Data 를 수행한다. 
//		 ********************************************* 
		if (TitUtility.isNotNull(insertSqlId)) {
			insertRequest = makeSqlRequest(insertSqlId, dsList, request.getVariableList(),request.getSessionInfo());
			inputDs = dsList.get(insertRequest.getInputName());
			if(inputDs !=null) {
				// Rows not chosen for insert reach continue before count changes, so count equals
				// the rows batched so far.
				int count=0;
				int rowCount =0; 
				int rowType = 1;
				boolean insertRow = false;
				for (int row=0; row<inputDs.getRowCount();row++){
					insertRow =false ; 
					if(rowTypeSave) {
						rowType = inputDs.getRowType(row);
						// 1 : 추가된 행
						if(rowType==	 1) insertRow = true;
					} else {
						// With the default "" for the flag cell, a row is inserted only when its
						// value is exactly I.
						if(DatasetUtility.getString(inputDs, row, saveFlagColumn,"").equals("I") ) insertRow = true ; 
					}
					
					if(insertRow){
						insertRequest.setRowIndex(row);	
						// The key SQL is queried only when the first inserted row is reached, so a
						// save with no inserts issues no key query.
						if(keyDs==null && TitUtility.isNotNull(keySqlId)) {						
							keyDs = this.query(sqlExecutor , keySqlId, 0, 0 , false, dsList,request.getVariableList(),request.getSessionInfo());
							if(keyDs!=null) {
								// keyDs is bound only to the insert request; the delete and update
								// phases never see it.
								insertRequest.addParamObject(keyDs.getName(), keyDs);
								//Key용 Dataset 
								returnKeyDs = new DataSet("ds_key");
								ColumnHeader key_ch = keyDs.getColumn(0);
								returnKeyDs.addColumn(key_ch.getName(), 2, key_ch.getDataSize());
								int keyRow =returnKeyDs.newRow();
								if(keyDs.getColumn( 0).getDataType() ==2) {
									keyVal = Integer.parseInt(keyDs.getString(0,0).trim()  );
								}else{
									keyVal = keyDs.getInt(0,0);
								}
								returnKeyDs.set(keyRow, 0, getKey(keyVal , keyZeroFill));						
								keyDs.set(0,0,getKey(keyVal , keyZeroFill));	
							}
						}
					
						// count is still 0 for the first inserted row, so that row keeps the
						// fetched key. Later keys add the step to the running key, as in
						// executeRow.
						if( keyDs!=null && keyIncrementValue>0 && count>0) {
							// keyVal carries the numeric key between rows, e.g. a fetched 41 with
							// step 2 gives 41, 43 and 45 for three inserted rows, each passed
							// through getKey.
							keyDs.set(0,0,getKey(keyVal += keyIncrementValue , keyZeroFill ));
							returnKeyDs.set(returnKeyDs.newRow(),0,keyDs.getObject(0,0));
						}
						
					}else{
						continue ;
					}
					
					if(count==0) {		             
			             sqlExecutor.startBatch(insertRequest);
			            }else {				
			            	sqlExecutor.addBatch(insertRequest);
			            } 
					
					count++;
				}
				if(count>0) {
	                    int[] result = sqlExecutor.executeBatch();
	                    if (insertRequest != null && insertRequest.getRecord() != null && insertRequest.getRecord().getResultCount() > 0) {
					    	   if (!TitUtility.isResult(result)) {
					                throw new SqlExecuteException(result);
					           }							
	                    }	
				}
				
			}			
		}				
		return returnKeyDs;
	}
	
		
	/**
	 * Keeps save's delete, update, insert order, but each chosen row is executed at once through
	 * callExecute instead of being batched.
	 */
	private DataSet saveSP(ServiceRequest request) throws Exception {
		DataSetList dsList = request.getRequestDatasetList();
				
		String insertSqlId = request.getInsertSqlId();
		String updateSqlId = request.getUpdateSqlId();
		String deleteSqlId =  request.getDeleteSqlId();
		String keySqlId =request.getKeySqlId();
		int keyIncrementValue = request.getKeyIncrementValue();        
		if (keyIncrementValue <= 0) keyIncrementValue = 1;
		String saveFlagColumn = request.getSaveFlagColumn();
		
		DatasetSqlRequest sqlRecord = null;
		SqlExecutor sqlExecutor =  SqlExecutorFactory.getSqlExecutor(getConnection(),SqlExecutorFactory.DATASET);
		
		boolean rowTypeSave = isNull(request.getSaveFlagColumn());
		
		DataSet inputDs =null;
		DatasetSqlRequest updateRequest =null; 
		DatasetSqlRequest deleteRequest =null; 		
		DatasetSqlRequest insertRequest =null;		
		DataSet keyDs = null;
		DataSet returnKeyDs=null; 
		int count = 0;
		
		// ********************************************* 
		// 
		// 먼저 Delete 를 수행한다. 
		//********************************************* 
		if (isNull(deleteSqlId) == false) {
			deleteRequest = makeSqlRequest(deleteSqlId, dsList,request.getVariableList(),request.getSessionInfo());    
			inputDs = dsList.get(deleteRequest.getInputName());
			if(inputDs !=null) {
				if(rowTypeSave) {
					for (int row=0; row<inputDs.getRemovedRowCount();row++){
						deleteRequest.setDeleteRow(true);
						deleteRequest.setRowIndex(row);
						callExecute(sqlExecutor ,deleteRequest, deleteRequest.getRecord().getResultCount());
					}
				}else {					
					   this.executeByFlagSP(sqlExecutor,  inputDs ,  deleteRequest, saveFlagColumn,"D" );
				}
			}			
		}
		
		// ********************************************* 
		// 둘쨰 Update Data 를 수행한다. 
		// *********************************************	
		if (isNull(updateSqlId) == false) {		    
			updateRequest = makeSqlRequest(updateSqlId, dsList, request.getVariableList(),request.getSessionInfo());
			inputDs = dsList.get(updateRequest.getInputName());
			if(inputDs !=null) {
				if(rowTypeSave) {				
					for (int row=0; row<inputDs.getRowCount();row++){
						// 2 : 수정된 행
						if(inputDs.getRowType(row) ==2){								
							updateRequest.setRowIndex(row);									
							callExecute(sqlExecutor,updateRequest, updateRequest.getRecord().getResultCount());						
						}
					}
				}else {
					this.executeByFlagSP(sqlExecutor,  inputDs , updateRequest, saveFlagColumn,"U" );
				}
			}	
		}		
		// ********************************************* 
		// 마직막으로 insert Data 를 수행한다. 
		// ********************************************* 
		if (isNull(insertSqlId) == false) {
			insertRequest = makeSqlRequest(insertSqlId, dsList, request.getVariableList(),request.getSessionInfo());
			inputDs = dsList.get(insertRequest.getInputName());			
			if(inputDs !=null) {
				int insertCount=0;
				int rowCount =0; 
				int rowType = 1;
				boolean insertRow = false;
				for (int row=0; row<inputDs.getRowCount();row++){
					insertRow =false ; 
					if(rowTypeSave) {
						rowType = inputDs.getRowType(row);
						// 1 : 추가된 행
						if(rowType==	 1) insertRow = true;
					} else {
						if(DatasetUtility.getString(inputDs, row, saveFlagColumn,"").equals("I") ) insertRow = true ; 
					}
					
					if(insertRow){
						insertRequest.setRowIndex(row);	
						if( keyDs==null  && isNull(keySqlId ) == false  ) {						
							keyDs = this.query(sqlExecutor , keySqlId , 0 , 0 , false , dsList,request.getVariableList(),request.getSessionInfo());
							if(keyDs!=null) {
								insertRequest.addParamObject(keyDs.getName(), keyDs);
								//Key용 Dataset 
								returnKeyDs = new DataSet("ds_key");
								ColumnHeader key_ch = keyDs.getColumn(0);
								// Unlike save, the returned key keeps the source column's type and
								// value and no zero fill is applied.
								returnKeyDs.addColumn(key_ch.getName(), key_ch.getDataType(), 
										key_ch.getDataSize());
								int keyRow =returnKeyDs.newRow();
								returnKeyDs.set(keyRow, 0, keyDs.getObject(0,0));
							}
						}					
						if( keyDs!=null && keyIncrementValue>0 && insertCount>0) {
							// The next key is getInt of row 0 plus the step, stored as an int,
							// e.g. a fetched 10 with step 1 gives 10, 11 and 12.
							int keyVal = keyDs.getInt(0,0)+keyIncrementValue;
							keyDs.set(0,0,keyVal );						
							returnKeyDs.set(returnKeyDs.newRow(),0,keyDs.getObject(0,0));
						}
						
					}else{
						continue ;
					}									    
					// Each inserted row runs as soon as its key is set, so insertCount only
					// decides whether the key advances.
					this.callExecute(sqlExecutor ,insertRequest, insertRequest.getRecord().getResultCount());
					insertCount++;
				}
			}
		}				
		return returnKeyDs;
	}
	
	/**
	 * Batches every row whose flag column equals flagVal and runs the batch once, returning its
	 * counts, or null when no row matched and nothing was executed.
	 */
	protected int []executeByFlag(SqlExecutor sqlExecutor, DataSet inputDs , DatasetSqlRequest sqlRecord , String saveFlagColumn ,String flagVal )
		throws Exception {
		int count =0;
		int[] result = null ; 
		for(int row=0; row<inputDs.getRowCount(); row++) {
			if(DatasetUtility.getString(inputDs, row, saveFlagColumn,"").equals(flagVal) ) {
				sqlRecord.setRowIndex(row);
				if (count == 0) {
					sqlExecutor.startBatch(sqlRecord);
				} else {								 
					sqlExecutor.addBatch(sqlRecord);
				} 
				count++;					
			}
		}
		if( count>0) {
            result = sqlExecutor.executeBatch();
            if (sqlRecord != null && sqlRecord.getRecord() != null && sqlRecord.getRecord().getResultCount() > 0) {
		    	   if (!TitUtility.isResult(result)) {
		                throw new SqlExecuteException(result);
		           }							
            }	
		}
		return result;
	}
	
	
	/*** 
	 * Result Type 수행시 
	 */
	protected DataSet executeByFlagSP(SqlExecutor sqlExecutor, DataSet inputDs , DatasetSqlRequest sqlRecord , String saveFlagColumn ,String flagVal )
		throws Exception {
		// Runs the request at once for each row flagged flagVal; type 7 results merge as in
		// executeRowForSP, and the merged dataset is returned, or null when no type 7 row ran.
		DataSet result = null ; 
		int count =0;
		for(int row=0; row<inputDs.getRowCount(); row++) {
			if(DatasetUtility.getString(inputDs, row, saveFlagColumn,"").equals(flagVal) ) {
				sqlRecord.setRowIndex(row);
				
				if(sqlRecord.getRecord().getType()==7) {
					DataSet tmpDs = (DataSet ) callExecuteObject(sqlExecutor ,sqlRecord );
				
					if(count==0)result  = tmpDs ; 
					else {
						int row1 =result.newRow();
						for(int j=0; j<result.getColumnCount(); j++) {
							result.set(row1 , j ,tmpDs.getObject(0,j));
						} 
					}				
				}else {					
					callExecute(sqlExecutor ,sqlRecord, sqlRecord.getRecord().getResultCount());
				}			
				count++;					
			}
		}
		return result;
	}
	/**
	 * Loads the mapped record for sqlId and binds by name every dataset in dsList, then each entry
	 * of variable, then the user's info under SESSION; a null map or user skips those bindings.
	 */
	protected DatasetSqlRequest makeSqlRequest(String sqlId, DataSetList dsList,Map variable,UserInfo userInfo ) throws Exception {
		DatasetSqlRequest sr = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId, new DatasetSqlRequestImpl());
		for (int i = 0; i < dsList.size(); i++) {
			sr.addParamObject(dsList.get(i).getName(), dsList.get(i));
		}
		if (variable != null) {
			String key = null;
			for (Iterator<String> it = variable.keySet().iterator(); it.hasNext();) {
				key = (String) it.next();
				sr.addParamObject(key, variable.get(key));
			}
		}
		if(userInfo!=null) sr.addParamObject("SESSION", userInfo.getAllInfo());
		return sr;
	}
	
	
	/**
	 * Without a positive fill width the key is plain decimal text, e.g. 42 gives "42"; otherwise
	 * the text and the width go to TitUtility.zeroFill.
	 */
	private static String getKey(int key, int fillCount) {  
		if(fillCount<1 ) return key+"";
		return  TitUtility.zeroFill(key +"" , fillCount); 
	}
}
