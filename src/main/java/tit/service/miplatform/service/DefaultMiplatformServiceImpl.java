/*
 * Runs SQL-map statements against Dataset inputs and returns the results as Datasets. executeSql
 * is the entry point: it streams CSV output, runs a statement once per input row, performs a
 * delete/update/insert save, or runs a single statement chosen by the record type. Every path
 * builds a DatasetSqlRequest through makeSqlRequest, which registers all input datasets, variables
 * and session info as named parameters, and then runs it through a DatasetSqlExecutor on
 * getConnection(). Generated keys start from a number read by a key query and step up per inserted
 * row; each key is written back into the key dataset and collected in a "ds_key" dataset. Batch
 * paths call startBatch for the first selected row, addBatch for each later one, and executeBatch
 * once.
 */
package tit.service.miplatform.service;

import com.tobesoft.platform.data.ColumnInfo;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import tit.biz.AbstractBusinessService;
import tit.biz.AbstractBusinessServiceMBean;
import tit.biz.session.UserInfo;
import tit.service.miplatform.action.ServiceRequest;
import tit.service.sqlmap.SqlExecuteException;
import tit.service.sqlmap.SqlExecutor;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlRequest;
import tit.service.sqlmap.SqlResult;
import tit.service.sqlmap.dataset.DatasetSqlExecutor;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.util.DatasetUtility;
import tit.util.TitUtility;

/**
 * getConnection and isNull are not defined here and come from the supertypes; each helper opens
 * its own DatasetSqlExecutor unless an executor is handed to it, so statements share an executor
 * only where the code passes one along.
 */
public class DefaultMiplatformServiceImpl extends AbstractBusinessService implements DefaultMiplatformService, AbstractBusinessServiceMBean {

	/**
	 * Shortcut for the full query with offset 0, page size 0 and readAllData false, the same
	 * defaults that the key and callback queries pass explicitly.
	 */
	protected Dataset query(SqlExecutor ex, String sqlId, DatasetList inputList, Map variableList, UserInfo sessionInfo) throws Exception {
		return query(ex, sqlId, 0, 0, false, inputList, variableList, sessionInfo);
	}
	
	protected Dataset query(SqlExecutor ex, String sqlId, int offset, int pageSize, boolean readAllData, DatasetList inputList, Map variableList, UserInfo sessionInfo) throws Exception {
		Dataset result = null;
		// A null executor gets a fresh one on getConnection(); callers such as save pass their own
		// executor, so the key query runs on that same executor.
		if (ex == null) ex = new DatasetSqlExecutor(getConnection());
		DatasetSqlRequest request = makeSqlRequest(sqlId, inputList, variableList, sessionInfo);
		result = (Dataset)ex.query(request, offset, pageSize, readAllData).getResultObject();
		// The result is renamed to the record's default output name so the caller finds it under
		// that id; a null result is returned unchanged.
		if (result != null) result.setId(request.getRecord().getDefaultOutputName());
		return result;
	}
	
	/**
	 * The request is switched to CSV mode with out as its stream and the given encoding, and mode
	 * is stored through setRowIndex; nothing is returned, so any output goes wherever the executor
	 * sends it.
	 */
	protected void queryStream(String sqlId, DatasetList inputList, Map variableList, OutputStream out, UserInfo sessionInfo, String encoding, int mode) throws Exception {
		DatasetSqlRequest request = makeSqlRequest(sqlId, inputList, variableList, sessionInfo);
		request.setEncoding(encoding);
		request.setCsvMode(true);
		request.setCsvStream(out);
		request.setRowIndex(mode);
		DatasetSqlExecutor ex = new DatasetSqlExecutor(getConnection());
		ex.query(request);
	}

	/**
	 * Runs one statement for the whole request. With a key SQL id, the key query runs first on the
	 * same executor, and its dataset is registered as a parameter under its own id and returned.
	 * Otherwise a one-row ds_return with IDX 0 and MSG_CODE "S" is returned.
	 */
	protected Dataset execute(String sqlId, String keySqlId, DatasetList inputList, Map variableList, UserInfo sessionInfo) throws Exception {
		Dataset result = null;
		DatasetSqlRequest request = makeSqlRequest(sqlId, inputList, variableList, sessionInfo);
		SqlExecutor ex = new DatasetSqlExecutor(getConnection());
		Dataset key = null;
		
		if (!isNull(keySqlId)) {
			key = query(ex, keySqlId, 0, 0, false, inputList, variableList, sessionInfo);
			request.addParamObject(key.getId(), key);
			result = key;
		} else {
			result = makeReturnDataset();
			result.appendRow();
			result.setColumn(0, "IDX", 0);
			result.setColumn(0, "MSG_CODE", "S");
		}

		// The record's result count is the minimum number of affected rows; for example, a count
		// of 1 with 0 affected throws SqlExecuteException "SQL Return Count is : 0 [ Required >= 1
		// ]".
		execute(ex, request, request.getRecord().getResultCount());
		return result;
	}
	

