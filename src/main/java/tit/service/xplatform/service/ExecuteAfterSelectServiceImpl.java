/*
 * Runs a check query and then, depending on whether it found rows, a found or a not-found
 * follow-up statement. Every dataset and variable is bound into all three requests. When either
 * follow-up is of type 1, the check runs once and the chosen follow-up's dataset is returned.
 * Otherwise the check runs once per row of the input dataset, each row's outcome is recorded in a
 * ds_return dataset, and found and not-found rows are collected into two separate batches that run
 * after the loop.
 */
package tit.service.xplatform.service;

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
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.service.sqlmap.xplatform.DatasetSqlExecutor;
import tit.service.sqlmap.xplatform.DatasetSqlRequestImpl;
import tit.util.TitUtility;

/** 
 * Select 후에 수행되는 rule을 수행한다. 
 */
public class ExecuteAfterSelectServiceImpl  extends AbstractBusinessService implements ExecuteAfterSelectService {

	public DataSet execute(String sqlId, String foundSqlId, String notFoundSqlId, DataSetList ds) throws Exception {
		return execute(sqlId, foundSqlId, notFoundSqlId, ds, null);
	}

	public DataSet execute(String sqlId, String foundSqlId, String notFoundSqlId, DataSetList ds, Map variableMap)
			throws Exception {
		// At least one follow-up id must be given.
		if (foundSqlId == null && notFoundSqlId == null)
			throw new IllegalArgumentException("Found and Not Found Sql Id is null.");

		DatasetSqlRequest sr = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId, new DatasetSqlRequestImpl());
		DatasetSqlRequest foundSqlRecord = null;
		DatasetSqlRequest notFoundSqlRecord = null;

		if (TitUtility.isNotNull(foundSqlId)) {
			foundSqlRecord = SqlMapManagerUtility.makeSqlRequestForDataset(foundSqlId, new DatasetSqlRequestImpl());
		}

		if (TitUtility.isNotNull(notFoundSqlId)) {
			notFoundSqlRecord = SqlMapManagerUtility.makeSqlRequestForDataset(notFoundSqlId, new DatasetSqlRequestImpl());
		}

		for (int i = 0; i < ds.size(); i++) {
			sr.addParamObject(ds.get(i).getName(), ds.get(i));

			if (foundSqlRecord != null) {
				foundSqlRecord.addParamObject(ds.get(i).getName(), ds.get(i));
			}
			if (notFoundSqlRecord != null) {
				notFoundSqlRecord.addParamObject(ds.get(i).getName(), ds.get(i));
			}
		}

