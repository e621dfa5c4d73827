/*
 * Runs a lookup statement (the request's SQL id) and then, depending on whether it finds data, the
 * update or the insert statement, binding the request's datasets and variables as parameters to
 * all of them. When either follow-up statement's record has type 1, the lookup runs once over the
 * whole input through a dataset executor and a single follow-up query is run with the lookup
 * result bound. Otherwise every row of the input dataset is looked up on its own and updated or
 * inserted at once, or collected into batches when the exec type is "B". Counts, messages and
 * failures go to the current command row through ServiceExecuteStatus.
 */
package tit.service.miplatform.base;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tit.biz.AbstractBusinessService;
import tit.service.miplatform.action.ServiceRequest;
import tit.service.sqlmap.NotCloseSqlExecutor;
import tit.service.sqlmap.SimpleSqlExecutor;
import tit.service.sqlmap.SqlExecuteException;
import tit.service.sqlmap.SqlExecutor;
import tit.service.sqlmap.SqlExecutorFactory;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlRequest;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.util.TitUtility;

public class ExecuteAfterSelectServiceImpl extends AbstractBusinessService implements
		ExecuteAfterSelectService {

	/**
	 * A negative requiredCount skips the check: with required 1 and result 0 it throws, with
	 * required 1 and result 2 it returns 2, and with required 0 any non-negative result passes.
	 */
	protected int execute(SqlExecutor executor, SqlRequest sr, int requiredCount) throws Exception {
		int result = executor.execute(sr);
		
		if (requiredCount > -1 && requiredCount > result) {
			throw new SqlExecuteException("SQL Return Count is : " + result + " [ Required >= " + requiredCount + " ]");
		} else {
			return result;
		}
	}

	public Dataset executeService(ServiceExecuteStatus status) throws Exception {
		// EXEC is set to Y before any SQL runs, so a row that later throws still shows as
		// executed, with the failure in FAIL.
		status.setExec(true);
		
		ServiceRequest req = status.getCurrentRequest();
		
		String findSqlid = req.getSqlId();
		// The loop below runs "notFoundSql" for a row that is found and "foundSql" for one that is
		// not, so found rows take UPDATE_SQL_ID and new rows INSERT_SQL_ID.
		String notFoundSqlid = req.getUpdateSqlId();
		String foundSqlid = req.getInsertSqlId();
		
		DatasetList dsl = req.getRequestDatasetList();
		
		Map vl = req.getVariableList();
		
		// At least one follow-up statement is required; the lookup id itself is not checked here.
		if (notFoundSqlid == null && foundSqlid == null) {
			throw new IllegalArgumentException("Found and Not Found Sql Id is null.");
		}
		
		DatasetSqlRequest findSql = SqlMapManagerUtility.makeSqlRequestForDataset(findSqlid);
		DatasetSqlRequest notFoundSql = null;
		DatasetSqlRequest foundSql = null;
		
		if (TitUtility.isNotNull(notFoundSqlid)) {
			notFoundSql = SqlMapManagerUtility.makeSqlRequestForDataset(notFoundSqlid);
		}
		
		if (TitUtility.isNotNull(foundSqlid)) {
			foundSql = SqlMapManagerUtility.makeSqlRequestForDataset(foundSqlid);
		}
		
		// Every request dataset is bound under its own id to each statement that exists, and the
		// variables are bound the same way below.
		for (int i = 0; i < dsl.size(); i++) {
			findSql.addParamObject(dsl.getDataset(i).getId(), dsl.getDataset(i));
			
			if (notFoundSql != null) {
				notFoundSql.addParamObject(dsl.getDataset(i).getId(), dsl.getDataset(i));
			}
			
			if (foundSql != null) {
				foundSql.addParamObject(dsl.getDataset(i).getId(), dsl.getDataset(i));
			}
		}
		
		if (vl != null) {
			String key = null;
			Iterator i = vl.keySet().iterator();
			while (i.hasNext()) {
				key = (String) i.next();
				findSql.addParamObject(key, vl.get(key));
				if (notFoundSql != null) {
					notFoundSql.addParamObject(key, vl.get(key));
				}
				if (foundSql != null) {
					foundSql.addParamObject(key, vl.get(key));
				}
			}
		}
		
		if ((notFoundSql != null && notFoundSql.getRecord().getType() == 1)
				|| (foundSql != null && foundSql.getRecord().getType() == 1)) {
			SqlExecutor se = SqlExecutorFactory.getSqlExecutor(getConnection(), SqlExecutorFactory.DATASET);
			SqlRequest returnSql;
			// In set mode the lookup's row count becomes EXEC_CNT of the command row.
			Dataset output = (Dataset) se.query(findSql).getResultObject();
			status.setExecCnt(output.getRowCount());
			
			if (output.getRowCount() > 0) {
				status.setMsg("EXEC FOUND");
				if (notFoundSql != null) {
					// The lookup result is bound under its own id so the follow-up SQL can read
					// the found rows; with no matching follow-up the lookup result itself is
					// returned.
					notFoundSql.addParamObject(output.getId(), output);
					returnSql = notFoundSql;
				} else {
					return output;
				}
			} else {
				status.setMsg("EXEC NOT FOUND");
				if (foundSql != null) {
					foundSql.addParamObject(output.getId(), output);
					returnSql = foundSql;
				} else {
					return output;
				}
			}
			return (Dataset) se.query(returnSql).getResultObject();
		} else {
			// In row mode the lookup uses a NotCloseSqlExecutor, and each follow-up gets its own
			// SimpleSqlExecutor only when its statement exists.
			NotCloseSqlExecutor se = new NotCloseSqlExecutor(getConnection());
			SimpleSqlExecutor seUpdate = null;
			SimpleSqlExecutor seInsert = null;
			ResultSetMetaData rm;
			
			if (notFoundSql != null) {
				seUpdate = new SimpleSqlExecutor(getConnection());
			}
			
			if (foundSql != null) {
				seInsert = new SimpleSqlExecutor(getConnection());
			}
			
			ResultSet output = null;
			
			int notFoundCount = 0;
			int foundCount = 0;
			
			Map buff = new HashMap();
			// Rows come from the update statement's input dataset, or the insert's if there is no
			// update; for 3 rows the lookup runs 3 times with row index 0, 1 and 2.
			Dataset ds = dsl.getDataset(notFoundSql != null ? notFoundSql.getInputName() : foundSql.getInputName());
			StringBuffer logbuf = new StringBuffer();
			
			for (int i = 0; i < ds.getRowCount(); i++) {
				findSql.setRowIndex(i);
				output = (ResultSet) se.query(findSql).getResultObject();
				
				// Only the first lookup row is used; its columns are copied by name into buff and
				// bound under the lookup's output name.
				if (output.next()) { // 최초로 데이터가 존재 한다면..
					logbuf.append(i).append(":F,");
					
					if (notFoundSql != null) {
						// buff is reused across rows, so it is cleared to bind only this row's
						// lookup values.
						buff.clear();
						
						rm = output.getMetaData();
						
						int columnCount = rm.getColumnCount();
						
						for (int j = 1; j <= columnCount; j++) {
							buff.put(rm.getColumnName(j), output.getObject(j));
						}
						
						notFoundSql.addParamObject(findSql.getOutputName(), buff);
						
						notFoundSql.setRowIndex(i);

						// In batch mode the first row starts the batch and later rows are added,
						// while foundCount counts the update rows that will run after the loop.
						if (req.getExecType().equals("B")) {
							if (foundCount == 0) {
								seUpdate.startBatch(notFoundSql);
							} else {
								seUpdate.addBatch(notFoundSql);
							}
							foundCount++;
						}
						else {
							try {
								// Run at once and checked against the statement's result count; a
								// shortfall marks the row FAIL=F with the row index and rethrows.
								this.execute(seUpdate, notFoundSql, notFoundSql.getRecord().getResultCount());
							} catch (SqlExecuteException e) {
								status.setFail(true, "found fali index:" + i);
								throw e;
							}
						}
					}
				} else { // 새로운 데이터인 경우.
					logbuf.append(i).append(":N,");
					
					if (foundSql != null) {
						foundSql.setRowIndex(i); // 로우 인덱스 변경.
						
						if (req.getExecType().equals("B")) {
							if (notFoundCount == 0) {
								seInsert.startBatch(foundSql);
							} else {
								seInsert.addBatch(foundSql);
							}
							notFoundCount++;
						}
						else {
							try {
								this.execute(seInsert, foundSql, foundSql.getRecord().getResultCount());
							} catch (SqlExecuteException e) {
								status.setFail(true, "not found fali index:" + i);
								throw e;								
							}
						}
					}
				}
			}
			
			// MSG gets one entry per row, e.g. "0:F,1:N,2:F," for found, new, found.
			status.setMsg(logbuf.toString());
			
			// Batches run after the loop, updates first and then inserts; when the statement
			// requires a result count above zero and TitUtility.isResult rejects the counts, the
			// row is marked failed and an exception is thrown.
			if (foundCount > 0) {
				int[] executeCnt = seUpdate.executeBatch();
				if (notFoundSql.getRecord().getResultCount() > 0 && !TitUtility.isResult(executeCnt)) {
					status.setFail(true, "found");
					throw new SqlExecuteException(executeCnt);
				}
			}
			
			if (notFoundCount > 0) {
				int[] executeCnt = seInsert.executeBatch();
				if (foundSql.getRecord().getResultCount() > 0 && !TitUtility.isResult(executeCnt)) {
					status.setFail(true, "not found");
					throw new SqlExecuteException(executeCnt);
				}
			}
		}
		
		// Row mode always returns null, so this row adds no output dataset.
		return null;
	}
}