	/**
	 * Executes the statement once per row of the request's input dataset, which must be present in
	 * inputList or IllegalAccessException is thrown. Plain statements return the generated keys as
	 * "ds_key"; stored procedures return what executeRowForSP returns. Without a key SQL id the
	 * key dataset stays null.
	 */
	protected Dataset executeRow(String sqlId, String keySqlId, int keyValueForSeq, DatasetList inputList, Map variableList, UserInfo sessionInfo, int zeroLen) throws Exception {
		DatasetSqlRequest request = makeSqlRequest(sqlId, inputList, variableList, sessionInfo);
		Dataset input = inputList.getDataset(request.getInputName());
		if (input == null) {
			throw new IllegalAccessException("Input Dataset ["+request.getInputName()+"] is null.");
		}
		
		Dataset keyDs = null;
		Dataset keyRs = null;
		int keyValue = 0;
		
		SqlExecutor ex = new DatasetSqlExecutor(getConnection());
		
		if (!isNull(keySqlId)) {
			keyDs = query(ex, keySqlId, 0, 0, false, inputList, variableList, sessionInfo);
			request.addParamObject(keyDs.getId(), keyDs);
			// A step of zero or less becomes 1, so keys rise by at least one for each row after
			// the first.
			if (keyValueForSeq <= 0) keyValueForSeq = 1;
			
			keyRs = new Dataset("ds_key");
			
			ColumnInfo columnInfo = keyDs.getColumnInfo(0);
			// The key copy has a single column with the key column's id and size but type 1, which
			// matches the String values getKey produces.
			keyRs.addColumn(columnInfo.getColumnID(), (short) 1, columnInfo.getColumnSize());

			int nRow = keyRs.appendRow();
			int keyType = keyDs.getColumnInfo(0).getColumnType();
			
			// string key column: parse its numeric value
			if (keyType == 1) {
				// trim strips surrounding blanks before parsing; text that is not an integer makes
				// parseInt throw NumberFormatException before any statement runs.
				keyValue = Integer.parseInt(keyDs.getColumnAsString(0,0).trim());
			} else {
				keyValue = keyDs.getColumnAsInteger(0,0);
			}
			
			// The first key goes both into ds_key and back into the key dataset's cell (0,0), so
			// the key dataset holds the formatted value when row 0 is queued.
			keyRs.setColumn(nRow,0,getKey(keyValue, zeroLen));
			keyDs.setColumn(0,0,getKey(keyValue, zeroLen));
		}
		
		
		// record types 6 and 7 are stored procedures
		if (request.getRecord().getType() == 6 || request.getRecord().getType() == 7) {
			 return executeRowForSP(request, keyDs, keyRs, keyValue, keyValueForSeq, zeroLen, inputList);
		} else {
			for (int i = 0; i < input.getRowCount(); i++) {
				request.setRowIndex(i);
				// Row 0 keeps the starting key, and each later row first advances it; for example,
				// a start of 100 with step 5 over three rows gives 100, 105 and 110 in keyDs in
				// turn, and three rows in ds_key.
				if (keyDs != null && keyValueForSeq > 0 && i > 0) {
					keyDs.setColumn(0,0,getKey((keyValue += keyValueForSeq), zeroLen));
					keyRs.setColumn(keyRs.appendRow(),0,keyDs.getColumn(0,0));
				}
				// The first row opens the batch and each later row joins it, so the whole input
				// goes out in a single executeBatch.
				if (i == 0) {
					ex.startBatch(request);
				} else {
					ex.addBatch(request);
				}
			}
			
			int[] result = ex.executeBatch();
			// The batch result is checked only when the record declares a positive result count;
			// TitUtility.isResult then decides whether SqlExecuteException is thrown with the
			// per-statement counts.
			if (request != null && request.getRecord() != null && request.getRecord().getResultCount() > 0 && !TitUtility.isResult(result)) {
				throw new SqlExecuteException(result);
			}
			return keyRs;
		}
	}

	
	
