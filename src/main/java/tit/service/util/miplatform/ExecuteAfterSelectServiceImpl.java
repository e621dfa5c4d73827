/*
 * Runs a lookup SQL and then, depending on whether it found rows, one of two follow-up SQLs. If
 * either follow-up record has type 1, the lookup runs once over all parameters, and the chosen
 * follow-up's query result, or the lookup result itself, is returned. Otherwise the lookup runs
 * once per row of an input Dataset, and each row is queued into a found or a not-found batch. Both
 * batches run at the end, and a per-row status Dataset is returned. The Dataset overloads wrap
 * their argument in a DatasetList and defer to the list form.
 */
package tit.service.util.miplatform;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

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
import tit.service.sqlmap.SqlExecutorFactory;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.util.TitUtility;

public class ExecuteAfterSelectServiceImpl extends AbstractBusinessService
		implements ExecuteAfterSelectService {

	public Dataset execute(String sqlId, String foundSqlId, String notFoundSqlId, DatasetList dsListParam) throws Exception {
		return this.execute(sqlId, foundSqlId, notFoundSqlId, dsListParam, null);
	}

	public Dataset execute(String sqlId, String foundSqlId, String notFoundSqlId,
			DatasetList dsListParam, Map commonParam) throws Exception {
		
		// At least one follow-up id is required; the main sqlId is not checked here.
		if(foundSqlId==null && notFoundSqlId==null) 
			throw new IllegalArgumentException("Found and Not Found Sql Id is null.");
		
		DatasetSqlRequest mainSqlRequest = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		DatasetSqlRequest foundSqlRequest = null;
		DatasetSqlRequest notFoundSqlRequest = null;
		
		if(TitUtility.isNotNull(foundSqlId)) foundSqlRequest = SqlMapManagerUtility.makeSqlRequestForDataset(foundSqlId);
		if(TitUtility.isNotNull(notFoundSqlId)) notFoundSqlRequest = SqlMapManagerUtility.makeSqlRequestForDataset(notFoundSqlId);
		
		// Every Dataset in the list, and then every common map entry, is bound by name to the
		// lookup request and to each follow-up request that exists.
		int totalParam = dsListParam.size();

		for(int i=0;i<totalParam;i++) {
			mainSqlRequest.addParamObject(dsListParam.getDataset(i).getId(), dsListParam.getDataset(i));
			
			if(foundSqlRequest!=null) foundSqlRequest.addParamObject(dsListParam.getDataset(i).getId(), dsListParam.getDataset(i));
			if(notFoundSqlRequest!=null) notFoundSqlRequest.addParamObject(dsListParam.getDataset(i).getId(), dsListParam.getDataset(i));
		}
		
		if(commonParam!=null) {
			Iterator itr = null;
			String name = null;
			itr = commonParam.keySet().iterator();
			while(itr.hasNext()) {
				name = (String)itr.next();
				
				mainSqlRequest.addParamObject(name, commonParam.get(name));
				
				if(foundSqlRequest!=null) foundSqlRequest.addParamObject(name, commonParam.get(name));
				if(notFoundSqlRequest!=null) notFoundSqlRequest.addParamObject(name, commonParam.get(name));
			}
		}
		
		// 둘 중 하나라도 SELECT Type일 경우
		if((foundSqlRequest!=null&&foundSqlRequest.getRecord().getType()==1)
			|| (notFoundSqlRequest!=null&&notFoundSqlRequest.getRecord().getType()==1)) {
			
			// This branch runs both follow-ups through query, even when only one of them has type
			// 1.
			SqlExecutor sqlExecutor = SqlExecutorFactory.getSqlExecutor(this.getConnection(), SqlExecutorFactory.DATASET);
			
			Dataset dsReturn = (Dataset)sqlExecutor.query(mainSqlRequest).getResultObject();
			
			// The lookup result is bound under its own id to whichever follow-up runs. When there
			// are rows but no found request, or no rows and no notFound request, the lookup result
			// itself is returned; for example, 3 rows with foundSqlId null returns those 3 rows.
			if(dsReturn.getRowCount() > 0) {
				if(foundSqlRequest!=null) {
					foundSqlRequest.addParamObject(dsReturn.getId(), dsReturn);
					return (Dataset)sqlExecutor.query(foundSqlRequest).getResultObject();
				}
			} else {
				if(notFoundSqlRequest!=null) {
					notFoundSqlRequest.addParamObject(dsReturn.getId(), dsReturn);
					return (Dataset)sqlExecutor.query(notFoundSqlRequest).getResultObject();
				}
			}
			
			return dsReturn;
			
		} 
		
		else {
			NotCloseSqlExecutor mainExecutor = new NotCloseSqlExecutor(this.getConnection());
			
			SimpleSqlExecutor foundExecutor = null;
			SimpleSqlExecutor notFoundExecutor = null;
			
			if(foundSqlRequest!=null) foundExecutor = new SimpleSqlExecutor(this.getConnection());
			if(notFoundSqlRequest!=null) notFoundExecutor = new SimpleSqlExecutor(this.getConnection());
			
			int foundIdx = 0;
			int notFoundIdx = 0;
			
			Map singleMap = new HashMap();
			
			Dataset dsReturn = this.makeDataset();
			
			// The loop runs over the rows of the Dataset named by the found request's input name,
			// or by the notFound request's when there is no found id. The lookup reads row i
			// through setRowIndex.
			Dataset dsCopyParam = dsListParam.getDataset(foundSqlRequest!=null?foundSqlRequest.getInputName():notFoundSqlRequest.getInputName());
			
			for(int i=0;i<dsCopyParam.getRowCount();i++) {
				mainSqlRequest.setRowIndex(i);
				
				ResultSet rs = (ResultSet)mainExecutor.query(mainSqlRequest).getResultObject();
				
				// Adds one status row per input row: IDX is the row index, and MSG_CODE is F when
				// the lookup returned a row and N otherwise. For example, 4 rows with hits on rows
				// 0 and 2 give F, N, F, N and produce two found and two notFound batch entries.
				dsReturn.appendRow();
				dsReturn.setColumn(i, "IDX", i);
				
				if(rs.next()) {
					dsReturn.setColumn(i, "MSG_CODE", "F");
					if(foundSqlRequest!=null) {
						singleMap.clear();
						// Only the first lookup row is used. Its columns are copied into singleMap
						// by column name and bound under the lookup's output name, so the found
						// SQL can read the lookup values. The same map is cleared and refilled for
						// each found row.
						ResultSetMetaData meta = rs.getMetaData();
						
						int count = meta.getColumnCount();
						for(int c=1;c<=count;c++) {
							singleMap.put(meta.getColumnName(c), rs.getObject(c));
						}
						
						foundSqlRequest.addParamObject(mainSqlRequest.getOutputName(), singleMap);
						foundSqlRequest.setRowIndex(i);
						
						// The first queued row opens the batch with startBatch, and later rows use
						// addBatch.
						if(foundIdx>0) foundExecutor.addBatch(foundSqlRequest);
						else foundExecutor.startBatch(foundSqlRequest);
						
						foundIdx++;
					}
				} else {
					dsReturn.setColumn(i, "MSG_CODE", "N");
					if(notFoundSqlRequest!=null) {
						notFoundSqlRequest.setRowIndex(i);
						
						if(notFoundIdx>0) notFoundExecutor.addBatch(notFoundSqlRequest);
						else notFoundExecutor.startBatch(notFoundSqlRequest);
						
						notFoundIdx++;
					}
				}
				
			}
			
			// Each batch runs only if at least one row was queued, and the found batch runs before
			// the notFound batch. When the record's result count is above 0, TitUtility.isResult
			// must accept the per-row counts; otherwise SqlExecuteException is thrown with those
			// counts.
			if(foundIdx>0) {
				int[] result = foundExecutor.executeBatch();
				if(foundSqlRequest.getRecord().getResultCount() > 0 && !TitUtility.isResult(result)) {
					throw new SqlExecuteException(result);
				}
			}
			
			if(notFoundIdx>0) {
				int[] result = notFoundExecutor.executeBatch();
				if(notFoundSqlRequest.getRecord().getResultCount() > 0 && !TitUtility.isResult(result)) {
					throw new SqlExecuteException(result);
				}
			}
			
			return dsReturn;
			
		}
		
	}

	public Dataset execute(String sqlId, String foundSqlId, String notFoundSqlId, Dataset dsParam) throws Exception {
		return this.execute(sqlId, foundSqlId, notFoundSqlId, dsParam, null);
	}

	public Dataset execute(String sqlId, String foundSqlId, String notFoundSqlId,
			Dataset dsParam, Map commonParam) throws Exception {
		
		DatasetList dsListParam = new DatasetList();
		
		// The single Dataset is listed under its id, so in per-row mode the follow-up input name
		// must match that id.
		dsListParam.addDataset(dsParam.getId(), dsParam);
		
		return this.execute(sqlId, foundSqlId, notFoundSqlId, dsListParam, commonParam);
	}
	
	/**
	 * Builds the empty status Dataset named ds_return with the IDX, MSG_CODE and MSG columns,
	 * passing the type codes and sizes to addColumn as given.
	 */
	public static Dataset makeDataset() {
		
		Dataset dsReturn = new Dataset("ds_return");
		
		dsReturn.addColumn("IDX", (short) 2, 10);
		dsReturn.addColumn("MSG_CODE", (short) 1, 1);
		dsReturn.addColumn("MSG", (short) 1, 200);
		
		return dsReturn;
	}

}
