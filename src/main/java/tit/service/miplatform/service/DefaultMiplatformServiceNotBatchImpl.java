/*
 * Saves MiPlatform datasets row by row through SQL map records, with an optional key query that
 * numbers rows as they are written. makeSqlRequest builds each request by registering every
 * dataset in the list, each variable and the session info as parameters. An executor from
 * SqlExecutorFactory then either batches rows (startBatch on the first, addBatch afterwards,
 * executeBatch at the end) or runs them one call at a time. Records of type 6 or 7 and the saveSP
 * path use the one-call-at-a-time route. save and saveSP apply deletes, then updates, then
 * inserts, picking rows either by dataset row status or by a flag column. When a key query is
 * given, row 0 of its result is rewritten before each row so the SQL reads a fresh key, and the
 * keys used are gathered into a new "ds_key" dataset that is returned.
 */
package tit.service.miplatform.service;

import com.tobesoft.platform.data.ColumnInfo;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.util.Iterator;
import java.util.Map;

import tit.biz.AbstractBusinessServiceMBean;
import tit.biz.session.UserInfo;
import tit.service.miplatform.action.ServiceRequest;
import tit.service.sqlmap.SqlExecuteException;
import tit.service.sqlmap.SqlExecutor;
import tit.service.sqlmap.SqlExecutorFactory;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.dataset.DatasetSqlExecutor;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.util.DatasetUtility;
import tit.util.TitUtility;