	/**
	 * Passes null as the first key argument, so the per-row key advance never runs; the given
	 * dataset is what comes back unless a type 7 record yields output rows.
	 */
	protected Dataset executeRowForSP(DatasetSqlRequest request, Dataset keyDs, int keyValueForSeq, DatasetList inputList, Map variableList) throws Exception {
		return executeRowForSP(request, null, keyDs, 0, keyValueForSeq, 0, inputList);
	}

	/**
	 * Calls the procedure once per input row, each call a separate callableExecute or
	 * callableExecuteForObject rather than a batch, and advances keys the same way executeRow
	 * does. For type 7, the output of row 0 becomes tempRs, and each later call contributes only
	 * its first row, copied column by column by tempRs's column positions.
	 */
	private Dataset executeRowForSP(DatasetSqlRequest request, Dataset keyDs, Dataset keyRs, int keyValue, int keyValueForSeq, int zeroLen, DatasetList inputList) throws Exception {
		Dataset tempRs = null;
		SqlExecutor ex = new DatasetSqlExecutor(getConnection());

		Dataset input = inputList.getDataset(request.getInputName());
		for (int i = 0; i < input.getRowCount(); i++) {
			request.setRowIndex(i);
			
			if (keyDs != null && keyValueForSeq > 0 && i > 0) {
				keyDs.setColumn(0,0,getKey((keyValue += keyValueForSeq), zeroLen));
				keyRs.setColumn(keyRs.appendRow(),0,keyDs.getColumn(0,0));
			}
			if (request.getRecord().getType() == 7) {
				Dataset _tempRs = (Dataset)callExecuteObject(ex, request);
				if (i == 0) {
					tempRs = _tempRs;
				} else {
					int row = tempRs.appendRow();
					for (int k = 0; k < tempRs.getColumnCount(); k++) {
						tempRs.setColumn(row, k, _tempRs.getColumn(0,k));
					}
				}
			} else {
				// Every call is checked against the record's result count, so one short row stops
				// the loop after the earlier rows have already run.
				callExecute(ex, request, request.getRecord().getResultCount());
			}
		}
		
		// Returns the collected type 7 output when there is any, otherwise the key dataset, which
		// may be null.
		return tempRs != null ? tempRs : keyRs;
	}

	
	
	/**
	 * A single procedure call that uses the record's result count as the minimum and returns the
	 * executor's count.
	 */
	protected int callExecute(String sqlId, DatasetList inputList, Map variableList, UserInfo sessionInfo) throws Exception {
		DatasetSqlRequest request = makeSqlRequest(sqlId, inputList, variableList, sessionInfo);
		SqlExecutor ex = new DatasetSqlExecutor(getConnection());
		return callExecute(ex, request, request.getRecord().getResultCount());
	}
	
	protected Dataset callQuery(String sqlId, DatasetList inputList, Map variableList, UserInfo sessionInfo) throws Exception {
		Dataset result = null;
		SqlExecutor ex = new DatasetSqlExecutor(getConnection());
		DatasetSqlRequest request = makeSqlRequest(sqlId, inputList, variableList, sessionInfo);
		// The callable query's result dataset is renamed to the record's default output name, as
		// in query.
		result = (Dataset)callQuery(ex, request).getResultObject();
		if (result != null) result.setId(request.getRecord().getDefaultOutputName());
		return result;
	}

	protected Dataset callExecuteQuery(String sqlId, DatasetList inputList, Map variableList, UserInfo sessionInfo) throws Exception {
		Dataset result = null;
		SqlExecutor ex = new DatasetSqlExecutor(getConnection());
		DatasetSqlRequest request = makeSqlRequest(sqlId, inputList, variableList, sessionInfo);
		// Same as callQuery but uses the object form of a procedure call; the returned object is
		// cast to Dataset.
		result = (Dataset)callExecuteObject(ex, request);
		if (result != null) result.setId(request.getRecord().getDefaultOutputName());
		return result;
	}

	protected Dataset callFunction(SqlExecutor ex, SqlRequest request) throws Exception {
		// The cast expects the function call to yield a Dataset; any other object throws
		// ClassCastException.
		return (Dataset)ex.callableFunction(request);
	}

	



