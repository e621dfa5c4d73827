/*
 * Runs SQL map records on this service's database connection for XPLATFORM dataset requests and
 * returns the results as DataSets. executeSql is the entry point. It dispatches on the request
 * type to a CSV stream export, a batched row-by-row run (executeRow), or a delete/update/insert
 * save; any other type runs a single statement chosen by the record's type number. For M and S it
 * may then replace the result with a callback query. Requests are built by makeSqlRequest, which
 * looks up the record and registers input datasets, variables and session info as parameters, and
 * are run on a DatasetSqlExecutor over getConnection(). Generated keys come from a key SQL, are
 * stepped for each processed row and are gathered into a ds_key dataset for the caller.
 */
package tit.service.xplatform.service;

import com.tobesoft.xplatform.data.ColumnHeader;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import tit.biz.AbstractBusinessService;
import tit.biz.AbstractBusinessServiceMBean;
import tit.biz.session.UserInfo;
import tit.service.sqlmap.SqlExecuteException;
import tit.service.sqlmap.SqlExecutor;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.SqlMapRecordNotFoundException;
import tit.service.sqlmap.SqlRequest;
import tit.service.sqlmap.SqlResult;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.service.sqlmap.xplatform.DatasetSqlExecutor;
import tit.service.sqlmap.xplatform.DatasetSqlRequestImpl;
import tit.service.xplatform.DatasetUtility;
import tit.service.xplatform.action.ServiceRequest;
import tit.util.TitUtility;

/**
 * Xplatform Data Access Service 
 *
 */
public class DefaultMiplatformServiceImpl extends AbstractBusinessService implements DefaultMiplatformService, AbstractBusinessServiceMBean {

    
    /**
     * Shortcut for an unpaged query: page number 0, page size 0 and readAll false go to the
     * executor unchanged.
     */
    protected DataSet query(SqlExecutor executor, String sqlMapId, DataSetList inputDS, Map variableMap, UserInfo sessionInfo) throws Exception {
        return query(executor, sqlMapId, 0, 0, false, inputDS, variableMap, sessionInfo);
    } 
    
    /**
     * Runs a query record and returns its DataSet renamed to the record's default output name, so
     * the client finds it under that name. A null result is returned as is. Callers that pass
     * their own executor keep the key query on the same executor as their later statements.
     */
    protected DataSet query(SqlExecutor executor, String sqlMapId, int pageNo, int pageSize, boolean readAll, DataSetList inputDS, Map variableMap, UserInfo sessionInfo) throws Exception {

        // The callback queries in executeSql pass null here, so a fresh executor is built on this
        // service's connection.
        if (executor == null) {
            executor = new DatasetSqlExecutor(this.getConnection());
        }
        
        DatasetSqlRequest request = makeSqlRequest(sqlMapId, inputDS, variableMap, sessionInfo);
        
        SqlResult result = executor.query(request, pageNo, pageSize, readAll);

        DataSet dataSet = (DataSet)result.getResultObject();
        
        if (dataSet != null) {
            dataSet.setName(request.getRecord().getDefaultOutputName());
        }
        
        return dataSet;
    }

    /**
     * Writes the query's rows as CSV into csvStream instead of building a DataSet. The caller owns
     * the stream, and the encoding and rowIndex pass straight into the request.
     */
    protected void queryStream(
            String sqlMapId, 
            DataSetList requestDatasetList, 
            Map variableMap, 
            OutputStream csvStream, 
            tit.biz.session.UserInfo sessionInfo, 
            String encoding, 
            int rowIndex) throws Exception {

        DatasetSqlRequest request = makeSqlRequest(sqlMapId, requestDatasetList, variableMap, sessionInfo);
        request.setEncoding(encoding);
        // CSV mode is switched on together with the stream, because the stream is the only output
        // target this request gets.
        request.setCsvMode(true);
        request.setCsvStream(csvStream);
        request.setRowIndex(rowIndex);
        
        new DatasetSqlExecutor(this.getConnection()).query(request);
    }

    
    /**
     * Runs one non-query statement and returns either the key dataset or a one-row status dataset.
     * The statement's count must reach the record's result count, checked by execute(executor,
     * request, count).
     */
    protected DataSet execute(String sqlMapId, String keySqlMapId, DataSetList inputDS, Map variableMap, UserInfo sessionInfo) throws Exception {

        DatasetSqlRequest request = makeSqlRequest(sqlMapId, inputDS, variableMap, sessionInfo);
        
        DatasetSqlExecutor executor = new DatasetSqlExecutor(this.getConnection());
        
        DataSet keyDS = null;
        
        // With a key SQL id, the key query runs on the same executor before the statement. Its
        // dataset is registered as a parameter under its name, which query set to the key record's
        // default output name, so the statement can bind the key.
        if (!isNull(keySqlMapId)) {
            keyDS = query(executor, keySqlMapId, 0, 0, false, inputDS, variableMap, sessionInfo);
            request.addParamObject(keyDS.getName(), keyDS);
        }
        else {
            // Without a key SQL the caller still gets a dataset: ds_return with one row holding
            // IDX 0 and MSG_CODE "S", while MSG and KEY stay unset.
            keyDS = makeReturnDataset();
            keyDS.newRow();
            keyDS.set(0, "IDX", 0);
            keyDS.set(0, "MSG_CODE", "S");
        }
        
        
        // For example, if the record requires a count of 1 and the statement affects 0 rows, this
        // call throws SqlExecuteException.
        execute(executor, request, request.getRecord().getResultCount());
        
        return keyDS;
        
    }
    