public class DefaultMiplatformServiceNotBatchImpl extends DefaultMiplatformServiceImpl implements
        DefaultMiplatformService, AbstractBusinessServiceMBean
{
    // 한 레코드 단위 Update, Insert, Delete용 Service
    protected Dataset executeRow(String sqlId, String keySqlId, int keyIncrementValue,
            DatasetList list, Map variableList, UserInfo userInfo, int keyZeroLen) throws Exception {
        // Binds one SQL record to every row of its input dataset. The input is looked up by the
        // record's input name right after the request is built, so a missing dataset is reported
        // with IllegalAccessException before any key query runs. Returns the "ds_key" dataset of
        // keys used, or null when keySqlId is empty; records of type 6 or 7 return whatever
        // executeRowForSP returns instead.
        DatasetSqlRequest request = makeSqlRequest(sqlId, list, variableList, userInfo);
        Dataset ds = list.getDataset(request.getInputName());

        if (ds == null) throw new IllegalAccessException("Input Dataset [" + request.getInputName()
                + "] is null.");

        Dataset dataset = null;
        Dataset dsKey = null;
        SqlExecutor executor = SqlExecutorFactory.getSqlExecutor(getConnection(), SqlExecutorFactory.DATASET);
        int key = 0;

        // The key query runs once. Its result is registered as a parameter under its own id so the
        // row SQL can read the key from row 0, and a separate one-column "ds_key" copy collects
        // each key that is handed out.
        if (!isNull(keySqlId)) {
            dataset = query(executor, keySqlId, list, variableList, userInfo);
            request.addParamObject(dataset.getId(), dataset);

            // A non-positive step is forced to 1, so keys always rise: with a step of 0 and a
            // first key of 100, rows get 100, 101, 102.
            if (keyIncrementValue <= 0) keyIncrementValue = 1;

            dsKey = new Dataset("ds_key");
            ColumnInfo colInfo = dataset.getColumnInfo(0);

            dsKey.addColumn(colInfo.getColumnID(), (short) 1, colInfo.getColumnSize());
            int row = dsKey.appendRow();

            // Column type 1 is read as text and trimmed before parsing, so " 42" gives 42; any
            // other type is read as an integer. Text that is not a number makes parseInt throw
            // NumberFormatException.
            if (dataset.getColumnInfo(0).getColumnType() == 1)
                key = Integer.parseInt(dataset.getColumnAsString(0, 0).trim());
            else
                key = dataset.getColumnAsInteger(0, 0);

            // Both the collected copy and the queried row 0 start with the same formatted first
            // key, e.g. 42 stays "42" when keyZeroLen is below 1.
            dsKey.setColumn(row, 0, getKey(key, keyZeroLen));
            dataset.setColumn(0, 0, getKey(key, keyZeroLen));
        }

        // 6, 7 유형은 SP 호출로 한 행씩 처리한다.
        // The running key dataset is bound under the key name, so each call reads its own key.
        if (request.getRecord().getType() == 6
                || request.getRecord().getType() == 7) {
            // When no key query ran, dataset and dsKey are both null, nothing is rebound, and
            // executeRowForSP skips all key handling.
            if (dataset != null) request.addParamObject(dataset.getId(), dsKey);
            return executeRowForSP(executor, request, dsKey, keyIncrementValue, list, variableList);
        }

        int result[] = null;

        // The first row opens the batch and each later row is added to it. Before a later row is
        // added, row 0 of the queried dataset moves one step on and the new value is appended to
        // dsKey, so row n of dsKey holds the key batched for input row n. With a first key of 100
        // and a step of 5, three rows get 100, 105, 110.
        for (int nRow = 0; nRow < ds.getRowCount(); nRow++) {
            request.setRowIndex(nRow);
            if (dataset != null && keyIncrementValue > 0 && nRow > 0) {
                key += keyIncrementValue;
                dataset.setColumn(0, 0, getKey(key, keyZeroLen));
                dsKey.setColumn(dsKey.appendRow(), 0, dataset.getColumn(0, 0));
            }

            if (nRow == 0)
                executor.startBatch(request);
            else
                executor.addBatch(request);
        }

        // The counts are checked only when the record declares a result count above 0; then
        // TitUtility.isResult decides, and a rejected result throws SqlExecuteException carrying
        // the counts.
        result = executor.executeBatch();

        if (request != null
                && request.getRecord() != null
                && request.getRecord().getResultCount() > 0
                && TitUtility.isResult(result) == false) throw new SqlExecuteException(result);

        return dsKey;
    }

    // 한 레코드 단위 Update, Insert, Delete용 Service for SP
    protected Dataset executeRowForSP(SqlExecutor executor, DatasetSqlRequest request, Dataset dsKey,
            int keyIncrementValue, DatasetList list, Map variableList) throws Exception
    {
        // Runs the record once per input row instead of batching. For type 7 each call returns a
        // dataset and only its row 0 is kept: the first call's dataset becomes the result and
        // later calls append their row 0, copied up to that result's column count. Other types go
        // through callExecute with the record's result count. Returns the collected dataset, or
        // dsKey when nothing was collected (null without a key query).
        int key = 0;
        Dataset ds = list.getDataset(request.getInputName());
        Dataset dataset = null;
        // Row 0 of dsKey is the key the call reads; the first row keeps the queried key.
        String firstKey = dsKey != null ? dsKey.getColumnAsString(0, 0) : null;

        for (int nRow = 0; nRow < ds.getRowCount(); nRow++) {
            request.setRowIndex(nRow);
            // Row 0 is the live key: it is stepped as an integer and then copied to a new row.
            // With first key 100 and step 1, after three rows the rows read 102 (reset below),
            // 101, 102.
            if (dsKey != null && keyIncrementValue > 0 && nRow > 0) {
                dsKey.setColumn(0, 0, new Integer(dsKey.getColumnAsInteger(0, 0).intValue()
                        + keyIncrementValue));
                dsKey.setColumn(dsKey.appendRow(), 0, dsKey.getColumn(0, 0));
            }

            if (request.getRecord().getType() == 7) {
                Dataset data = (Dataset)callExecuteObject(executor, request);

                if (nRow == 0)
                    dataset = data;
                else {
                    int idx = dataset.appendRow();
                    for (int col = 0; col < dataset.getColumnCount(); col++)
                        dataset.setColumn(idx, col, data.getColumn(0, col));
                }
            } else {
                callExecute(executor, request, request.getRecord().getResultCount());
            }
        }
        // Without this reset row 0 would hold the last key, which is also in the final row, and
        // the first row's key would be lost.
        if (dsKey != null) dsKey.setColumn(0, 0, firstKey);

        return dataset != null ? dataset : dsKey;
    }

    protected int callExecute(String sqlId, DatasetList list, Map variableList, UserInfo userInfo)
            throws Exception {
        // Builds a request for one SQL id and runs it once through a new DatasetSqlExecutor on the
        // current connection, passing the record's result count; returns what callExecute returns.
        DatasetSqlRequest request = makeSqlRequest(sqlId, list, variableList, userInfo);
        int iResult = callExecute(new DatasetSqlExecutor(getConnection()), request, request
                .getRecord().getResultCount());

        return iResult;
    }

    /**
     * Batch save in a fixed order on one executor: deletes, then updates, then inserts, each group
     * executed and checked before the next starts. With no save flag column, rows are picked by
     * dataset row status; otherwise by the flag values "D", "U" and "I". Returns the "ds_key"
     * dataset of generated keys, or null when no insert used a key query.
     */
    private Dataset save(ServiceRequest request) throws Exception {
        DatasetList list = request.getRequestDatasetList();
        String insertSqlId = request.getInsertSqlId();
        String updateSqlId = request.getUpdateSqlId();
        String deleteSqlId = request.getDeleteSqlId();
        String keySqlId = request.getKeySqlId();
        int keyIncrementValue = request.getKeyIncrementValue();
        // A non-positive step becomes 1, so every inserted row after the first gets a new key.
        if (keyIncrementValue <= 0) keyIncrementValue = 1;
        int keyZeroLen = request.getKeyZeroLen();
        String saveFlagColumn = request.getSaveFlagColumn();
        SqlExecutor executor = SqlExecutorFactory.getSqlExecutor(getConnection(), SqlExecutorFactory.DATASET);
        int result[] = null;
        // An empty flag column name selects row-status mode; a named column puts all three groups
        // in flag mode.
        boolean isRowStatusUpdate = TitUtility.isNull(request.getSaveFlagColumn());
        Dataset dsKey = null, dataset = null;
        int key;

        if (TitUtility.isNotNull(deleteSqlId)) {
            DatasetSqlRequest deleteRequest = makeSqlRequest(deleteSqlId, list, request
                    .getVariableList(), request.getSessionInfo());
            Dataset ds = list.getDataset(deleteRequest.getInputName());

            if (ds != null) {
                if (isRowStatusUpdate) {
                    // The loop bound is getDeleteRowCount(), so indexes run over the deleted rows,
                    // and setDeleteRow(true) goes with every index.
                    for (int nRow = 0; nRow < ds.getDeleteRowCount(); nRow++) {
                        deleteRequest.setDeleteRow(true);
                        deleteRequest.setRowIndex(nRow);
                        if (nRow == 0)
                            executor.startBatch(deleteRequest);
                        else
                            executor.addBatch(deleteRequest);
                    }

                    // executeBatch runs only when at least one deleted row was added, since no
                    // batch was opened otherwise.
                    if (ds.getDeleteRowCount() > 0) {
                        result = executor.executeBatch();
                        if (deleteRequest != null
                                && deleteRequest.getRecord() != null
                                && deleteRequest.getRecord().getResultCount() > 0
                                && TitUtility.isResult(result) == false) throw new SqlExecuteException(
                                result);
                    }
                } else {
                    executeByFlag(executor, ds, deleteRequest, saveFlagColumn, "D");
                }
            }
        }

        if (TitUtility.isNotNull(updateSqlId)) {
            DatasetSqlRequest updateRequest = makeSqlRequest(updateSqlId, list, request
                    .getVariableList(), request.getSessionInfo());
            Dataset ds = list.getDataset(updateRequest.getInputName());
            int count = 0;

            if (ds != null) {
                if (isRowStatusUpdate) {
                    for (int nRow = 0; nRow < ds.getRowCount(); nRow++) {
                        // Only rows whose status reads "UPDATE" in any letter case are batched.
                        // count, not nRow, decides which row opens the batch, since the first
                        // updated row may sit anywhere.
                        if (ds.getRowStatus(nRow).toUpperCase().equals("UPDATE")) {
                            updateRequest.setRowIndex(nRow);
                            if (count == 0)
                                executor.startBatch(updateRequest);
                            else
                                executor.addBatch(updateRequest);
                            count++;
                        }
                    }

                    if (count > 0) {
                        result = executor.executeBatch();
                        if (updateRequest != null
                                && updateRequest.getRecord() != null
                                && updateRequest.getRecord().getResultCount() > 0
                                && TitUtility.isResult(result) == false) throw new SqlExecuteException(
                                result);
                    }
                } else {
                    executeByFlag(executor, ds, updateRequest, saveFlagColumn, "U");
                }
            }
        }

        if (TitUtility.isNotNull(insertSqlId)) {
            DatasetSqlRequest insertRequest = makeSqlRequest(insertSqlId, list, request
                    .getVariableList(), request.getSessionInfo());
            Dataset ds = list.getDataset(insertRequest.getInputName());

            if (ds != null) {
                int count = 0;
                key = 0;

                // Insert rows are found by status "INSERT" or flag "I". A row with no flag value
                // reads as "" and is skipped.
                for (int nRowUpn = 0; nRowUpn < ds.getRowCount(); nRowUpn++) {
                    boolean isInsert = false;

                    if (isRowStatusUpdate) {
                        if (ds.getRowStatus(nRowUpn).toUpperCase().equals("INSERT"))
                            isInsert = true;
                    } else {
                        String insertType = DatasetUtility.getString(ds, nRowUpn, saveFlagColumn, "");

                        if (insertType.equals("I"))
                            isInsert = true;
                    }

                    if (isInsert) {
                        insertRequest.setRowIndex(nRowUpn);
                        // The key query runs lazily, on the first inserted row only, so a save
                        // with no inserts never queries a key.
                        if (dsKey == null && TitUtility.isNotNull(keySqlId)) {
                            dsKey = query(executor, keySqlId, 0, 0, false, list, request
                                    .getVariableList(), request.getSessionInfo());

                            if (dsKey != null) {
                                // The queried dataset is bound under its own id, so the insert SQL
                                // reads the current key from its row 0, while the new "ds_key"
                                // dataset collects a copy of each key for the caller.
                                insertRequest.addParamObject(dsKey.getId(), dsKey);

                                dataset = new Dataset("ds_key");
                                ColumnInfo colInfo = dsKey.getColumnInfo(0);
                                dataset.addColumn(colInfo.getColumnID(), (short) 1,
                                        colInfo.getColumnSize());
                                int row = dataset.appendRow();

                                if (dsKey.getColumnInfo(0).getColumnType() == 1)
                                    key = Integer.parseInt(dsKey.getColumnAsString(0, 0).trim());
                                else
                                    key = dsKey.getColumnAsInteger(0, 0);

                                dataset.setColumn(row, 0, getKey(key, keyZeroLen));
                                dsKey.setColumn(0, 0, getKey(key, keyZeroLen));
                            }
                        }

                        // Every inserted row after the first moves the key on by the step before
                        // it is batched. For example, with first key 100, step 2 and three
                        // inserts, the keys are 100, 102, 104, all appended to "ds_key".
                        if (dsKey != null && keyIncrementValue > 0 && count > 0) {
                            dsKey.setColumn(0, 0, getKey(key += keyIncrementValue, keyZeroLen));
                            dataset.setColumn(dataset.appendRow(), 0, dsKey.getColumn(0, 0));
                        }

                        if (count == 0)
                            executor.startBatch(insertRequest);
                        else
                            executor.addBatch(insertRequest);

                        count++;
                    }
                }

                // Same result check as the other groups: only records with a result count above 0
                // can fail here.
                if (count > 0) {
                    result = executor.executeBatch();
                    if (insertRequest != null
                            && insertRequest.getRecord() != null
                            && insertRequest.getRecord().getResultCount() > 0
                            && TitUtility.isResult(result) == false) throw new SqlExecuteException(
                            result);
                }

            }
        }

        return dataset;
    }

    /**
     * Same order and row selection as save, but every row is sent through callExecute one at a
     * time, and flag mode uses executeByFlagSP. Keys are not formatted here: the key column keeps
     * the queried column's type, and later keys are computed as integers from row 0.
     */
    private Dataset saveSP(ServiceRequest request) throws Exception {
        DatasetList list = request.getRequestDatasetList();
        String insertSqlId = request.getInsertSqlId();
        String updateSqlId = request.getUpdateSqlId();
        String deleteSqlId = request.getDeleteSqlId();
        String keySqlId = request.getKeySqlId();
        int keyIncrementValue = request.getKeyIncrementValue();
        if (keyIncrementValue <= 0) keyIncrementValue = 1;
        String saveFlagColumn = request.getSaveFlagColumn();
        SqlExecutor executor = SqlExecutorFactory.getSqlExecutor(getConnection(), SqlExecutorFactory.DATASET);
        boolean isRowStatusUpdate = isNull(request.getSaveFlagColumn());
        Dataset dsKey = null, dataset = null;

        if (!isNull(deleteSqlId)) {
            DatasetSqlRequest deleteRequest = makeSqlRequest(deleteSqlId, list, request
                    .getVariableList(), request.getSessionInfo());
            Dataset ds = list.getDataset(deleteRequest.getInputName());

            if (ds != null) {
                if (isRowStatusUpdate) {
                    for (int nRow = 0; nRow < ds.getDeleteRowCount(); nRow++) {
                        deleteRequest.setDeleteRow(true);
                        deleteRequest.setRowIndex(nRow);
                        callExecute(executor, deleteRequest, deleteRequest.getRecord()
                                .getResultCount());
                    }

                } else {
                    executeByFlagSP(executor, ds, deleteRequest, saveFlagColumn, "D");
                }
            }
        }

        if (!isNull(updateSqlId)) {
            DatasetSqlRequest updateRequest = makeSqlRequest(updateSqlId, list, request
                    .getVariableList(), request.getSessionInfo());
            Dataset ds = list.getDataset(updateRequest.getInputName());

            if (ds != null) {
                if (isRowStatusUpdate) {
                    for (int nRow = 0; nRow < ds.getRowCount(); nRow++) {
                        if (ds.getRowStatus(nRow).toUpperCase().equals("UPDATE")) {
                            updateRequest.setRowIndex(nRow);
                            callExecute(executor, updateRequest, updateRequest.getRecord()
                                    .getResultCount());
                        }
                    }

                } else {
                    executeByFlagSP(executor, ds, updateRequest, saveFlagColumn, "U");
                }
            }
        }

        if (!isNull(insertSqlId)) {
            DatasetSqlRequest insertRequest = makeSqlRequest(insertSqlId, list, request
                    .getVariableList(), request.getSessionInfo());
            Dataset ds = list.getDataset(insertRequest.getInputName());

            if (ds != null) {
                int count = 0;

                for (int nRowUpn = 0; nRowUpn < ds.getRowCount(); nRowUpn++) {
                    boolean isInsert = false;

                    if (isRowStatusUpdate) {
                        if (ds.getRowStatus(nRowUpn).toUpperCase().equals("INSERT"))
                            isInsert = true;
                    } else {
                        String insertType = DatasetUtility.getString(ds, nRowUpn, saveFlagColumn, "");

                        if (insertType.equals("I")) isInsert = true;
                    }

                    if (isInsert) {
                        insertRequest.setRowIndex(nRowUpn);

                        if (dsKey == null && !isNull(keySqlId)) {
                            dsKey = query(executor, keySqlId, 0, 0, false, list, request
                                    .getVariableList(), request.getSessionInfo());

                            if (dsKey != null) {
                                insertRequest.addParamObject(dsKey.getId(), dsKey);

                                dataset = new Dataset("ds_key");
                                ColumnInfo colInfo = dsKey.getColumnInfo(0);
                                dataset.addColumn(colInfo.getColumnID(), colInfo.getColumnType(),
                                        colInfo.getColumnSize());
                                // The first key is copied exactly as queried, without parsing or
                                // formatting.
                                dataset.setColumn(dataset.appendRow(), 0, dsKey.getColumn(0, 0));
                            }
                        }

                        if (dsKey != null && keyIncrementValue > 0 && count > 0) {
                            // Each later insert adds the step to the integer value of row 0 and
                            // appends it, e.g. 100, then 101, 102 with the default step.
                            dsKey.setColumn(0, 0, new Integer(dsKey.getColumnAsInteger(0, 0)
                                    .intValue()
                                    + keyIncrementValue));
                            dataset.setColumn(dataset.appendRow(), 0, dsKey.getColumn(0, 0));
                        }

                        // Each insert row runs immediately after its key is set, so the call sees
                        // this row's key.
                        callExecute(executor, insertRequest, insertRequest.getRecord()
                                .getResultCount());
                    }
                }
            }
        }

        return dataset;
    }

    /**
     * Batches every row whose flag column equals compareFlag, then runs and checks the batch. A
     * row without a value compares as "" and never matches a non-empty flag. Returns the batch
     * counts, or null when no row matched and nothing ran.
     */
    protected int[] executeByFlag(SqlExecutor executor, Dataset dataset, DatasetSqlRequest request,
            String saveFlagColumn, String compareFlag) throws Exception {
        int count = 0;
        int result[] = null;

        for (int nRow = 0; nRow < dataset.getRowCount(); nRow++) {
            String rowFlag = DatasetUtility.getString(dataset, nRow, saveFlagColumn, "");

            if (rowFlag.equals(compareFlag)) {
                request.setRowIndex(nRow);

                if (count == 0)
                    executor.startBatch(request);
                else
                    executor.addBatch(request);
                count++;
            }
        }

        if (count > 0) {
            result = executor.executeBatch();
            if (request != null
                    && request.getRecord() != null
                    && request.getRecord().getResultCount() > 0
                    && TitUtility.isResult(result) == false) throw new SqlExecuteException(result);
        }
        return result;
    }

    /**
     * Runs matching rows one at a time. For type 7 records the first call's dataset is kept and
     * each later call's row 0 is appended to it, column by column up to its column count; other
     * types go through callExecute. Returns that dataset, or null for other types or when no row
     * matched.
     */
    protected Dataset executeByFlagSP(SqlExecutor executor, Dataset dataset,
            DatasetSqlRequest request, String saveFlagColumn, String compareFlag) throws Exception {
        Dataset res = null;
        int count = 0;

        for (int nRow = 0; nRow < dataset.getRowCount(); nRow++) {
            String rowFlag = DatasetUtility.getString(dataset, nRow, saveFlagColumn, "");

            if (rowFlag.equals(compareFlag)) {
                request.setRowIndex(nRow);
                if (request.getRecord().getType() == 7) {
                    Dataset data = (Dataset)callExecuteObject(executor, request);

                    if (count == 0)
                        res = data;
                    else {
                        int idx = res.appendRow();
                        for (int col = 0; col < res.getColumnCount(); col++)
                            res.setColumn(idx, col, data.getColumn(0, col));
                    }
                } else {
                    callExecute(executor, request, request.getRecord().getResultCount());
                }
                count++;
            }
        }

        return res;
    }

    /**
     * Creates the request from the SQL map for sqlId and registers parameters in a fixed order:
     * every dataset in the list by its id, then each variable by its map key, then the user's info
     * under "SESSION". A variable named like a dataset id is added after that dataset. A null map
     * or user adds nothing for that step.
     */
    protected DatasetSqlRequest makeSqlRequest(String sqlId, DatasetList list, Map variableList,
            UserInfo userInfo) throws Exception {
        DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);

        for (int idx = 0; idx < list.size(); idx++) {
            request.addParamObject(list.getDataset(idx).getId(), list.getDataset(idx));
        }

        if (variableList != null) {
            Iterator variables = variableList.keySet().iterator();
            String key = null;

            while (variables.hasNext()) {
                key = (String)variables.next();

                request.addParamObject(key, variableList.get(key));
            }
        }

        if (userInfo != null) {
            request.addParamObject("SESSION", userInfo.getAllInfo());
        }

        return request;
    }

    /**
     * Formats a key as text: with keyZeroLen below 1 the plain number is returned (42 gives "42");
     * otherwise the text and the width are passed to TitUtility.zeroFill.
     */
    private static String getKey(int key, int keyZeroLen) {
        if (keyZeroLen < 1)
            return key + "";
        else
            return TitUtility.zeroFill(key + "", keyZeroLen);
    }
}