	/**
	 * Dispatches on param.getType(): "CSV" and "CSV_ZIP" stream and return null, "M" runs
	 * executeRow, "S" runs save, and any other value runs one statement chosen by the record type.
	 * A null type throws NullPointerException at the first equals.
	 */
	public Dataset executeSql(ServiceRequest param) throws Exception {
		Dataset result = null;
		
		if (param.getType().equals("CSV") || param.getType().equals("CSV_ZIP")) {
			queryStream(param.getSqlId(), param.getRequestDatasetList(), param.getVariableList(), param.getCSVOutStream(), param.getSessionInfo(), param.getEncoding(), param.getRowIndex());
		} else if (param.getType().equals("M")) {
			result = executeRow(param.getSqlId(), param.getKeySqlId(), param.getKeyIncrementValue(), param.getRequestDatasetList(), param.getVariableList(), param.getSessionInfo(), param.getKeyZeroLen());
			// When a callback SQL id is set, its query result replaces the keys, so the caller
			// gets the re-read data instead of ds_key; this callback reads from offset 0 without
			// paging, while the save callback below passes page number, page size and readAllData.
			if (! isNull(param.getCallbackSqlId())) {
				result = query(null, param.getCallbackSqlId(), 0, 0, false, param.getRequestDatasetList(), param.getVariableList(), param.getSessionInfo());
			}
		} else if (param.getType().equals("S")) {
			result = save(param);
			if (! isNull(param.getCallbackSqlId())) {
				result = query(null, param.getCallbackSqlId(), param.getPageNo(), param.getPageSize(), param.isReadAllData(), param.getRequestDatasetList(), param.getVariableList(), param.getSessionInfo());
			}
		} else {
			DatasetSqlRequest request = makeSqlRequest(param.getSqlId(), param.getRequestDatasetList(), param.getVariableList(), param.getSessionInfo());
			SqlExecutor ex = new DatasetSqlExecutor(getConnection());
			int type = request.getRecord().getType();
			
			// 1: query, 5: callable select, 7: procedure with output object, 6: procedure, 8: function
			if (type == 1) {
				// Only the exact value "N" turns ordering off; null or any other value keeps the
				// default.
				if (param.getUseOrder() != null && param.getUseOrder().equals("N")) {
					request.setUseOrder(false);
				}
				result = (Dataset)ex.query(request, param.getPageNo(), param.getPageSize(), param.isReadAllData()).getResultObject();
			} else if (type == 5) {
				result = (Dataset)callQuery(ex, request).getResultObject();
			} else if (type == 7) {
				result = (Dataset)callExecuteObject(ex, request);
			} else if (type == 6) {
				callExecute(ex, request, request.getRecord().getResultCount());
			} else if (type == 8) {
				result = callFunction(ex, request);
			} else {
				// Any other type falls back to execute, which builds its own request and executor
				// from the same ids; its result is still renamed with this request's output name.
				result = execute(param.getSqlId(), param.getKeySqlId(), param.getRequestDatasetList(), param.getVariableList(), param.getSessionInfo());
			}
			// Type 6 leaves result null, so nothing is renamed and null is returned.
			if (result != null) result.setId(request.getOutputName());
		}
		
		return result;
	}
	