    /**
     * @param sqlMapId
     * @param keySqlMapId
     * @param keyIncrementValue
     * @param inputDS
     * @param variableMap
     * @param sessionInfo
     * @param keyZeroLen
     * @throws Exception
     */
    protected DataSet executeRow(String sqlMapId, String keySqlMapId, int keyIncrementValue, DataSetList inputDS, Map variableMap, UserInfo sessionInfo, int keyZeroLen) throws Exception {

        // Runs the record once per row of its input dataset as one batch. It returns ds_key with
        // one key per row when a key SQL is given, and null otherwise. The input dataset is found
        // by the record's input name.
        DatasetSqlRequest request = makeSqlRequest(sqlMapId, inputDS, variableMap, sessionInfo);
        
        DataSet inputDataSet = inputDS.get(request.getInputName());
        // A missing input dataset fails before any SQL runs, including the key query.
        if (inputDataSet == null) {
            throw new IllegalAccessException("Input Dataset [" + request.getInputName() + "] is null.");
        }

        DataSet keyDS1 = null;
        DataSet keyDS = null;
        
        int keyRow = 0;
        int keyValue = 0;

        SqlExecutor executor = new DatasetSqlExecutor(this.getConnection());

        // keyDS1 is the key query's result and is also bound as a request parameter, so its first
        // cell is what each batch entry binds. keyDS is a separate string-typed dataset that
        // collects every key handed out.
        if (!isNull(keySqlMapId)) {
            keyDS1 = query(executor, keySqlMapId, 0, 0, false, inputDS, variableMap, sessionInfo);
            request.addParamObject(keyDS1.getName(), keyDS1);
            
            // A zero or negative increment becomes 1. This happens only in this key branch,
            // because without a key SQL the increment is never read.
            if (keyIncrementValue <= 0) keyIncrementValue = 1;
                
            keyDS = new DataSet("ds_key");
            
            // Only the first column of the key result is used, and ds_key copies its name and
            // size.
            ColumnHeader col = keyDS1.getColumn(0);
            
            // data type 2: string
            keyDS.addColumn(col.getName(), 2, col.getDataSize());
            
            keyRow = keyDS.newRow();
            
            //key get
            if (keyDS1.getColumn(0).getDataType() == 2) {
                // A string key column is trimmed and parsed as an int, so " 42" becomes 42. A
                // non-numeric key throws NumberFormatException.
                keyValue = Integer.parseInt(keyDS1.getString(0, 0).trim());
            }
            else {
                keyValue = (int)keyDS1.getInt(0, 0);
            }
            
            // Both datasets get the formatted first key: row 0 of ds_key for the caller, and cell
            // (0,0) of keyDS1 so that the first batch entry binds the same string. For example,
            // with key 7 and keyZeroLen 0, getKey gives "7".
            keyDS.set(keyRow, 0, getKey(keyValue, keyZeroLen));
            keyDS1.set(0 , 0, getKey(keyValue, keyZeroLen));
        }
        
        // record types 6 and 7 are procedure / callable calls
        if (request.getRecord().getType() == 6 || request.getRecord().getType() == 7) {
            // Procedure records are not batched here. They go to executeRowForSP, which calls once
            // per row and continues the key sequence from keyValue.
            return executeRowForSP(request, keyDS1, keyDS, keyValue, keyZeroLen, keyIncrementValue, inputDS, variableMap);
        }
        
        for (int i = 0; i < inputDataSet.getRowCount(); i++) {
            // The row index chooses which input row the next batch entry binds.
            request.setRowIndex(i);
            
            if (keyDS1 != null && keyIncrementValue > 0 && i > 0) {
                // Each row after the first gets the previous key plus the increment. With a first
                // key of 100 and increment 5, rows 0, 1 and 2 get 100, 105 and 110.
                keyDS1.set(0, 0, getKey(keyValue += keyIncrementValue, keyZeroLen));
                // ds_key gets a new row for each key, so its row count equals the number of input
                // rows processed.
                keyDS.set(keyDS.newRow(), 0, keyDS1.getObject(0, 0));
            }
            
            // Row 0 opens the batch and later rows append to it, so all rows go out in a single
            // executeBatch call.
            if (i == 0) executor.startBatch(request);
            else executor.addBatch(request);
        }
        
        int result[] = executor.executeBatch();
        
        if (request != null && request.getRecord() != null) {
            // The batch is checked only when the record demands a positive result count.
            // TitUtility.isResult judges the per-statement counts, and a failure throws with the
            // whole count array.
            if (request.getRecord().getResultCount() > 0 && !TitUtility.isResult(result)) {
                throw new SqlExecuteException(result);
            }
        }
        
        // Without a key SQL this is still null, so callers get no dataset back.
        return keyDS;
    }
    
