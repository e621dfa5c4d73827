/*
 * Runs SQL statements listed in a dataset, one per row, and writes each row's outcome back into
 * that same dataset. Row columns SQL, TYPE, DS_NAME, OUT_DS_NAME and MIN_COUNT steer each
 * statement, and RESULT, RESULT_MSG and RESULT_COUNT receive the outcome. Query rows add their
 * result datasets to the returned list after the input dataset, which is listed as "ds_result".
 */
package tit.service.miplatform.service;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import tit.biz.AbstractBusinessService;
import tit.service.sqlmap.SqlExecuteException;
import tit.service.sqlmap.dataset.DatasetResultSet;
import tit.util.DatasetUtility;

/**
 * SQL 문을 실행하기 위한 서비스 구현체이다.
 */
public class SqlExecuteServiceImpl extends AbstractBusinessService implements SqlExecuteService {

    /**
     * Dataset에 담긴 SQL문을 실행한다.
     * 
     * @param dataset
     * @param isUsedException : 에러 시 트랜잭션 Rollback으로 처리하지 않고 Dataset에 에러를 기록하고 다음 행으로 넘어간다.
     * @param isCompareRecordCount : Update, Delete 처리 시 DB에서 처리한 건수가
     *            Dataset에서 기록된 처리 건수보다 작을 때 익셉션을 발생한다.
     * @return DatasetList
     * @throws Exception
     */
    public DatasetList execute(Dataset dataset, boolean isUsedException,
            boolean isCompareRecordCount) throws Exception {
        // A null source name selects the default connection.
        return execute(dataset, isUsedException, isCompareRecordCount, null);
    }

    /**
     * Dataset에 담긴 SQL문을 실행한다.
     * 
     * @param srcName 기본 Connection 대신 사용할 데이터소스 이름이다.
     * @return DatasetList SQL문에 대한 결과가 담긴 DatasetList이다.
     * @throws Exception
     */
    public DatasetList execute(Dataset dataset, boolean isUsedException,
            boolean isCompareRecordCount, String srcName) throws Exception {
        // The input dataset itself is the first entry, so its result columns reach the caller
        // along with any query results.
        DatasetList datasetList = new DatasetList();

        datasetList.addDataset("ds_result", dataset);

        // One shared statement serves every row without DS_NAME; the outer finally closes it even
        // when a row throws.
        Statement stmt = (srcName == null) ? getConnection().createStatement() : getConnection(
                srcName).createStatement();

        ResultSet resultSet = null;
        String sql = null;
        String reqType = null;
        DatasetResultSet converter = new DatasetResultSet();

        try {
        for (int nRow = 0; nRow < dataset.getRowCount(); nRow++) {
            sql = DatasetUtility.getString(dataset, nRow, "SQL");
            // A row without TYPE is treated as "I", so it runs as an update.
            reqType = DatasetUtility.getString(dataset, nRow, "TYPE", "I");

            // An empty SQL cell marks the row "N" and moves on without running anything.
            if (sql == null) {
                dataset.setColumn(nRow, "RESULT", "N");
                dataset.setColumn(nRow, "RESULT_MSG", "SQL 문장이 비어 있습니다.");
                continue;
            }

            String dsName = null;
            Statement stmtEx = null;

            // A row naming DS_NAME gets its own statement on that data source, closed in the inner
            // finally after the row.
            if (!((dsName = DatasetUtility.getString(dataset, nRow, "DS_NAME", "")).equals("")))
                stmtEx = getConnection(dsName).createStatement();
            else
                stmtEx = stmt;

            try {
                if (reqType.equals("S")) {
                    resultSet = stmtEx.executeQuery(sql);

                    converter.parseResultSet(resultSet);

                    Dataset _out = (Dataset)converter.getResultObject();

                    // The result dataset takes OUT_DS_NAME, or "ds_list" plus the row index, e.g.
                    // "ds_list3" for row 3.
                    _out.setId(DatasetUtility.getString(dataset, nRow, "OUT_DS_NAME", "ds_list"
                            + nRow));

                    datasetList.addDataset(_out);
                } else {
                    int updateCount = stmtEx.executeUpdate(sql);
                    Integer iCount;

                    // With isCompareRecordCount on and MIN_COUNT above 0, fewer affected rows than
                    // MIN_COUNT marks the row "E". With isUsedException the loop goes on;
                    // otherwise SqlExecuteException is thrown. For example, MIN_COUNT 2 with 1 row
                    // changed fails.
                    if (isCompareRecordCount
                            && (iCount = dataset.getColumnAsInteger(nRow, "MIN_COUNT")) != null) {
                        if (iCount.intValue() > 0) {
                            if (updateCount < iCount.intValue()) {
                                dataset.setColumn(nRow, "RESULT", "E");
                                dataset.setColumn(nRow, "RESULT_MSG", "SQL 처리 건수 오류! 실제 반영 건수 :"
                                        + updateCount);
                                dataset.setColumn(nRow, "RESULT_COUNT", updateCount);
                                if (isUsedException == true)
                                    continue;
                                else
                                    throw new SqlExecuteException("SQL 처리 건수 오류! 실제 반영 건수 :"
                                            + updateCount);
                            }
                        }
                    }

                    dataset.setColumn(nRow, "RESULT_COUNT", updateCount);
                }

                dataset.setColumn(nRow, "RESULT", "S");
            } catch (SQLException sqlexception) {
                // With isUsedException off, the SQLException leaves the method; otherwise the row
                // is marked "E" with the driver message and the next row runs.
                if (isUsedException == false)
                    throw sqlexception;
                else {
                    dataset.setColumn(nRow, "RESULT", "E");
                    dataset.setColumn(nRow, "RESULT_MSG", sqlexception.getMessage());
                }
            } finally {
                // The result set is reset to null so that a later update row does not close it
                // again.
                if (resultSet != null) {
                    resultSet.close();
                    resultSet = null;
                }
                if (stmtEx != stmt)
                    stmtEx.close();
            }

        } // end for(nRow...)
        } finally {
            stmt.close();
        }

        return datasetList;
    }
}