	/**
	 * Applies deletes, then updates, then inserts on one executor, each kind as one batch. Rows
	 * are selected either by the Dataset's row status or, when a save flag column is named, by
	 * that column's value "D", "U" or "I". Returns ds_key with one generated key per inserted row,
	 * or null when no key query ran.
	 */
	private Dataset save(ServiceRequest saveParam) throws Exception {
		// 1. 작업에 필요한 매개변수 생성
		DatasetList inputList = saveParam.getRequestDatasetList();
		String insertSqlId = saveParam.getInsertSqlId();
		String updateSqlId = saveParam.getUpdateSqlId();
		String deleteSqlId = saveParam.getDeleteSqlId();
		String keySqlId = saveParam.getKeySqlId();
		int keyValueForSeq = saveParam.getKeyIncrementValue();
		// The step defaults to 1 as in executeRow.
		if (keyValueForSeq <= 0) keyValueForSeq = 1;
		int zeroLen = saveParam.getKeyZeroLen();
		String flagColumnId = saveParam.getSaveFlagColumn();

		// 2. Executor 생성
		SqlExecutor ex = new DatasetSqlExecutor(getConnection());
		// 3. Rowstatus를 이용할 것인지, 지정된 Flag 컬럼 값을 이용할 것인지 여부 판단
		final boolean isRowStatus = TitUtility.isNull(saveParam.getSaveFlagColumn());
		// 4. 저장에 필요한 변수 선언
		Dataset insertDs = null;
		DatasetSqlRequest insertRequest = null;
		Dataset deleteDs = null;
		DatasetSqlRequest deleteRequest = null;
		Dataset updateDs = null;
		DatasetSqlRequest updateRequest = null;
		
		int cnt = 0;
		
		// 5-1. 삭제 Dataset 생성(있는 경우)
		if (TitUtility.isNotNull(deleteSqlId)) {
			deleteRequest = makeSqlRequest(deleteSqlId, inputList, saveParam.getVariableList(), saveParam.getSessionInfo());
			deleteDs = inputList.getDataset(deleteRequest.getInputName());
			if (deleteDs != null) {
				// 5-1-1. RowStatus를 이용하는 경우
				if (isRowStatus) {
					// The loop runs up to getDeleteRowCount() with the delete-row flag set on the
					// request, so index i counts deleted rows rather than the live rows.
					for (int i = 0; i < deleteDs.getDeleteRowCount(); i++) {
						deleteRequest.setDeleteRow(true);
						deleteRequest.setRowIndex(i);
						if (i == 0) {
							ex.startBatch(deleteRequest);
						} else {
							ex.addBatch(deleteRequest);
						}
					}
					// executeBatch runs only when at least one deleted row started a batch.
					if (deleteDs.getDeleteRowCount() > 0) {
						int[] result = ex.executeBatch();
						if (deleteRequest != null && deleteRequest.getRecord() != null && deleteRequest.getRecord().getResultCount() > 0 && !TitUtility.isResult(result)) {
							throw new SqlExecuteException(result);
						}						
					}
				// 5-1-2. 지정된 Flag 컬럼을 이용할 경우
				} else {
					executeByFlag(ex, deleteDs, deleteRequest, flagColumnId, "D");
				}
			}
		}
		// 5-2. 수정 Dataset 생성(있는 경우)
		if (TitUtility.isNotNull(updateSqlId)) {
			updateRequest = makeSqlRequest(updateSqlId, inputList, saveParam.getVariableList(), saveParam.getSessionInfo());
			updateDs = inputList.getDataset(updateRequest.getInputName());
			if (updateDs != null) {
				// 5-2-1. RowStatus를 이용하는 경우
				if (isRowStatus) {
					cnt = 0;
					for (int i = 0; i < updateDs.getRowCount(); i++) {
						// Row status is compared upper-cased, so "update" also matches; cnt counts
						// the selected rows, so the first selected row starts the batch even when
						// it is not row 0.
						if (updateDs.getRowStatus(i).toUpperCase().equals("UPDATE")) {
							updateRequest.setRowIndex(i);
							if (cnt == 0) {
								ex.startBatch(updateRequest);
							} else {
								ex.addBatch(updateRequest);
							}
							cnt++;
						}
					}
					if (cnt > 0) {
						int[] result = ex.executeBatch();
						if (updateRequest != null && updateRequest.getRecord() != null && updateRequest.getRecord().getResultCount() > 0 && !TitUtility.isResult(result)) {
							throw new SqlExecuteException(result);
						}						
					}
				// 5-2-2. 지정된 Flag 컬럼을 이용할 경우
				} else {
					executeByFlag(ex, updateDs, updateRequest, flagColumnId, "U");
				}
			}
		}
		// 5-3. 입력 Dataset 생성(있는 경우)
		Dataset keyDs = null;
		Dataset keyRs = null;
		int keyValue = 0;
		if (TitUtility.isNotNull(insertSqlId)) {
			insertRequest = makeSqlRequest(insertSqlId, inputList, saveParam.getVariableList(), saveParam.getSessionInfo());
			insertDs = inputList.getDataset(insertRequest.getInputName());
			if (insertDs != null) {
				cnt = 0;
				int insertCnt = 0;
				int keyType = 0;
				
				for (int i = 0; i < insertDs.getRowCount(); i++) {
					boolean valid = false;
					if (isRowStatus) {
						if (insertDs.getRowStatus(i).toUpperCase().equals("INSERT")) {
							valid = true;
						}
					} else {
						// Flag mode reads the column as a string with "" as the default, so rows
						// without a value are skipped.
						if (DatasetUtility.getString(insertDs, i, flagColumnId, "").equals("I")) {
							valid = true;
						}
					}
					if (valid) {
						insertRequest.setRowIndex(i);
						insertCnt++;
						// The key query runs only once, at the first row selected for insert, so a
						// save with no insert rows never runs it.
						if (keyDs == null && TitUtility.isNotNull(keySqlId)) {
							keyDs = query(ex, keySqlId, 0, 0, false, inputList, saveParam.getVariableList(), saveParam.getSessionInfo());
							if (keyDs != null) {
								insertRequest.addParamObject(keyDs.getId(), keyDs);
								keyRs = new Dataset("ds_key");
								ColumnInfo columnInfo = keyDs.getColumnInfo(0);
								keyRs.addColumn(columnInfo.getColumnID(), (short) 1, columnInfo.getColumnSize());

								int nRow = keyRs.appendRow();
								keyType = keyDs.getColumnInfo(0).getColumnType();
								
								// string key column: parse its numeric value
								if (keyType == 1) {
									keyValue = Integer.parseInt(keyDs.getColumnAsString(0,0).trim());
								} else {
									keyValue = keyDs.getColumnAsInteger(0,0);
								}
								keyRs.setColumn(nRow,0,getKey(keyValue, zeroLen));
								keyDs.setColumn(0,0,getKey(keyValue, zeroLen));
							}
						}

						// Same advance as executeRow: keyValue grows by the step for every
						// selected row after the first; for example, a start of 7 with step 1 and
						// zeroLen 0 gives "7", "8" and "9".
						if (keyDs != null && keyValueForSeq > 0 && cnt > 0) {
							keyDs.setColumn(0,0,getKey((keyValue += keyValueForSeq), zeroLen));
							keyRs.setColumn(keyRs.appendRow(),0,keyDs.getColumn(0,0));
						}
						if (cnt == 0) {
							ex.startBatch(insertRequest);
						} else {
							ex.addBatch(insertRequest);
						}
						cnt++;
					}
				}
				if (insertCnt > 0) {
					int[] result = ex.executeBatch();
					if (insertRequest != null && insertRequest.getRecord() != null && insertRequest.getRecord().getResultCount() > 0 && !TitUtility.isResult(result)) {
						throw new SqlExecuteException(result);
					}					
				}
			}
		}
		// keyRs stays null when there is no insert id, no input dataset, no selected row, no key
		// SQL id, or the key query returned null.
		return keyRs;
	}
	
	