    /**
     * @param request
     * @param keyDS
     * @param keyIncrementValue
     * @param inputDS
     * @param variableMap
     * @throws Exception
     */
    protected DataSet executeRowForSP(
            DatasetSqlRequest request,
            DataSet keyDS, 
            int keyIncrementValue, 
            DataSetList inputDS, 
            Map variableMap
            ) throws Exception {
        // Passes no key parameter dataset, so keys are never stepped. The given keyDS is returned
        // unless the record is type 7.
        return executeRowForSP(request, null, keyDS, 0, 0, keyIncrementValue, inputDS, variableMap);
    }

    private DataSet executeRowForSP(
            DatasetSqlRequest request,
            DataSet keyParamDS,
            DataSet keyDS, 
            int keyValue,
            int keyZeroLen,
            int keyIncrementValue, 
            DataSetList inputDS, 
            Map variableMap
            ) throws Exception {
        
        
        // A new executor is built on the connection for these calls, separate from the one the
        // caller may have used for the key query.
        DatasetSqlExecutor executor = new DatasetSqlExecutor(this.getConnection());
        
        DataSet inputDataSet = inputDS.get(request.getInputName());
        
        DataSet retDataset = null;
        
        for (int i = 0; i < inputDataSet.getRowCount(); i++) {
            request.setRowIndex(i);
            
            // Keys step the same way as in executeRow: because keyValue starts at the first key,
            // row 1 binds the first key plus the increment.
            if (keyParamDS != null && keyIncrementValue > 0 && i > 0) {
                // Key Increment
                keyParamDS.set(0, 0, getKey(keyValue += keyIncrementValue, keyZeroLen));
                keyDS.set(keyDS.newRow(), 0, keyParamDS.getObject(0, 0));
            }
            
            // record type 7: callable returning a dataset
            if (request.getRecord().getType() == 7) {
                // Each call returns a dataset. The first one becomes the result, and for each
                // later call only its row 0 is appended, column by column by position. For
                // example, three input rows that each return one row give a three-row result.
                DataSet cds = (DataSet)callExecuteObject(executor, request);   
                
                if (i == 0) {
                    retDataset = cds;
                }
                else {
                    int row = retDataset.newRow();
                    for (int j = 0; j < retDataset.getColumnCount(); j++) {
                        retDataset.set(row, j, cds.getObject(0, j));
                    }
                }
            }
            else {
                // Each non-type-7 procedure call must reach the record's result count, or
                // callExecute throws.
                callExecute(executor, request, request.getRecord().getResultCount());
            }
        }
        
        // A type 7 run returns the gathered datasets; otherwise keyDS is returned, which is null
        // when the caller had no key SQL.
        return retDataset != null ? retDataset : keyDS;
    }
    
  

    /**
     * Runs one callable record by its id, checks the count against the record's result count, and
     * returns that count.
     */
    protected int callExecute(String sqlid, DataSetList PDatasetList, Map variableMap, UserInfo sessionInfo) throws Exception {
        DatasetSqlRequest request = makeSqlRequest(sqlid, PDatasetList, variableMap, sessionInfo);
        return callExecute(new DatasetSqlExecutor(this.getConnection()), request, request.getRecord().getResultCount());        
    }

    /**
     * Runs a callable query by id and renames the result the same way query does.
     */
    protected DataSet callQuery(String serviceCode, DataSetList inputDS, Map variableMap, UserInfo sessionInfo) throws Exception {

        DatasetSqlExecutor executor = new DatasetSqlExecutor(this.getConnection());
        
        DatasetSqlRequest request = makeSqlRequest(serviceCode, inputDS, variableMap, sessionInfo);
        
        SqlResult result = callQuery(executor, request);

        DataSet dataSet = (DataSet)result.getResultObject();
        
        if (dataSet != null) {
            dataSet.setName(request.getRecord().getDefaultOutputName());
        }

        return dataSet;
    }
    
    /**
     * The callable's returned object is cast to DataSet, so any other non-null type throws
     * ClassCastException. A null result is returned unnamed.
     */
    protected DataSet callExecuteQuery(String serviceCode, DataSetList inputDS, Map variableMap, UserInfo sessionInfo) throws Exception {

        DatasetSqlExecutor executor = new DatasetSqlExecutor(this.getConnection());
        
        DatasetSqlRequest request = makeSqlRequest(serviceCode, inputDS, variableMap, sessionInfo);
        
        Object obj = callExecuteObject(executor, request);   

        DataSet dataSet = (DataSet)obj;
        
        if (dataSet != null) {
            dataSet.setName(request.getRecord().getDefaultOutputName());
        }
        
        return dataSet;
    }