		if (variableMap != null) {
			String key = null;
			for (Iterator<String> it = variableMap.keySet().iterator(); it.hasNext();) {
				key = it.next();
				sr.addParamObject(key, variableMap.get(key));
				if (foundSqlRecord != null) {
					foundSqlRecord.addParamObject(key, variableMap.get(key));
				}
				if (notFoundSqlRecord != null) {
					notFoundSqlRecord.addParamObject(key, variableMap.get(key));
				}
			}

		}
		// 1 : Dataset 출력 타입
		if (foundSqlRecord != null && foundSqlRecord.getRecord().getType() == 1 ||
			notFoundSqlRecord != null && notFoundSqlRecord.getRecord().getType() == 1) { 
			// && binds tighter than ||, so this branch is taken when either follow-up that is
			// present has type 1; the check query then runs only once.
			SqlExecutor sqlExecutor = new DatasetSqlExecutor(getConnection());			
			DataSet keyDs = (DataSet) sqlExecutor.query(sr).getResultObject(); 
			// With rows, the found query runs with the check dataset bound under its name; without
			// rows, the not-found one does; when the needed follow-up is absent the check dataset
			// itself is returned.
			if(keyDs.getRowCount()>0) { 
				if (foundSqlRecord != null) {
					foundSqlRecord.addParamObject(keyDs.getName(), keyDs);
					return (DataSet) sqlExecutor.query(foundSqlRecord).getResultObject();
				}
			}else { 
				if (notFoundSqlRecord != null) {
					notFoundSqlRecord.addParamObject(keyDs.getName(), keyDs);
					return (DataSet) sqlExecutor.query(notFoundSqlRecord).getResultObject();
				}
			}
			return keyDs;
		} else {
			// Row mode uses a NotCloseSqlExecutor for the repeated check query and a separate
			// SimpleSqlExecutor for each follow-up, all on getConnection().
			NotCloseSqlExecutor notCloseSqlExecutor = new NotCloseSqlExecutor(getConnection());
			SimpleSqlExecutor foundExecutor = null;
			SimpleSqlExecutor notFoundExecutor = null;

			if (foundSqlRecord != null) {
				foundExecutor = new SimpleSqlExecutor(getConnection());
			}
			if (notFoundSqlRecord != null) {
				notFoundExecutor = new SimpleSqlExecutor(getConnection());
			}

			ResultSet rs = null;
			int foundCount = 0;
			int notFoundCount = 0;
			Map paramMap = new HashMap();

			DataSet retDs = makeDataset();
			int row = 0;

			// Rows are driven by the found request's input dataset, or by the not-found one's when
			// no found id was given.
			DataSet inputDs = ds.get(
					foundSqlRecord != null ? foundSqlRecord.getInputName() : notFoundSqlRecord.getInputName());
			for (int i = 0; i < inputDs.getRowCount(); i++) {

				sr.setRowIndex(i);
				rs = (ResultSet) notCloseSqlExecutor.query(sr).getResultObject();
				row = retDs.newRow();
				retDs.set(row, "IDX", i);
				// Only the first check row matters: any row marks the input row F, none marks it
				// N, and IDX keeps the input index, e.g. input row 3 gives IDX 3.
				if (rs.next()) {
					retDs.set(row, "MSG_CODE", "F");
					if (foundSqlRecord != null) {
						// The map is cleared and refilled with the first check row's values keyed
						// by column name, then bound under the check request's output name so the
						// found SQL can read them.
						paramMap.clear();

						ResultSetMetaData rsMeta = rs.getMetaData();
						int colCnt = rsMeta.getColumnCount();
						for (int colInx = 1; colInx <= colCnt; colInx++) {
							paramMap.put(rsMeta.getColumnName(colInx), rs.getObject(colInx));
						}

						foundSqlRecord.addParamObject(sr.getOutputName(), paramMap);
						foundSqlRecord.setRowIndex(i);
						// foundCount, not i, decides between opening and joining the batch,
						// because found rows can be scattered through the input.
						if (foundCount == 0) {
							foundExecutor.startBatch(foundSqlRecord);
						} else {
							foundExecutor.addBatch(foundSqlRecord);
						}

						foundCount++;
					}
				} else {
					retDs.set(row, "MSG_CODE", "N");

					if (notFoundSqlRecord != null) {
						notFoundSqlRecord.setRowIndex(i);
						if (notFoundCount == 0) {
							notFoundExecutor.startBatch(notFoundSqlRecord);
						} else {
							notFoundExecutor.addBatch(notFoundSqlRecord);
						}

						notFoundCount++;
					}
				}
			}

			// Each batch runs only if it was started, and its counts are checked only when its
			// record declares a result count above 0.
			if (foundCount > 0) {
				int[] result = foundExecutor.executeBatch();
				if (foundSqlRecord.getRecord().getResultCount() > 0) {
					if (!TitUtility.isResult(result)) {
						throw new SqlExecuteException(result);
					}
				}
			}

			if (notFoundCount > 0) {
				int[] result = notFoundExecutor.executeBatch();
				if (notFoundSqlRecord.getRecord().getResultCount() > 0) {
					if (!TitUtility.isResult(result)) {
						throw new SqlExecuteException(result);
					}
				}
			}

			return retDs;
		}
	}

	public DataSet execute(String sqlId, String foundSqlId, String notFoundSqlId, DataSet selectDs) throws Exception {
		return execute(sqlId, foundSqlId, notFoundSqlId, selectDs, null);
	}

	public DataSet execute(String sqlId, String foundSqlId, String notFoundSqlId, DataSet selectDs, Map variableMap)
			throws Exception {
		// A single dataset is wrapped in a new list so it is bound under its own name like any
		// list entry.
		DataSetList dsList = new DataSetList();
		dsList.add(selectDs);
		return execute(sqlId, foundSqlId, notFoundSqlId, dsList, variableMap);
	}

	public static DataSet makeDataset() {

		// Builds the empty ds_return layout with IDX, MSG_CODE of size 1 and MSG of size 200; this
		// class fills only IDX and MSG_CODE.
		DataSet ds = new DataSet("ds_return");
		ds.addColumn("IDX", 3, 10);
		ds.addColumn("MSG_CODE", 2, 1);
		ds.addColumn("MSG", 2, 200);
		return ds;

	}

}