	/**
	 * Stored procedure form of save, with the same delete, update, insert order and row selection,
	 * but every row is a separate callExecute checked against the record's result count. Keys are
	 * stepped on the key dataset's integer value without getKey formatting, and the key dataset
	 * itself is returned.
	 */
	private Dataset saveSP(ServiceRequest saveParam) throws Exception {
		// 1. 작업에 필요한 매개변수 생성
		DatasetList inputList = saveParam.getRequestDatasetList();
		String insertSqlId = saveParam.getInsertSqlId();
		String updateSqlId = saveParam.getUpdateSqlId();
		String deleteSqlId = saveParam.getDeleteSqlId();
		String keySqlId = saveParam.getKeySqlId();
		int keyValueForSeq = saveParam.getKeyIncrementValue();
		if (keyValueForSeq <= 0) keyValueForSeq = 1;
		String flagColumnId = saveParam.getSaveFlagColumn();
		// 2. Executor 생성
		DatasetSqlExecutor ex = new DatasetSqlExecutor(getConnection());
		// 3. Rowstatus를 이용할 것인지, 지정된 Flag 컬럼 값을 이용할 것인지 여부 판단
		final boolean isRowStatus = isNull(saveParam.getSaveFlagColumn());
		// 4. 저장에 필요한 변수 선언
		Dataset insertDs = null;
		DatasetSqlRequest insertRequest = null;
		Dataset deleteDs = null;
		DatasetSqlRequest deleteRequest = null;
		Dataset updateDs = null;
		DatasetSqlRequest updateRequest = null;
		
		// 5-1. 삭제 Dataset 생성(있는 경우)
		if (!isNull(deleteSqlId)) {
			deleteRequest = makeSqlRequest(deleteSqlId, inputList, saveParam.getVariableList(), saveParam.getSessionInfo());
			deleteDs = inputList.getDataset(deleteRequest.getInputName());
			if (deleteDs != null) {
				// 5-1-1. RowStatus를 이용하는 경우
				if (isRowStatus) {
					for (int i = 0; i < deleteDs.getDeleteRowCount(); i++) {
						deleteRequest.setDeleteRow(true);
						deleteRequest.setRowIndex(i);
						callExecute(ex, deleteRequest, deleteRequest.getRecord().getResultCount());
					}
				// 5-1-2. 지정된 Flag 컬럼을 이용할 경우
				} else {
					executeByFlagSP(ex, deleteDs, deleteRequest, flagColumnId, "D");
				}
			}
		}
		// 5-2. 수정 Dataset 생성(있는 경우)
		if (!isNull(updateSqlId)) {
			updateRequest = makeSqlRequest(updateSqlId, inputList, saveParam.getVariableList(), saveParam.getSessionInfo());
			updateDs = inputList.getDataset(updateRequest.getInputName());
			if (updateDs != null) {
				// 5-2-1. RowStatus를 이용하는 경우
				if (isRowStatus) {
					for (int i = 0; i < updateDs.getRowCount(); i++) {
						if (updateDs.getRowStatus(i).toUpperCase().equals("UPDATE")) {
							updateRequest.setRowIndex(i);
							callExecute(ex, updateRequest, updateRequest.getRecord().getResultCount());
						}
					}
				// 5-2-2. 지정된 Flag 컬럼을 이용할 경우
				} else {
					executeByFlagSP(ex, updateDs, updateRequest, flagColumnId, "U");
				}
			}
		}
		// 5-3. 입력 Dataset 생성(있는 경우)
		Dataset keyDs = null;
		Dataset keyRs = null;
		int keyValue = 0;
		if (!isNull(insertSqlId)) {
			insertRequest = makeSqlRequest(insertSqlId, inputList, saveParam.getVariableList(), saveParam.getSessionInfo());
			insertDs = inputList.getDataset(insertRequest.getInputName());
			if (insertDs != null) {
				int insertCnt = 0;
				int keyType = 0;
				for (int i = 0; i < insertDs.getRowCount(); i++) {
					boolean valid = false;
					if (isRowStatus) {
						if (insertDs.getRowStatus(i).toUpperCase().equals("INSERT")) {
							valid = true;
						}
					} else {
						if (DatasetUtility.getString(insertDs, i, flagColumnId, "").equals("I")) {
							valid = true;
						}
					}
					if (valid) {
						insertRequest.setRowIndex(i);
						if (keyDs == null && !isNull(keySqlId)) {
							keyDs = query(ex, keySqlId, 0, 0, false, inputList, saveParam.getVariableList(), saveParam.getSessionInfo());
							if (keyDs != null) {
								insertRequest.addParamObject(keyDs.getId(), keyDs);
								keyRs = new Dataset("ds_key");
								ColumnInfo columnInfo = keyDs.getColumnInfo(0);
								// Unlike save, the key copy keeps the key column's own type, and
								// the first value is copied unformatted.
								keyRs.addColumn(columnInfo.getColumnID(), columnInfo.getColumnType(), columnInfo.getColumnSize());
								keyRs.setColumn(keyRs.appendRow(), 0, keyDs.getColumn(0, 0));
							}
						}
						if (keyDs != null && keyValueForSeq > 0 && insertCnt > 0) {
							// Each later inserted row adds the step to the current integer in cell
							// (0,0) and appends the new value to ds_key; for example, 10 with step
							// 2 gives 10, 12 and 14.
							keyDs.setColumn(0,0,new Integer(keyDs.getColumnAsInteger(0,0).intValue() + keyValueForSeq));
							keyRs.setColumn(keyRs.appendRow(),0,keyDs.getColumn(0,0));
						}
						callExecute(ex, insertRequest, insertRequest.getRecord().getResultCount());
					}
				}
			}
		}
		return keyDs;
	}
	