    /**
     * Calls a function record and casts the executor's returned object to DataSet.
     */
    protected DataSet callFunction(SqlExecutor executor, SqlRequest request) throws Exception {
        return (DataSet) executor.callableFunction(request);
    } 
    
    public DataSet executeSql(ServiceRequest informationObject) throws Exception {
        
        DataSet result = null;

        // getType() is compared with equals, so a null type throws NullPointerException. The CSV
        // branch (CSV, or CSV_ZIP into the zip stream) writes to the stream and returns null.
        if (informationObject.getType().equals("CSV") || informationObject.getType().equals("CSV_ZIP")) {
            // The CSV export writes only to the request's stream, so result stays null.
            queryStream(informationObject.getSqlId(), informationObject.getRequestDatasetList(), informationObject.getVariableList(), informationObject.getCSVOutStream(), informationObject.getSessionInfo(), informationObject.getEncoding(), informationObject.getRowIndex());
        }
        else if (informationObject.getType().equals("M")) {
            // result is ds_key, or null without a key SQL.
            result = executeRow(informationObject.getSqlId(), informationObject.getKeySqlId(), informationObject.getKeyIncrementValue(), informationObject.getRequestDatasetList(), informationObject.getVariableList(), informationObject.getSessionInfo(), informationObject.getKeyZeroLen());
            
            if (!isNull(informationObject.getCallbackSqlId())) {
                // The callback query runs unpaged with a fresh executor and replaces ds_key, so
                // the client receives re-read data instead of the generated keys.
                result = query(null, informationObject.getCallbackSqlId(), 0, 0, false, informationObject.getRequestDatasetList(), informationObject.getVariableList(), informationObject.getSessionInfo());
            }
        }
        else if (informationObject.getType().equals("S")) {
            result = save(informationObject);
            
            if (!isNull(informationObject.getCallbackSqlId())) {
                // Unlike the M branch, the callback after a save uses the request's page number,
                // page size and readAll settings.
                result = query(null, informationObject.getCallbackSqlId(), informationObject.getPageNo(), informationObject.getPageSize(), informationObject.isReadAllData(), informationObject.getRequestDatasetList(), informationObject.getVariableList(), informationObject.getSessionInfo());
            }
        }
        else {
            
            // This request is used to read the record's type and, at the end, its output name.
            DatasetSqlRequest request = makeSqlRequest(informationObject.getSqlId(), informationObject.getRequestDatasetList(), informationObject.getVariableList(), informationObject.getSessionInfo());
            
            DatasetSqlExecutor executor = new DatasetSqlExecutor(this.getConnection());
            
            int sqlType = request.getRecord().getType();

            // record types: 1 query, 5 procedure query, 7 callable, 6 procedure, 8 function
            if (sqlType == 1) {

                // Only the exact value "N" turns ordering off. A null or any other value leaves
                // the request's default.
                if (informationObject.getUseOrder() != null && informationObject.getUseOrder().equals("N")) {
                    request.setUseOrder(false);
                }
                
                SqlResult sr =executor.query(request, informationObject.getPageNo(), informationObject.getPageSize(), informationObject.isReadAllData());
                
                result = (DataSet)sr.getResultObject();
            }
            else if (sqlType == 5) {
                SqlResult sr = callQuery(executor, request);
                result = (DataSet)sr.getResultObject();
            }
            else if (sqlType == 7) {
                Object obj = callExecuteObject(executor, request);
                result = (DataSet)obj;   
            }
            else if (sqlType == 6) {
                // A type 6 procedure yields no dataset, so this branch returns null after the
                // count check.
                callExecute(executor, request, request.getRecord().getResultCount());
            }
            else if (sqlType == 8) {
                result = callFunction(executor, request);
            }
            else {
                // The remaining types go to execute, which builds its own request and executor
                // from the same ids. It returns the key dataset or ds_return.
                result = execute(informationObject.getSqlId(), informationObject.getKeySqlId(), informationObject.getRequestDatasetList(), informationObject.getVariableList(), informationObject.getSessionInfo());
            }
            
            if (result != null) {
                // The name comes from the request's output name, not the record's default output
                // name that query uses.
                result.setName(request.getOutputName());
            }
            
        }
        
        return result;
    }
    
