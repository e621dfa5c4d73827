/*
 * Runs each row of an incoming dataset of SQL statements over JDBC and writes a per-row status
 * back into that same dataset. The dataset is returned first in the list as "ds_result", followed
 * by one result dataset for each query row. A TYPE of "S" runs a query and any other value runs an
 * update, with an optional minimum-count check. A row can name its own data source; otherwise it
 * shares one statement opened on the default or given connection. With ignoreError, failures are
 * recorded in RESULT and processing continues; without it, the first failure is thrown.
 */
package tit.service.xplatform.service;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;

import tit.biz.AbstractBusinessService;
import tit.service.sqlmap.xplatform.DatasetResultSet;

/**
 * sql실행 services
 */
public class SqlExecuteServiceImpl
	extends AbstractBusinessService
	implements SqlExecuteService {

	public DataSetList execute(DataSet ds_sql, boolean ignoreError, boolean ckeckCount) throws Exception {
		return execute(ds_sql, ignoreError, ckeckCount, null);
	}

	public DataSetList execute(DataSet ds_sql, boolean ignoreError, boolean ckeckCount, String dsname) throws Exception {
		DataSetList dsList = new DataSetList();
		// The input dataset is added itself, so the RESULT, RESULT_MSG and RESULT_COUNT values set
		// below go back to the caller.
		ds_sql.setName("ds_result");
		dsList.add(ds_sql);

		java.sql.Statement pstmt;
		if(dsname == null){
			pstmt = getConnection().createStatement();
		}else{
			pstmt = getConnection(dsname).createStatement();
		}
		String sql = null;
		java.lang.String recDsName = null;
		java.sql.Connection recConnection = null;
		java.sql.Statement recStatement = null;

		int cnt = 0;
		java.sql.ResultSet rs = null;

		DatasetResultSet drs = new DatasetResultSet();
		DataSet ds = null;
		int row = 0;
		String outDsName = null;
		String workType = null;

		try {
		for (int i = 0; i < ds_sql.getRowCount(); i++) {
			sql = ds_sql.getString(i, "SQL");

			workType = ds_sql.getString(i, "TYPE");
			if(workType == null || workType.equals("")){
				// Only "S" runs a query, so a missing type falls into the update branch.
				workType = "I";
			}
			if (sql != null) {
				recDsName = ds_sql.getString(i, "DS_NAME");
				if (recDsName == null) recDsName = "";

				if (!recDsName.equals("")) {
					recConnection = getConnection(recDsName);
					recStatement = recConnection.createStatement();
				}else{
					// The shared statement is reused across rows and is closed only in the outer
					// finally, never per row.
					recStatement = pstmt;
				}

				try {
					if (workType.equals("S")) {
							rs = recStatement.executeQuery(sql);
							drs.parseResultSet(rs);
							ds = ((DataSet) drs.getResultObject());
							outDsName = ds_sql.getString(i, "OUT_DS_NAME");
							if (outDsName == null)
								outDsName = "ds_list" + i;
							ds.setName(outDsName);
							dsList.add(ds);
					} else {
						// 업데이트의 경우 변경된 건수를 가져와서 기록한다
						cnt = recStatement.executeUpdate(sql);
						if (ckeckCount) {
							// 최소 처리 건수가 있으면
							row = ds_sql.getInt(i, "MIN_COUNT");
							// A MIN_COUNT of zero or less disables the check; with MIN_COUNT 3 and
							// 1 row changed, the row is marked "E".
							if (row > 0 && cnt < row) {
								ds_sql.set(i, "RESULT", "E");
								ds_sql.set(i, "RESULT_MSG", "SQL 처리 건수 오류! 실제 반영 건수 :" + cnt);
								ds_sql.set(i, "RESULT_COUNT", cnt);
								// The continue skips the "S" assignment below, so RESULT stays
								// "E"; the finally block still runs.
								if (ignoreError)
									continue;
								else
									throw new tit.service.sqlmap.SqlExecuteException("SQL 처리 건수 오류! 실제 반영 건수 :" + cnt);
							}
						}
						ds_sql.set(i, "RESULT_COUNT", cnt);
					}
					ds_sql.set(i, "RESULT", "S");
				} catch (java.sql.SQLException se) {
					if (!ignoreError) {
						throw se;
					}
					// This is reached only when ignoreError is set, since otherwise the exception
					// was rethrown.
					ds_sql.set(i, "RESULT", "E");
					ds_sql.set(i, "RESULT_MSG", se.getMessage());
				} finally {
					if (rs != null) {
						rs.close();
						rs = null;
					}
					// Identity comparison keeps the shared statement open for later rows.
					if (recStatement != pstmt) {
						recStatement.close();
					}
				}
			} else {
				ds_sql.set(i, "RESULT", "N");
				ds_sql.set(i, "RESULT_MSG", "SQL 문장이 비어 있습니다.");
			}
		}
		} finally {
			pstmt.close();
		}
		return dsList;
	}

}