	/**
	 * Batches every row whose flag column equals flag; save uses it for both delete ("D") and
	 * update ("U") rows. Returns null when no row matches, otherwise the batch counts after the
	 * result-count check.
	 */
	protected int[] executeByFlag(SqlExecutor ex, Dataset deleteDs, DatasetSqlRequest deleteRequest, String flagColumnId, String flag) throws Exception {
		int cnt = 0;
		int[] result = null;
		for (int i = 0; i < deleteDs.getRowCount(); i++) {
			if (DatasetUtility.getString(deleteDs, i, flagColumnId, "").equals(flag)) {
				deleteRequest.setRowIndex(i);
				if (cnt == 0) {
					ex.startBatch(deleteRequest);
				} else {
					ex.addBatch(deleteRequest);
				}
				cnt++;
			}
		}
		if (cnt > 0) {
			result = ex.executeBatch();
			if (deleteRequest != null && deleteRequest.getRecord() != null && deleteRequest.getRecord().getResultCount() > 0 && !TitUtility.isResult(result)) {
				throw new SqlExecuteException(result);
			}
		}
		return result;
	}

	/**
	 * Procedure form of executeByFlag, with one call per matching row. For type 7 records the
	 * first call's output is kept and the first row of each later output is appended; other types
	 * are checked against the record's result count. Returns null for records that are not type 7
	 * or when no row matches.
	 */
	protected Dataset executeByFlagSP(SqlExecutor ex, Dataset deleteDs, DatasetSqlRequest deleteRequest, String flagColumnId, String flag) throws Exception {
		Dataset tempRs = null;
		int cnt = 0;
		for (int i = 0; i < deleteDs.getRowCount(); i++) {
			if (DatasetUtility.getString(deleteDs, i, flagColumnId, "").equals(flag)) {
				deleteRequest.setRowIndex(i);
				if (deleteRequest.getRecord().getType() == 7) {
					Dataset _tempRs = (Dataset)callExecuteObject(ex, deleteRequest);
					if (cnt == 0) {
						tempRs = _tempRs;
					} else {
						int row = tempRs.appendRow();
						for (int k = 0; k < tempRs.getColumnCount(); k++) {
							tempRs.setColumn(row, k, _tempRs.getColumn(0,k));
						}
					}
				} else {
					callExecute(ex, deleteRequest, deleteRequest.getRecord().getResultCount());
				}
				cnt++;
			}
		}
		return tempRs;
	}