    /**
     * @param informationObject
     * @throws Exception
     */
    private DataSet save(ServiceRequest informationObject) throws Exception {
        
        // Applies a client's edits in the order delete, update, insert. Each phase is its own
        // batch on one shared executor and is run before the next phase starts. A phase is skipped
        // when its SQL id is empty or its input dataset is missing. The method returns ds_key with
        // the keys given to inserted rows, or null when there is no key SQL or no inserted row.
        DataSetList inputDS = informationObject.getRequestDatasetList();
        
        String insertSqlMapId = informationObject.getInsertSqlId();
        String updateSqlMapId = informationObject.getUpdateSqlId();
        String deleteSqlMapId = informationObject.getDeleteSqlId();
        String keySqlMapId = informationObject.getKeySqlId();
        
        int keyIncrementValue = informationObject.getKeyIncrementValue();
        // Unlike executeRow, the increment is set to at least 1 here, before any key query.
        if (keyIncrementValue <= 0) keyIncrementValue = 1;
        int keyZeroLen = informationObject.getKeyZeroLen();
        
        String saveFlagColumn = informationObject.getSaveFlagColumn();
        
        SqlExecutor executor = new DatasetSqlExecutor(this.getConnection());
        
        // Without a flag column, rows are chosen by their dataset row state; with one, they are
        // chosen by the flag values "D", "U" and "I".
        boolean isSaveFlagNull = TitUtility.isNull(informationObject.getSaveFlagColumn());
        
        /************************* DELETE ****************************/
        int[] deleteResult = null;
        
        if (TitUtility.isNotNull(deleteSqlMapId)) {
            DatasetSqlRequest deleteRequest = makeSqlRequest(deleteSqlMapId, inputDS, informationObject.getVariableList(), informationObject.getSessionInfo());
            
            DataSet delDS = inputDS.get(deleteRequest.getInputName());
            
            if (delDS != null) {
                if (isSaveFlagNull) {
                    // Deleted rows are not among the current rows, so the loop runs over the
                    // removed-row count and marks the request with setDeleteRow(true) before each
                    // index.
                    for (int i = 0; i < delDS.getRemovedRowCount(); i++) {
                        deleteRequest.setDeleteRow(true);
                        deleteRequest.setRowIndex(i);

                        if (i == 0) executor.startBatch(deleteRequest);
                        else executor.addBatch(deleteRequest);
                    }
                    
                    // The batch runs only if at least one removed row was queued.
                    if (delDS.getRemovedRowCount() > 0) {
                        deleteResult = executor.executeBatch();
                        
                        if (deleteRequest != null && deleteRequest.getRecord() != null) {
                            if (deleteRequest.getRecord().getResultCount() > 0 && !TitUtility.isResult(deleteResult)) {
                                throw new SqlExecuteException(deleteResult);
                            }
                        }                    
                    }
                }
                else {
                    executeByFlag(executor, delDS, deleteRequest, saveFlagColumn, "D");
                }
            }
        }
        /*******************************************************************/
        
        /************************* UPDATE ****************************/
        int[] updateResult = null;
        if (TitUtility.isNotNull(updateSqlMapId)) {
            DatasetSqlRequest updRequest = makeSqlRequest(updateSqlMapId, inputDS, informationObject.getVariableList(), informationObject.getSessionInfo());
            DataSet updDataset = inputDS.get(updRequest.getInputName());
            
            if (updDataset != null) {
                if (isSaveFlagNull) {
                    // batchStartIndex counts the queued rows, so the first updated row opens the
                    // batch even when it is not row 0.
                    int batchStartIndex = 0;
                    for (int i = 0; i < updDataset.getRowCount(); i++) {
                        // row type 2: updated
                        if (updDataset.getRowType(i) == 2) {
                            updRequest.setRowIndex(i);

                            if (batchStartIndex == 0) executor.startBatch(updRequest);
                            else executor.addBatch(updRequest);

                            batchStartIndex++;
                        }
                    }
                    
                    if (batchStartIndex > 0) {
                        updateResult = executor.executeBatch();

                        if (updRequest != null && updRequest.getRecord() != null) {
                            if (updRequest.getRecord().getResultCount() > 0 && !TitUtility.isResult(updateResult)) {
                                throw new SqlExecuteException(updateResult);
                            }
                        }                    
                    }                    
                }
                else {
                    executeByFlag(executor, updDataset, updRequest, saveFlagColumn, "U");
                }
            }
        }
        /*******************************************************************/
        
        /************************* INSERT ****************************/
        int[] instResult = null;
        DataSet keyDS1 = null;
        DataSet keyDS = null;
        
        int keyValue = 0;
        if (TitUtility.isNotNull(insertSqlMapId)) {
            DatasetSqlRequest instRequest = makeSqlRequest(insertSqlMapId, inputDS, informationObject.getVariableList(), informationObject.getSessionInfo());
            DataSet instDataset = inputDS.get(instRequest.getInputName());
            
            if (instDataset != null) {
                // startBatcIndex and insCount both count the queued inserts: the first opens the
                // batch, and the second decides when key stepping begins.
                int startBatcIndex = 0;
                int insCount = 0;
                int keyRow = 0;
                
                for (int i = 0; i < instDataset.getRowCount(); i++) {
                    
                    boolean isInst = false;
                    
                    if (isSaveFlagNull) {
                        // row type 1: inserted
                        if (instDataset.getRowType(i) == 1) {
                            isInst = true;
                        }
                    }
                    else {
                        // In flag mode the row state is ignored. A missing flag value reads as ""
                        // and never matches "I".
                        String flag = DatasetUtility.getString(instDataset, i, saveFlagColumn, "");
                        if (flag.equals("I")) {
                            isInst = true;
                        }
                    }

                    if (isInst) {
                        
                        instRequest.setRowIndex(i);
                        
                        // The key query runs lazily at the first inserted row and before that
                        // row's startBatch. So nothing is fetched when no row is inserted, and the
                        // query finishes before the insert batch opens.
                        if (keyDS1 == null && TitUtility.isNotNull(keySqlMapId)) {
                            keyDS1 = query(executor, keySqlMapId, 0, 0, false, inputDS, informationObject.getVariableList(), informationObject.getSessionInfo());
                            
                            if (keyDS1 != null) {
                                // The key dataset is registered only on the insert request, so
                                // only the insert statement can bind it.
                                instRequest.addParamObject(keyDS1.getName(), keyDS1);
                                
                                keyDS = new DataSet("ds_key");
                                ColumnHeader col = keyDS1.getColumn(0);
                                keyDS.addColumn(col.getName(), 2, col.getDataSize());
                                
                                keyRow = keyDS.newRow();
                                
                                if (keyDS1.getColumn(0).getDataType() == 2) {
                                    keyValue = Integer.parseInt(keyDS1.getString(0, 0).trim());
                                }
                                else {
                                    keyValue = (int)keyDS1.getInt(0, 0);
                                }
                                
                                keyDS.set(keyRow, 0, getKey(keyValue, keyZeroLen));
                                keyDS1.set(0 , 0, getKey(keyValue, keyZeroLen));
                            }
                        }
                        
                        // insCount, not i, decides the first key because non-inserted rows are
                        // skipped. For example, if rows 0 and 2 are inserted with first key 100
                        // and increment 5, row 0 binds 100 and row 2 binds 105.
                        if (keyDS1 != null && keyIncrementValue > 0 && insCount > 0) {
                            // This steps the same way as executeRow: a first key of 100 with
                            // increment 5 gives 100, 105, 110.
                            keyDS1.set(0 , 0, getKey(keyValue += keyIncrementValue, keyZeroLen));
                            keyDS.set(keyDS.newRow(), 0, keyDS1.getObject(0, 0));
                        }
                        
                        if (startBatcIndex == 0) executor.startBatch(instRequest);
                        else executor.addBatch(instRequest);

                        startBatcIndex++;
                        insCount++;
                    }
                }
                
                if (startBatcIndex > 0) {
                    instResult = executor.executeBatch();
                    
                    if (instRequest != null && instRequest.getRecord() != null) {
                        // This is the same result-count check as the delete and update phases, and
                        // it fails with the insert batch's count array.
                        if (instRequest.getRecord().getResultCount() > 0 && !TitUtility.isResult(instResult)) {
                            throw new SqlExecuteException(instResult);
                        }
                    }
                }                    
            }
        }
        /*******************************************************************/
        
        return keyDS;
    }
    