	/**
	 * SqlId와 매개변수 정보를 이용하여 실제 SqlRequest를 생성 
	 * @param sqlId
	 * @param inputList
	 * @param variableList
	 * @param sessionInfo
	 * @return
	 * @throws Exception 
	 */
	protected DatasetSqlRequest makeSqlRequest(String sqlId, DatasetList inputList, Map variableList, UserInfo sessionInfo) throws Exception {
		// Every input dataset is registered under its own id, then every variable under its key,
		// then the session's info map under "SESSION"; inputList must not be null because its size
		// is read.
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		for (int i = 0; i < inputList.size(); i++) {
			request.addParamObject(inputList.getDataset(i).getId(), inputList.getDataset(i));
		}
		
		if (variableList != null) {
			// The raw Map is viewed as having String keys; a key of any other type makes the loop
			// throw ClassCastException.
			for (String varKey : (Set<String>) variableList.keySet()) {
				request.addParamObject(varKey, variableList.get(varKey));
			}
		}
		if (sessionInfo != null) {
			request.addParamObject("SESSION", sessionInfo.getAllInfo());
		}
		
		return request;
	}
	
	protected SqlResult callQuery(SqlExecutor ex, SqlRequest request) throws Exception {
		return ex.callableQuery(request);
	}

	protected void execute(SqlExecutor ex, SqlRequest request) throws Exception {
		// A check count of -1 turns off the affected-row check.
		execute(ex, request, -1);
	}
	
	protected void execute(SqlExecutor ex, SqlRequest request, int checkCount) throws Exception {
		int ret = ex.execute(request);
		// Any negative checkCount skips the check; otherwise fewer affected rows than checkCount
		// throws SqlExecuteException.
		if (checkCount > -1) {
			if (checkCount > ret) {
				throw new SqlExecuteException("SQL Return Count is : "+ret+" [ Required >= "+checkCount+" ]");
			}
		}
	}
	
	protected int callExecute(SqlExecutor ex, SqlRequest request, int checkCount) throws Exception {
		// Same check as execute but applied to callableExecute, and the count is returned to the
		// caller.
		int ret = ex.callableExecute(request);
		if (checkCount > -1) {
			if (checkCount > ret) {
				throw new SqlExecuteException("SQL Return Count is : "+ret+" [ Required >= "+checkCount+" ]");
			}
		}
		return ret;
	}

	protected Object callExecuteObject(SqlExecutor ex, SqlRequest request) throws Exception {
		return ex.callableExecuteForObject(request);
	}

	private static String getKey(int keyValue, int zeroLen) {
		// A zeroLen below 1 returns the plain decimal text, so (42, 0) gives "42"; otherwise "42"
		// and zeroLen go to TitUtility.zeroFill.
		if (zeroLen < 1) {
			return keyValue+"";
		} else {
			return TitUtility.zeroFill(keyValue+"", zeroLen);
		}
	}

	protected static Dataset makeReturnDataset() {
		// IDX uses column type 2 with size 10, and MSG_CODE, MSG and KEY use type 1, the code the
		// key paths treat as string, with sizes 1, 200 and 200; no rows are added here.
		Dataset result = new Dataset("ds_return");
		result.addColumn("IDX", (short) 2, 10);
		result.addColumn("MSG_CODE", (short) 1, 1);
		result.addColumn("MSG", (short) 1, 200);
		result.addColumn("KEY", (short) 1, 200);
		return result;
	}
}