    /**
     * @param informationObject
     * @throws Exception
     */
    @SuppressWarnings("unused")
    private DataSet saveSP(ServiceRequest informationObject) throws Exception {
        
        DataSetList inputDS = informationObject.getRequestDatasetList();
        
        String insertSqlMapId = informationObject.getInsertSqlId();
        String updateSqlMapId = informationObject.getUpdateSqlId();
        String deleteSqlMapId = informationObject.getDeleteSqlId();
        String keySqlMapId = informationObject.getKeySqlId();
        
        int keyIncrementValue = informationObject.getKeyIncrementValue();
        if (keyIncrementValue <= 0) keyIncrementValue = 1;
        
        String saveFlagColumn = informationObject.getSaveFlagColumn();
        
        DatasetSqlExecutor executor = new DatasetSqlExecutor(this.getConnection());
        
        boolean isSaveFlagNull = isNull(informationObject.getSaveFlagColumn());
        
        /************************* DELETE ****************************/
        if (!isNull(deleteSqlMapId)) {
            DatasetSqlRequest deleteRequest = makeSqlRequest(deleteSqlMapId, inputDS, informationObject.getVariableList(), informationObject.getSessionInfo());
            
            DataSet delDS = inputDS.get(deleteRequest.getInputName());
            
            if (delDS != null) {
                if (isSaveFlagNull) {
                    for (int i = 0; i < delDS.getRemovedRowCount(); i++) {
                        deleteRequest.setDeleteRow(true);
                        deleteRequest.setRowIndex(i);

                        callExecute(executor, deleteRequest, deleteRequest.getRecord().getResultCount());
                    }
                }
                else {
                    executeByFlagSP(executor, delDS, deleteRequest, saveFlagColumn, "D");
                }
            }
        }
        /*******************************************************************/
        
        /************************* UPDATE ****************************/
        if (!isNull(updateSqlMapId)) {
            
            DatasetSqlRequest updRequest = makeSqlRequest(updateSqlMapId, inputDS, informationObject.getVariableList(), informationObject.getSessionInfo());
            DataSet updDataset = inputDS.get(updRequest.getInputName());
            
            if (updDataset != null) {
                if (isSaveFlagNull) {
                    for (int i = 0; i < updDataset.getRowCount(); i++) {
                        if (updDataset.getRowType(i) == 2) {
                            updRequest.setRowIndex(i);

                            callExecute(executor, updRequest, updRequest.getRecord().getResultCount());
                        }
                    }
                }
                else {
                    executeByFlagSP(executor, updDataset, updRequest, saveFlagColumn, "U");
                }
            }
        }
        /*******************************************************************/

        /************************* INSERT ****************************/
        DataSet keyDS1 = null;
        DataSet keyDS = null;

        if (!isNull(insertSqlMapId)) {
            DatasetSqlRequest instRequest = makeSqlRequest(insertSqlMapId, inputDS, informationObject.getVariableList(), informationObject.getSessionInfo());
            DataSet instDataset = inputDS.get(instRequest.getInputName());
            
            if (instDataset != null) {
                int insCount = 0;
                int keyRow = 0;
                for (int i = 0; i < instDataset.getRowCount(); i++) {
                    
                    boolean isInst = false;
                    
                    if (isSaveFlagNull) {
                        if (instDataset.getRowType(i) == 1) {
                            isInst = true;
                        }
                    }
                    else {
                        String flag = DatasetUtility.getString(instDataset, i, saveFlagColumn, "");
                        if (flag.equals("I")) {
                            isInst = true;
                        }
                    }

                    if (isInst) {
                        instRequest.setRowIndex(i);

                        if (keyDS1 == null && !isNull(keySqlMapId)) {
                            keyDS1 = query(executor, keySqlMapId, 0, 0, false, inputDS, informationObject.getVariableList(), informationObject.getSessionInfo());
                            
                            if (keyDS1 != null) {
                                instRequest.addParamObject(keyDS1.getName(), keyDS1);

                                keyDS = new DataSet("ds_key");
                                ColumnHeader col = keyDS1.getColumn(0);
                                keyDS.addColumn(col.getName(), col.getDataType(), col.getDataSize());

                                keyRow = keyDS.newRow();

                                keyDS.set(keyRow, 0, keyDS1.getObject(0, 0));
                            }
                        }
                        
                        if (keyDS1 != null && keyIncrementValue > 0 && insCount > 0) {
                            keyDS1.set(0 , 0, keyDS1.getInt(0, 0) + keyIncrementValue);
                            keyDS.set(keyDS.newRow(), 0, keyDS1.getObject(0, 0));
                        }

                        callExecute(executor, instRequest, instRequest.getRecord().getResultCount());
                    }
                }
            }
        }
        /*******************************************************************/
        
        return keyDS1;
    }
    
    /**
     * @param executor
     * @param dsUpdate
     * @param delReq
     * @param saveFlagCol
     * @param flagValue
     * @throws Exception
     */
    protected int[] executeByFlag(SqlExecutor executor, DataSet dsUpdate, DatasetSqlRequest delReq, String saveFlagCol, String flagValue) throws Exception {

        // Batches each row of dsUpdate whose flag column equals flagValue, runs the batch once,
        // and returns its counts, or null when no row matched. save uses it for both the delete
        // and the update phase. Rows are taken from the current rows, not the removed ones.
        String flag = "";
        int loopCount = 0;
        
        int result[] = null;
        
        for (int i = 0; i < dsUpdate.getRowCount(); i++) {
            
            // A missing flag reads as "". The comparison uses equals, so it is case-sensitive.
            flag = DatasetUtility.getString(dsUpdate, i, saveFlagCol, "");
            
            if (flag.equals(flagValue)) {
                delReq.setRowIndex(i);

                if (loopCount == 0) executor.startBatch(delReq);
                else executor.addBatch(delReq);

                loopCount++;
            }
        }                                        
        
        if (loopCount > 0) {
            result = executor.executeBatch();
            if (delReq != null && delReq.getRecord() != null) {
                // The batch fails only when the record demands a positive result count and
                // TitUtility.isResult rejects the counts.
                if (delReq.getRecord().getResultCount() > 0 && !TitUtility.isResult(result)) {
                    throw new SqlExecuteException(result);
                }
            }
        }
        
        return result;
    }
    
    /**
     * @param executor
     * @param dsUpdate
     * @param delReq
     * @param saveFlagCol
     * @param flagValue
     * @throws Exception
     */
    protected DataSet executeByFlagSP(SqlExecutor executor, DataSet dsUpdate, DatasetSqlRequest delReq, String saveFlagCol, String flagValue) throws Exception {

        // Runs the request once per row whose flag equals flagValue, without batching. It returns
        // a dataset only for type 7 records and null otherwise.
        String flag = "";
        int loopCount = 0;
        
        DataSet retDs = null;
        for (int i = 0; i < dsUpdate.getRowCount(); i++) {
            
            flag = DatasetUtility.getString(dsUpdate, i, saveFlagCol, "");
            
            if (flag.equals(flagValue)) {
                delReq.setRowIndex(i);

                if (delReq.getRecord().getType() == 7) {
                    // As in executeRowForSP, the first returned dataset is kept and only row 0 of
                    // each later one is appended by column position.
                    DataSet cds = (DataSet)callExecuteObject(executor, delReq);

                    if (loopCount == 0) {
                        retDs = cds;
                    }
                    else {
                        int row = retDs.newRow();
                        for (int j = 0; j < retDs.getColumnCount(); j++) {
                            retDs.set(row, j, cds.getObject(0, j));
                        }
                    }                    
                }
                else {
                    // Each non-type-7 call must reach the record's result count, or callExecute
                    // throws.
                    callExecute(executor, delReq, delReq.getRecord().getResultCount());
                }
                
                loopCount++;
            }
        }                                        
        
        return retDs;
    }
    
    
    
    /*****************************************************************************
     * Sql Helper
     *****************************************************************************/
    protected DatasetSqlRequest makeSqlRequest(String sqlId, DataSetList inputDS, Map variableMap, UserInfo sessionInfo) throws Exception {

        // Builds a request for sqlId with every input dataset, every variable and the session map
        // as named parameters. Callers add more parameters afterwards, such as the key dataset.
        DatasetSqlRequest request = null;
        
        SqlMapRecord record = null;
        
        record = SqlMapManagerUtility.getSqlRecord(sqlId);
        
        // An unknown id throws SqlMapRecordNotFoundException before anything is executed.
        if (record == null) {
            throw new SqlMapRecordNotFoundException(sqlId);
        }
        
        request = new DatasetSqlRequestImpl();
        request.setSqlRecord(record);
        
        
        // Datasets are registered under their own names, while other methods find the input
        // dataset by the record's input name.
        for (int i = 0; i < inputDS.size(); i++) {
            DataSet ds = inputDS.get(i);
            request.addParamObject(ds.getName(), ds);
        }
        
        if (variableMap != null) {
            String key = null;
            
            // Keys are cast to String, so a map with a non-String key throws ClassCastException.
            for (Iterator iter = variableMap.keySet().iterator(); iter.hasNext();) {
                key = (String) iter.next();
                request.addParamObject(key, variableMap.get(key));
            }
        }
        
        // Session values are added last, under the name "SESSION", and only when session info is
        // present.
        if (sessionInfo != null) request.addParamObject("SESSION", sessionInfo.getAllInfo());
        
        return request;
    }
    
    
    protected SqlResult callQuery(SqlExecutor executor, SqlRequest request) throws Exception {
        return executor.callableQuery(request);
    }
    
    
    protected void execute(SqlExecutor executor, SqlRequest request) throws Exception {
        // A required count of -1 turns the count check off.
        execute(executor, request, -1);
    }
    
    protected void execute(SqlExecutor executor, SqlRequest request, int requireCount) throws Exception {

        int count = executor.execute(request);

        // For example, with requireCount 2 and count 1 this throws "SQL Return Count is : 1 [
        // Required >= 2 ]", while a count of 2 or more passes.
        if (requireCount > -1 && requireCount > count) {
            throw new SqlExecuteException("SQL Return Count is : " + count + " [ Required >= " + requireCount + " ]");
        }
        
    }
    

    protected int callExecute(SqlExecutor executor, SqlRequest request, int requireCount) throws Exception {

        // The count check follows the same rule as execute, and the count is returned to the
        // caller.
        int count = executor.callableExecute(request);

        if (requireCount > -1 && requireCount > count) {
            throw new SqlExecuteException("SQL Return Count is : " + count + " [ Required >= " + requireCount + " ]");
        }
        
        return count;
    }
    
    protected Object callExecuteObject(SqlExecutor executor, SqlRequest request) throws Exception {
        // Returns the raw object; callers cast it to DataSet.
        return executor.callableExecuteForObject(request);
    }
    
    /*****************************************************************************
     * Others
     *****************************************************************************/
    private static String getKey(int keyValue, int keyZeroLen) {

        // With keyZeroLen below 1 the plain decimal is returned, so getKey(105, 0) gives "105".
        // Otherwise the string and the length go to TitUtility.zeroFill.
        String key = keyValue + "";

        if (keyZeroLen < 1) return key;

        return TitUtility.zeroFill(keyValue + "", keyZeroLen);
    }

    protected static DataSet makeReturnDataset() {

        // The status dataset has four columns, and execute fills a single row when no key SQL is
        // given.
        DataSet retDs = new DataSet("ds_return");

        // data types: 3 int, 2 string
        retDs.addColumn("IDX", 3, 10);
        retDs.addColumn("MSG_CODE", 2, 1);
        retDs.addColumn("MSG", 2, 200);
        retDs.addColumn("KEY", 2, 200);

        return retDs;
    }
    
}
