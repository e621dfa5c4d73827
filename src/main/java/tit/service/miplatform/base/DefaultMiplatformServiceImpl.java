/*
 * Runs one MiPlatform service request against SQL map statements and returns any result as a
 * Dataset. Request datasets, variables and session info are turned into a DatasetSqlRequest first.
 * executeService routes by request type: CSV types stream rows to an output stream, "S" runs
 * delete, update and insert statements through save, "M" runs one statement per input row, and any
 * other type runs one statement chosen by its record type. Row counts, failed row indexes and
 * messages are written to the shared ServiceExecuteStatus. The request's error type decides what
 * happens on failure: "1" records failed rows and carries on, "2" records them, commits through
 * TransactionManager and rethrows, and anything else rethrows. Per-row paths can take a starting
 * key from a key SQL, step it for each row and collect the keys used in a ds_key Dataset.
 */
package tit.service.miplatform.base;

import com.tobesoft.platform.data.ColumnInfo;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import tit.biz.AbstractBusinessService;
import tit.biz.AbstractBusinessServiceMBean;
import tit.biz.session.UserInfo;
import tit.service.miplatform.action.ServiceRequest;
import tit.service.resource.TransactionManager;
import tit.service.sqlmap.SqlExecuteException;
import tit.service.sqlmap.SqlExecutor;
import tit.service.sqlmap.SqlExecutorFactory;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlRequest;
import tit.service.sqlmap.dataset.DatasetResultSet;
import tit.service.sqlmap.dataset.DatasetSqlExecutor;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.util.DatasetUtility;
import tit.util.TitUtility;

/**
 * The protected helpers are called from executeService, save and from each other, so overriding
 * one changes every path that uses it. For example, overriding execute changes every path that
 * runs a non-callable statement.
 */
public class DefaultMiplatformServiceImpl extends AbstractBusinessService implements DefaultMiplatformService, AbstractBusinessServiceMBean{

    /**
     * Returns the Dataset from the query or callable branches, or the key Dataset in the default
     * branch when a key SQL id is given. Otherwise it returns null, which covers CSV, "S", "M" and
     * calls that yield no Dataset. The current request must already be set on status.
     * setExec(true) is called on every path before any SQL runs.
     */
    public Dataset executeService(ServiceExecuteStatus status)throws Exception{
        
        ServiceRequest request = status.getCurrentRequest();

        // The datasets, variables and session info are read once here and shared by every SQL
        // request built in this call.
        DatasetList dsList = request.getRequestDatasetList();
        Map varList = request.getVariableList();
        UserInfo userInfo = request.getSessionInfo();
        
        Dataset result = null;
        try {
            // The CSV types write straight to the request's CSV stream, starting at status.currow.
            // No Dataset is returned and no execution count is set on this path.
            if(request.getType().equals("CSV") || request.getType().equals("CSV_ZIP")) {
                status.setExec(true);
                queryStream(request.getSqlId(), dsList, varList, request.getCSVOutStream(), userInfo, request.getEncoding(), status.currow);        
            } else if(request.getType().equals("S")) {
                //한개의 DatasetList 를 처리 / save
                save(request, status);
            } else if(request.getType().equals("M")) {
                //한개의 DatasetList 를 처리 / save
                DatasetSqlRequest sqlRequest = makeSqlRequest(request.getSqlId(), dsList, varList, userInfo);
                // The key request is built from the same datasets, variables and session as the
                // main request. The per-row methods run it once and bind its first cell as the key
                // parameter.
                DatasetSqlRequest keySqlRequest = null;

                if(!isNull(request.getKeySqlId())) {
                    keySqlRequest = makeSqlRequest(request.getKeySqlId(), dsList, varList, userInfo);
                }
                
                // Record types 6 and 7 go to executeRowForSP whatever the exec type. For other
                // types, exec type "B" batches all rows, and any other value runs and checks each
                // row on its own.
                if(sqlRequest.getRecord().getType() == 6 || sqlRequest.getRecord().getType() == 7) {
                    executeRowForSP(sqlRequest, keySqlRequest, request.getKeyIncrementValue(), request.getKeyZeroLen(), status);                    
                } else {
                    if(request.getExecType().equals("B")) {
                        executeRowForBatch(sqlRequest, keySqlRequest, request.getKeyIncrementValue(), request.getKeyZeroLen(), status);
                    } else {
                        executeRowForNormal(sqlRequest, keySqlRequest, request.getKeyIncrementValue(), request.getKeyZeroLen(), status);
                    }
                }
                
            } else {
                // A new DatasetSqlExecutor on the current connection serves both the key query and
                // the main statement in this branch.
                DatasetSqlRequest sqlRequest = makeSqlRequest(request.getSqlId(), dsList, varList, userInfo);
                
                SqlExecutor sqlExecutor = new DatasetSqlExecutor(getConnection());
                
                switch(sqlRequest.getRecord().getType()) {
                    case 1 : 
                        // Only an explicit "N" turns ordering off. A null or any other value
                        // leaves the request's own setting in place.
                        if(request.getUseOrder() != null && request.getUseOrder().equals("N")) {
                            sqlRequest.setUseOrder(false);
                        }
                        
                        status.setExec(true);
                        
                        // The page number, page size and read-all flag are passed through from the
                        // request unchanged.
                        result = (Dataset) sqlExecutor.query(sqlRequest, request.getPageNo(), request.getPageSize(), 
                                request.isReadAllData()).getResultObject();
                        
                        // A non-empty save flag column name becomes the result's id; otherwise the
                        // statement's output name is used. Type 1 is excluded from the renaming
                        // after the switch, so this choice stands.
                        if(request.getSaveFlagColumn() != null && !request.getSaveFlagColumn().equals("")) {
                            result.setId(request.getSaveFlagColumn());
                        } else {
                            result.setId(sqlRequest.getOutputName());
                        }
                        
                        // The execution count is the number of rows fetched into the result.
                        status.setExecCnt(result.getRowCount());
                        
                        break;
                    case 5 : 
                        status.setExec(true);
                        // This call and the type 8 call are cast straight to Dataset, and execCnt
                        // is the row count of the returned Dataset.
                        result = (Dataset) sqlExecutor.callableQuery(sqlRequest).getResultObject();
                        status.setExecCnt(result.getRowCount());
                        break;
                    case 6 :
                        status.setExec(true);
                        // No Dataset is produced here. callExecute throws SqlExecuteException when
                        // fewer rows were affected than the record's result count, and the count
                        // it returns becomes execCnt.
                        status.setExecCnt(callExecute(sqlExecutor, sqlRequest, sqlRequest.getRecord().getResultCount()));
                        break;
                    case 7 :
                        status.setExec(true);
                        result = (Dataset) sqlExecutor.callableExecuteForObject(sqlRequest);
                        // A call that returns no object counts as zero rows, instead of calling
                        // getRowCount on null.
                        if(result == null) {
                            status.setExecCnt(0);
                        } else {
                            status.setExecCnt(result.getRowCount());
                        }
                        break;
                    case 8 :
                        status.setExec(true);
                        result = (Dataset) sqlExecutor.callableFunction(sqlRequest);
                        status.setExecCnt(result.getRowCount());
                        break;
                    default :
                        status.setExec(true);
                        // The key query runs first, and its Dataset is bound under its own id so
                        // the statement can read the key. That same Dataset is what this method
                        // returns. If the key Dataset's first cell holds 1001, the message becomes
                        // "KEY:1001"; an empty key result gives "KEY:NULL".
                        if(!isNull(request.getKeySqlId())) {                            
                            result = query(sqlExecutor, request.getKeySqlId(), dsList, varList, userInfo);
                            sqlRequest.addParamObject(result.getId(), result);

                            if(result.getRowCount() > 0) {
                                status.setMsg("KEY:" + result.getColumnAsString(0, 0));
                            } else {
                                status.setMsg("KEY:NULL");
                            }
                        }
                        // execute enforces the record's result count. With a count of 1, a
                        // statement that touches 0 rows throws SqlExecuteException.
                        status.setExecCnt(execute(sqlExecutor, sqlRequest, sqlRequest.getRecord().getResultCount()));
                }

                // Every result except a type 1 result is renamed to the statement's output name,
                // including the key Dataset from the default branch. This happens after the
                // statement has run, so the key was bound under its original id.
                if(sqlRequest.getRecord().getType() != 1 && result != null) {
                    result.setId(sqlRequest.getOutputName());
                }
            }
        } catch(SQLException e) {
            // Only SQLException is handled here. Error type "1" records the failure on status and
            // returns normally with whatever result was set. "2" records it, commits the work done
            // so far and rethrows. Any other value rethrows unchanged.
            if(request.getErrorType().equals("1")) {
                status.setFail(e);
            } else if(request.getErrorType().equals("2")) {
                status.setFail(e);
                TransactionManager.commit();
                throw e;
            } else {
                throw e;
            }
        }
        
        return result;
    }

    /**
     * Stream 에 CSV 전송.
     * @param sqlId
     * @param dsList
     * @param varList
     * @param out
     * @param userInfo
     * @param encoding
     * @param rowIndex 시작 row
     * @throws Exception
     */
    protected void queryStream(String sqlId, DatasetList dsList, Map varList, OutputStream out, UserInfo userInfo, String encoding, int rowIndex) throws Exception {
        // CSV mode, the stream, the encoding and the start row are all set on the request before
        // query runs. The value query returns is not used, so output reaches the caller only
        // through out.
        DatasetSqlRequest sqlRequest = makeSqlRequest(sqlId, dsList, varList, userInfo);
        sqlRequest.setCsvMode(true);
        sqlRequest.setCsvStream(out);
        sqlRequest.setEncoding(encoding);
        sqlRequest.setRowIndex(rowIndex);

        new DatasetSqlExecutor(getConnection()).query(sqlRequest);
    }
    
    /**
     * Runs an unpaged query: page 0, page size 0 and read-all false are passed to the full
     * overload.
     */
    protected Dataset query(SqlExecutor sqlExecutor, String sqlID, DatasetList dsList, Map varList, UserInfo userInfo) throws Exception {
        return query(sqlExecutor, sqlID, 0, 0, false, dsList, varList, userInfo);
    }
    
    /**
     * 주어진 Sql id를 사용해서 결과를 Dataset 오브젝트로 조회
     * @param sqlExecutor
     * @param sqlID
     * @param pageNo
     * @param pageRowCount
     * @param bReadAll
     * @param dsList
     * @param varList
     * @param userInfo
     * @return
     * @throws Exception
     */
    protected Dataset query(SqlExecutor sqlExecutor, String sqlID, int pageNo, int pageRowCount, boolean bReadAll, DatasetList dsList, Map varList, UserInfo userInfo) throws Exception {
        // A null executor is replaced with a new DatasetSqlExecutor on the current connection.
        if(sqlExecutor == null) { 
            sqlExecutor = new DatasetSqlExecutor(getConnection());
        }
        
        DatasetSqlRequest sqlRequest = makeSqlRequest(sqlID, dsList, varList, userInfo);
        
        Dataset ds = (Dataset) sqlExecutor.query(sqlRequest, pageNo, pageRowCount, bReadAll).getResultObject();
        
        // The Dataset is named after the record's default output name. executeService and the
        // key-binding paths then use that id as the parameter name. A null result is returned
        // unchanged.
        if(ds != null) {
            ds.setId(sqlRequest.getRecord().getDefaultOutputName());
        }

        return ds;
    }
    
    /**
     * 키 Sql id가 있으면 키를 조회해 파라미터로 추가한 뒤 실행하고, 조회한 키 Dataset 을 반환
     * @param sqlExecutor
     * @param sqlRequest
     * @param keySqlId
     * @param dsList
     * @param varList
     * @param userInfo
     * @param status
     * @return
     * @throws Exception
     */
    protected Dataset execute(SqlExecutor sqlExecutor, DatasetSqlRequest sqlRequest, String keySqlId, DatasetList dsList, Map varList, UserInfo userInfo, ServiceExecuteStatus status) throws Exception {
        
        Dataset keyDataset = null;      
        
        // With a blank key id, no key query runs and null is returned. Otherwise the key Dataset
        // is bound under its id before the statement runs.
        if(!isNull(keySqlId)) {
            keyDataset = query(sqlExecutor, keySqlId, dsList, varList, userInfo);
            sqlRequest.addParamObject(keyDataset.getId(), keyDataset);
        }
        // The affected-row count is checked against the record's result count but is not returned;
        // the caller gets only the key Dataset.
        execute(sqlExecutor, sqlRequest, sqlRequest.getRecord().getResultCount());
        
        return keyDataset;
    }

    /**
     * 입력 Dataset 의 각 row 를 batch 로 실행하고, 생성된 키 Dataset 을 반환
     * @param sqlRequest
     * @param keySqlRequest
     * @param keyIncrementValue
     * @param keyZeroLen
     * @param status
     * @return
     * @throws Exception
     */
    protected Dataset executeRowForBatch(DatasetSqlRequest sqlRequest, DatasetSqlRequest keySqlRequest, int keyIncrementValue, int keyZeroLen, ServiceExecuteStatus status) throws Exception {
        
        // Fails before any SQL runs when the input Dataset is missing. Returns null with a count
        // of zero when that Dataset has no rows, so no empty batch is started.
        status.setExec(true);
        
        // The input Dataset is the one makeSqlRequest bound under the record's input name. Its row
        // count sets how many statements are batched.
        Dataset inputDataset = (Dataset) sqlRequest.getParamObject(sqlRequest.getInputName());

        if(inputDataset == null) {
            status.setFail(true, "Input Dataset [" + sqlRequest.getInputName() + "] is null.");
            throw new IllegalAccessException("Input Dataset [" + sqlRequest.getInputName() + "] is null.");
        }
        
        if(inputDataset.getRowCount() <= 0) {
            status.setExecCnt(0);
            return null;
        }
        
        Dataset keyDataset = null;

        Dataset keyResultDataset = null;
        int idxKey = 0;
        int keyValue = 0;
        
        // The DATASET executor returns a Dataset directly from query, which is registered under its own
        // id.
        SqlExecutor sqlExecutor = SqlExecutorFactory.getSqlExecutor(getConnection(), SqlExecutorFactory.DATASET);
        
        // Only the first row of the key result's first column is used as the starting key. A
        // keyIncrementValue of zero or less becomes 1, so keys step by at least 1 per row.
        if(keySqlRequest != null) {
            keyDataset = (Dataset) sqlExecutor.query(keySqlRequest).getResultObject();
            sqlRequest.addParamObject(keyDataset.getId(), keyDataset);
            
            // set init keyResultDataset
            if(keyIncrementValue <= 0) keyIncrementValue = 1;
            
            // ds_key gets one column, copied by id and size from the key column, and a first row
            // holding the starting key formatted by getKey. The bound key Dataset's first cell is
            // overwritten with the same text, so row 0 uses it.
            keyResultDataset = new Dataset("ds_key");
            ColumnInfo columnInfo = keyDataset.getColumnInfo(idxKey);
            keyResultDataset.addColumn(columnInfo.getColumnID(), (short)1, columnInfo.getColumnSize());
            int appendRowIdx = keyResultDataset.appendRow();
            
            // When the column type code is 1, the value is read as text and trimmed before
            // parsing, so " 0042 " parses to 42. Any other type is read with getColumnAsInteger.
            // Text that is not an integer throws NumberFormatException.
            if ( keyDataset.getColumnInfo(idxKey).getColumnType() == 1 ) {
                keyValue = Integer.parseInt(keyDataset.getColumnAsString(idxKey,0).trim());
            } else {
                keyValue = keyDataset.getColumnAsInteger(idxKey,0);
            }
            
            keyResultDataset.setColumn(appendRowIdx, idxKey, getKey(keyValue, keyZeroLen));    
            keyDataset.setColumn(0, 0, getKey(keyValue, keyZeroLen));
        }
        
        
        for(int i=0;i<inputDataset.getRowCount();i++) {
            sqlRequest.setRowIndex(i);
            
            // key update execute
            if ( keyDataset != null && keyIncrementValue > 0 && i > 0 ) {
                // Row 0 keeps the fetched key. Each later row adds keyIncrementValue to keyValue
                // and gets the sum. With a fetched key of 100 and an increment of 1,
                // rows get 100, 101, 102. The new key goes into the key dataset's first cell,
                // which was added as a parameter above, and is also appended to ds_key.
                keyDataset.setColumn(0, 0, getKey(keyValue += keyIncrementValue, keyZeroLen));
                // The key just written into the bound key Dataset is copied into a new ds_key row,
                // so ds_key lists the keys in input-row order.
                keyResultDataset.setColumn(keyResultDataset.appendRow(), idxKey, keyDataset.getColumn(0, 0));
            }
            
            // The first row opens the batch and each later row joins it. Each row's key is written
            // into the bound key Dataset before that row is added.
            if(i == 0) {
                sqlExecutor.startBatch(sqlRequest);
            } else {
                sqlExecutor.addBatch(sqlRequest);
            }
        }
        
        // execCnt is the length of the returned array, one entry per batched statement, not a sum
        // of affected rows. The array is checked with TitUtility.isResult only when the record
        // asks for a result count above zero. A failed check throws SqlExecuteException carrying
        // the array.
        int[] rtn = sqlExecutor.executeBatch();
        
        //실행 건수를 설정해준다.
        status.setExecCnt(rtn.length);
        
        if(sqlRequest != null && sqlRequest.getRecord() != null && sqlRequest.getRecord().getResultCount() > 0 ) {
            if(!TitUtility.isResult(rtn)) {
                throw new SqlExecuteException(rtn);    
            }
        }
        
        // Null when no key SQL was given; otherwise ds_key with one row per input row.
        return keyResultDataset;
    }

    protected Dataset executeRowForNormal(DatasetSqlRequest sqlRequest, DatasetSqlRequest keySqlRequest, int keyIncrementValue, int keyZeroLen, ServiceExecuteStatus status) throws Exception {

        status.setExec(true);

        Dataset inputDataset = (Dataset) sqlRequest.getParamObject(sqlRequest.getInputName());

        if(inputDataset == null) {
            status.setFail(true, "Input Dataset [" + sqlRequest.getInputName() + "] is null.");
            throw new IllegalAccessException("Input Dataset [" + sqlRequest.getInputName() + "] is null.");
        }
        
        Dataset keyDataset = null;

        Dataset keyResultDataset = null;
        int idxKey = 0;
        int keyValue = 0;
        
        // query on this executor yields a ResultSet, which is converted into a Dataset below. The
        // same executor runs every row.
        SqlExecutor sqlExecutor = SqlExecutorFactory.getSqlExecutor(getConnection(), SqlExecutorFactory.NOT_CLOSE);
        
        if(keySqlRequest != null) {
            // The key result is read as a ResultSet and converted through DatasetResultSet. It is
            // then named after the key request's output name, so the statement can bind it by that
            // name.
            ResultSet rs = (ResultSet)sqlExecutor.query(keySqlRequest).getResultObject();
            DatasetResultSet dstRS = new DatasetResultSet();
            dstRS.parseResultSet(rs);
            keyDataset = (Dataset)dstRS.getResultObject();
            keyDataset.setId(keySqlRequest.getOutputName());
            sqlRequest.addParamObject(keyDataset.getId(), keyDataset);
            
            // set init keyResultDataset
            if(keyIncrementValue <= 0) keyIncrementValue = 1;
            
            keyResultDataset = new Dataset("ds_key");
            ColumnInfo columnInfo = keyDataset.getColumnInfo(idxKey);
            keyResultDataset.addColumn(columnInfo.getColumnID(), (short)1, columnInfo.getColumnSize());
            int appendRowIdx = keyResultDataset.appendRow();
            
            if ( keyDataset.getColumnInfo(idxKey).getColumnType() == 1 ) {
                keyValue = Integer.parseInt(keyDataset.getColumnAsString(idxKey,0).trim());
            } else {
                keyValue = keyDataset.getColumnAsInteger(idxKey,0);
            }
            
            keyResultDataset.setColumn(appendRowIdx, idxKey, getKey(keyValue, keyZeroLen));    
            keyDataset.setColumn(0, 0, getKey(keyValue, keyZeroLen));
        }
        
        // failIdxs collects the indexes of rows that fail under error type "1", comma-separated in
        // row order. For example, failures at rows 2 and 5 give "2,5". It becomes the status
        // message at the end.
        String failIdxs = "";

        int execCnt = 0;
        
        for(int i=0;i<inputDataset.getRowCount();i++) {
            sqlRequest.setRowIndex(i);
            
            // key update execute
            if ( keyDataset != null && keyIncrementValue > 0 && i > 0) {
                keyDataset.setColumn(0, 0, getKey(keyValue += keyIncrementValue, keyZeroLen));
                keyResultDataset.setColumn(keyResultDataset.appendRow(), idxKey, keyDataset.getColumn(0, 0));
            }

            try {
                // execCnt sums the affected rows reported for each row that succeeds. A row that
                // throws SqlExecuteException adds nothing.
                execCnt += execute(sqlExecutor, sqlRequest, sqlRequest.getRecord().getResultCount());
            }
            catch(SqlExecuteException ee) {
                // Each failure overwrites the status fail message with the latest index. Under
                // error type "2" the message becomes the bare index, the rows already run are
                // committed and the exception propagates, so later rows never run.
                status.setFail(true, "fail index:" + i);
                
                if(status.getCurrentRequest().getErrorType().equals("1")) {
                    // 오류처리
                    if(failIdxs.equals("")) {
                        failIdxs = i + "";
                    } else {
                        failIdxs += "," + i;   
                    }
                } else if(status.getCurrentRequest().getErrorType().equals("2")) {
                    status.setMsg(i + "");
                    TransactionManager.commit();    
                    throw ee;
                } else {
                    throw ee;
                }
            }
        }

        // The message written here replaces any earlier one. After a run under error type "1" it
        // holds the failed indexes, or "" when none failed.
        status.setExecCnt(execCnt);
        status.setMsg(failIdxs);
        
        return keyResultDataset;
    }

    /**
     * For type 7 records, each row runs through callExecuteObject and the results are gathered.
     * Other records run callExecute with the result-count check and the same per-row error
     * handling as executeRowForNormal.
     */
    protected Dataset executeRowForSP(DatasetSqlRequest sqlRequest, DatasetSqlRequest keySqlRequest, int keyIncrementValue, int keyZeroLen, ServiceExecuteStatus status) throws Exception {
        
        status.setExec(true);
        
        // The input Dataset bound under the record's input name sets how many calls run; a missing
        // one fails before any SQL.
        Dataset inputDataset = (Dataset) sqlRequest.getParamObject(sqlRequest.getInputName());
        
        if(inputDataset == null) {
            status.setFail(true, "Input Dataset [" + sqlRequest.getInputName() + "] is null.");
            throw new IllegalAccessException("Input Dataset [" + sqlRequest.getInputName() + "] is null.");
        }
        
        
        // DATASET: the key query and type-7 calls below are read as Datasets.
        SqlExecutor sqlExecutor = SqlExecutorFactory.getSqlExecutor(getConnection(), SqlExecutorFactory.DATASET);
        Dataset keyDataset = null;

        Dataset keyResultDataset = null;
        int idxKey = 0;
        int keyValue = 0;
        
        if(keySqlRequest != null) {
            keyDataset = (Dataset) sqlExecutor.query(keySqlRequest).getResultObject();
            sqlRequest.addParamObject(keyDataset.getId(), keyDataset);
            
            // set init keyResultDataset
            if(keyIncrementValue <= 0) keyIncrementValue = 1;
            
            keyResultDataset = new Dataset("ds_key");
            ColumnInfo columnInfo = keyDataset.getColumnInfo(idxKey);
            keyResultDataset.addColumn(columnInfo.getColumnID(), (short)1, columnInfo.getColumnSize());
            int appendRowIdx = keyResultDataset.appendRow();
            
            if ( keyDataset.getColumnInfo(idxKey).getColumnType() == 1 ) {
                keyValue = Integer.parseInt(keyDataset.getColumnAsString(idxKey,0).trim());
            } else {
                keyValue = keyDataset.getColumnAsInteger(idxKey,0);
            }
            
            keyResultDataset.setColumn(appendRowIdx, idxKey, getKey(keyValue, keyZeroLen));    
            keyDataset.setColumn(0, 0, getKey(keyValue, keyZeroLen));
        }
        
        String failIdxs = "";

        Dataset resDs = null; //for Call For Object 
        
        for(int i=0;i<inputDataset.getRowCount();i++) {
            sqlRequest.setRowIndex(i);
            
            // key update execute
            if ( keyDataset != null && keyIncrementValue > 0 && i > 0) {
                keyDataset.setColumn(0, 0, getKey(keyValue += keyIncrementValue, keyZeroLen));
                keyResultDataset.setColumn(keyResultDataset.appendRow(), idxKey, keyDataset.getColumn(0, 0));
            }
            
            //Call For Object 일때는 결과 Dataset 을 만들지 여부 
            if(sqlRequest.getRecord().getType() == 7) {
                // Results are merged by position. The first non-null result becomes resDs. For
                // each later non-null result, a row is appended and filled column by column from
                // that result's row 0, across resDs's column count. Three calls that each return a
                // one-row Dataset leave resDs with three rows. Exceptions from these calls
                // propagate directly, with no per-row error handling.
                Dataset tmp = (Dataset) callExecuteObject(sqlExecutor, sqlRequest);

                if(resDs == null) {
                    resDs = tmp;
                } else if(tmp != null) {
                    int idx = resDs.appendRow();
                    
                    for(int j=0;j<resDs.getColumnCount();j++) {
                        resDs.setColumn(idx, j, tmp.getColumn(0, j));    
                    }
                }
            } else {
                try {
                    callExecute(sqlExecutor, sqlRequest, sqlRequest.getRecord().getResultCount());
                }
                catch(SqlExecuteException ee) {
                    status.setFail(true, "fail index:" + i);
                    
                    if(status.getCurrentRequest().getErrorType().equals("1")) {
                        // 오류처리
                        if(failIdxs.equals("")) {
                            failIdxs = i + "";
                        } else {
                            failIdxs += "," + i;   
                        }
                    } else if(status.getCurrentRequest().getErrorType().equals("2")) {
                        status.setMsg(i + "");
                        TransactionManager.commit();    
                        throw ee;
                    } else {
                        throw ee;
                    }
                }
            }
        }
        
        // execCnt is the input row count, failed rows included, not a total of affected rows.
        status.setExecCnt(inputDataset.getRowCount());
        status.setMsg(failIdxs);
        
        // A merged call result takes precedence. Otherwise the method returns ds_key, or null when
        // there was neither a key SQL nor an object result.
        return resDs  != null ? resDs : keyResultDataset;
    }
    
    /**
     * Parameters are bound in a fixed order: each request dataset under its id, then each variable
     * under its key, then the session map under "SESSION". dsList must not be null; a null varList
     * or userInfo only skips that step.
     */
    protected DatasetSqlRequest makeSqlRequest(String sqlId, DatasetList dsList, Map varList, UserInfo userInfo) throws Exception {
        DatasetSqlRequest sqlRequest = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
        
        //DatasetList에서 처리.
        for(int i=0;i<dsList.size();i++) {
            sqlRequest.addParamObject(dsList.getDataset(i).getId(), dsList.getDataset(i));
        }

        //variables
        if(varList != null) {
            // Keys are treated as Strings; a non-String key in varList fails the loop with
            // ClassCastException.
            for(String key : (Set<String>) varList.keySet()) {
                sqlRequest.addParamObject(key, varList.get(key));
            }
        }

        //UserInfo
        if(userInfo != null) {
            sqlRequest.addParamObject("SESSION", userInfo.getAllInfo());
        }
        
        return sqlRequest;
    }

    /**
     * A requireReturnCount of -1 or below turns the check off. Otherwise, fewer affected rows than
     * required throws SqlExecuteException. With a requirement of 1, a statement touching 0 rows
     * fails, and one touching 3 rows passes and returns 3.
     */
    protected int execute(SqlExecutor sqlExecutor, SqlRequest sqlRequest, int requireReturnCount) throws Exception {
        int rtnCount = sqlExecutor.execute(sqlRequest);
        
        if(requireReturnCount > -1) {
            if(requireReturnCount > rtnCount) {
                throw new SqlExecuteException("SQL Return Count is : " + rtnCount + " [ Required >= " + requireReturnCount + " ]");
            }
        }
        
        return rtnCount;
    }

    /**
     * Applies the same count check as execute, to the count that callableExecute returns.
     */
    protected int callExecute(SqlExecutor sqlExecutor, SqlRequest sqlRequest, int requireReturnCount) throws Exception {
        int rtnCount = sqlExecutor.callableExecute(sqlRequest);
        
        if(requireReturnCount > -1) {
            if(requireReturnCount > rtnCount) {
                throw new SqlExecuteException("SQL Return Count is : " + rtnCount + " [ Required >= " + requireReturnCount + " ]");
            }
        }
        
        return rtnCount;
    }

    /**
     * No count check is made. Whatever callableExecuteForObject returns, null included, is passed
     * back for the caller to cast.
     */
    protected Object callExecuteObject(SqlExecutor sqlExecutor, SqlRequest sqlRequest) throws Exception {
        return sqlExecutor.callableExecuteForObject(sqlRequest);
    }

    
    /**
     * A keyZeroLen below 1 gives the plain decimal text, so 42 becomes "42". Otherwise the decimal
     * text and the width are handed to TitUtility.zeroFill.
     */
    private static String getKey(int key, int keyZeroLen) {
        if(keyZeroLen < 1) {
            return key + "";
        } else {
            return TitUtility.zeroFill(key + "", keyZeroLen);
        }
    }
    
    /**
     * Runs up to three phases in a fixed order: deletes, then updates, then inserts. Each phase
     * runs only when its SQL id is set and its input Dataset is in the request list. Without a
     * save flag column, rows are picked by the Dataset's own state (deleted rows, UPDATE, INSERT).
     * With one, rows are picked by the flag value "D", "U" or "I". Returns the insert phase's
     * ds_key, or null when no key was read.
     */
    private Dataset save(ServiceRequest request, ServiceExecuteStatus status) throws Exception {
        
        DatasetList dsList = request.getRequestDatasetList();
        
        String insertSqlId = request.getInsertSqlId();
        String updateSqlId = request.getUpdateSqlId();
        String deleteSqlId = request.getDeleteSqlId();
        String keySqlId = request.getKeySqlId();
        int idxIncValue = request.getKeyIncrementValue();
        // The increment is raised to at least 1 before any key is read, as in the per-row methods.
        if (idxIncValue <= 0) idxIncValue = 1;
        int keyZeroLen = request.getKeyZeroLen();
        String flag = request.getSaveFlagColumn();
        
        SqlExecutor sqlExecutor = new DatasetSqlExecutor(getConnection());
        
        Dataset ds = null;
        
        // The flag mode is chosen once and applies to all three phases.
        boolean isNonFlag = TitUtility.isNull(request.getSaveFlagColumn());
        
        DatasetSqlRequest insertSqlRequest = null;
        DatasetSqlRequest updateSqlRequest = null;
        DatasetSqlRequest deleteSqlRequest = null;
        
        status.setExec(true);
        
        // Failed indexes from every phase go into this one list, so the same number can appear for
        // a delete row and for an insert row.
        String failIdxs = "";
        
        //deleteExec
        if(TitUtility.isNotNull(deleteSqlId)) {
            deleteSqlRequest = makeSqlRequest(deleteSqlId, dsList, request.getVariableList(), request.getSessionInfo());
            // The input Dataset is looked up by the delete record's input name; if it is absent,
            // the delete phase is skipped silently.
            ds = dsList.getDataset(deleteSqlRequest.getInputName());
            
            if(ds != null) {
                if(isNonFlag) {
                    if(request.getExecType().equals("B")) { 
                        //batch 수행                            
                        for(int i=0;i<ds.getDeleteRowCount();i++) {
                            deleteSqlRequest.setDeleteRow(true);
                            deleteSqlRequest.setRowIndex(i);

                            if(i == 0) {
                                sqlExecutor.startBatch(deleteSqlRequest);
                            } else {
                                sqlExecutor.addBatch(deleteSqlRequest);
                            }
                        }
                        
                        // executeBatch runs only when at least one delete was batched, since
                        // startBatch never ran otherwise.
                        if(ds.getDeleteRowCount() > 0) {
                            //batch 수행
                            int[] rtn = sqlExecutor.executeBatch();
                            
                            if(deleteSqlRequest != null && deleteSqlRequest.getRecord() != null && deleteSqlRequest.getRecord().getResultCount() > 0 ) {
                                if(!TitUtility.isResult(rtn)) {
                                    throw new SqlExecuteException(rtn);    
                                }    
                            }
                        }
                    } else {
                        // Each deleted row runs on its own and is checked against the record's
                        // result count, with the same error-type handling as the per-row methods.
                        for(int i=0;i<ds.getDeleteRowCount();i++) {
                            deleteSqlRequest.setDeleteRow(true);
                            deleteSqlRequest.setRowIndex(i);
                            
                            try {
                                execute(sqlExecutor, deleteSqlRequest, deleteSqlRequest.getRecord().getResultCount());
                            }
                            catch(SqlExecuteException ee) {
                                status.setFail(true, "delete fail index:" + i);
                                
                                if(status.getCurrentRequest().getErrorType().equals("1")) {
                                    // 오류처리
                                    if(failIdxs.equals("")) {
                                        failIdxs = i + "";
                                    } else {
                                        failIdxs += "," + i;   
                                    }
                                } else if(status.getCurrentRequest().getErrorType().equals("2")) {
                                    status.setMsg(i + "");
                                    TransactionManager.commit();    
                                    throw ee;
                                } else {
                                    throw ee;
                                }
                            }
                        }
                    }
                } else {
                    // executeByFlag leaves its own failed indexes in the status message, and they
                    // are appended here. The comma is added only when both sides are non-empty, so
                    // "2" plus "1,3" gives "2,1,3", and "" plus "4" gives "4".
                    executeByFlag(sqlExecutor, ds, deleteSqlRequest, flag, "D", request.getExecType().equals("B"), status);
                    failIdxs += (failIdxs.equals("") || status.getMsg().equals("") ? "" : ",") + status.getMsg();
                }
            }
        }
        
        if(TitUtility.isNotNull(updateSqlId)) {
            updateSqlRequest = makeSqlRequest(updateSqlId, dsList, request.getVariableList(), request.getSessionInfo());
            ds = dsList.getDataset(updateSqlRequest.getInputName());

            if(ds != null) {
                if(isNonFlag) {
                    int cnt = 0;
                    
                    for(int i=0;i<ds.getRowCount();i++) {
                        
                        // Row state is compared case-insensitively with "UPDATE", and other rows
                        // are skipped. In batch mode cnt counts only rows already added, so the
                        // batch starts on the first UPDATE row rather than on row 0.
                        if(ds.getRowStatus(i).toUpperCase().equals("UPDATE")) {
                            updateSqlRequest.setRowIndex(i);

                            if(request.getExecType().equals("B")) {
                                if(cnt == 0) {
                                    sqlExecutor.startBatch(updateSqlRequest);
                                } else {
                                    sqlExecutor.addBatch(updateSqlRequest);
                                }
                                cnt++;
                            } else {
                                
                                try {
                                    execute(sqlExecutor, updateSqlRequest, updateSqlRequest.getRecord().getResultCount());
                                }
                                catch(SqlExecuteException ee) {
                                    status.setFail(true, "update fail index:" + i);
                                    
                                    if(status.getCurrentRequest().getErrorType().equals("1")) {
                                        // 오류처리
                                        if(failIdxs.equals("")) {
                                            failIdxs = i + "";
                                        } else {
                                            failIdxs += "," + i;   
                                        }
                                    } else if(status.getCurrentRequest().getErrorType().equals("2")) {
                                        status.setMsg(i + "");
                                        TransactionManager.commit();    
                                        throw ee;
                                    } else {
                                        throw ee;
                                    }
                                }
                            }
                        }
                    }
                    
                    // cnt stays 0 outside batch mode, so executeBatch runs only when updates were
                    // batched.
                    if(cnt > 0) {
                        //batch 수행
                        int[] rtn = sqlExecutor.executeBatch();

                        if(updateSqlRequest != null && updateSqlRequest.getRecord() != null && updateSqlRequest.getRecord().getResultCount() > 0 ) {
                            if(!TitUtility.isResult(rtn)) {
                                throw new SqlExecuteException(rtn);    
                            }    
                        }
                    }
                } else {
                    executeByFlag(sqlExecutor, ds, updateSqlRequest, flag, "U", request.getExecType().equals("B"), status);
                    failIdxs += (failIdxs.equals("") || status.getMsg().equals("") ? "" : ",") + status.getMsg();
                }
            }
        }

        Dataset keyDs = null;
        Dataset resultKeyDS = null;
        
        // cnt counts the rows marked for insert, batched or not. It drives the key progression, and
        // in batch mode the final executeBatch check.
        int cnt = 0;
        
        if(TitUtility.isNotNull(insertSqlId)) {
            insertSqlRequest = makeSqlRequest(insertSqlId, dsList, request.getVariableList(), request.getSessionInfo());
            ds = dsList.getDataset(insertSqlRequest.getInputName());

            if(ds != null) {
                int idxKey = 0;
                int keyValue = 0;
                
                for(int i=0;i<ds.getRowCount();i++) {
                    boolean isIns = false;

                    if(isNonFlag) {
                        if(ds.getRowStatus(i).toUpperCase().equals("INSERT")) isIns = true;
                    } else {
                        // In flag mode, an insert row is one whose flag column reads "I", with ""
                        // as the fallback value.
                        if(DatasetUtility.getString(ds, i, flag, "").equals("I")) isIns = true;
                    }
                    
                    if(isIns) {
                        insertSqlRequest.setRowIndex(i);

                        // The key SQL runs once, on the first row to insert, so no key is fetched
                        // when nothing is inserted. If the key query returns null, no ds_key is
                        // built and inserts run without key stepping.
                        if(keyDs == null && TitUtility.isNotNull(keySqlId)) {
                            keyDs = query(sqlExecutor, keySqlId, 0, 0, false, dsList, request.getVariableList(), request.getSessionInfo());
                            
                            if(keyDs != null) {
                                insertSqlRequest.addParamObject(keyDs.getId(), keyDs);
                                
                                resultKeyDS = new Dataset("ds_key");
                                ColumnInfo columnInfo = keyDs.getColumnInfo(idxKey);
                                resultKeyDS.addColumn(columnInfo.getColumnID(), (short)1, columnInfo.getColumnSize());
                                int appendRowIdx = resultKeyDS.appendRow();

                                if ( keyDs.getColumnInfo(idxKey).getColumnType() == 1 ) {
                                    keyValue = Integer.parseInt(keyDs.getColumnAsString(idxKey,0).trim());
                                } else {
                                    keyValue = keyDs.getColumnAsInteger(idxKey,0);
                                }

                                resultKeyDS.setColumn(appendRowIdx, idxKey, getKey(keyValue, keyZeroLen));    
                                keyDs.setColumn(0, 0, getKey(keyValue, keyZeroLen));
                            }
                        }
                        
                        // key update execute
                        if ( keyDs != null && idxIncValue > 0 && cnt > 0 ) {
                            keyDs.setColumn(0, 0, getKey(keyValue += idxIncValue, keyZeroLen));
                            resultKeyDS.setColumn(resultKeyDS.appendRow(), idxKey, keyDs.getColumn(0, 0));
                        }
                        
                        if(request.getExecType().equals("B")) {
                            if(cnt == 0) {
                                sqlExecutor.startBatch(insertSqlRequest);
                            } else {
                                sqlExecutor.addBatch(insertSqlRequest);
                            }
                        } else {
                            
                            try {
                                execute(sqlExecutor, insertSqlRequest, insertSqlRequest.getRecord().getResultCount());
                            }
                            catch(SqlExecuteException ee) {
                                status.setFail(true, "insert fail index:" + i);
                                
                                if(status.getCurrentRequest().getErrorType().equals("1")) {
                                    // 오류처리
                                    if(failIdxs.equals("")) {
                                        failIdxs = i + "";
                                    } else {
                                        failIdxs += "," + i;   
                                    }
                                } else if(status.getCurrentRequest().getErrorType().equals("2")) {
                                    status.setMsg(i + "");
                                    TransactionManager.commit();    
                                    throw ee;
                                } else {
                                    throw ee;
                                }
                            }
                        }
                        cnt++;
                    }
                }
                
                // The batch runs only in batch mode and only if at least one insert row was added.
                if(cnt > 0 && request.getExecType().equals("B")) {
                    //batch 수행
                    int[] rtn = sqlExecutor.executeBatch();
                    
                    if(insertSqlRequest != null && insertSqlRequest.getRecord() != null && insertSqlRequest.getRecord().getResultCount() > 0 ) {
                        if(!TitUtility.isResult(rtn)) {
                            throw new SqlExecuteException(rtn);    
                        }    
                    }
                }
            }
        }
        
        // The failed rows of every phase, those executeByFlag reported included.
        status.setMsg(failIdxs);
        
        return resultKeyDS;
    }

    /**
     * Runs the statement for each row whose flag column equals flagStr, with "" as the fallback
     * value. In batch mode, matching rows form one batch and the method returns its results.
     * Otherwise rows run one by one with error-type handling, and rtn stays null. The fail message
     * names the phase "delete" for "D" and "update" for any other flag.
     */
    protected int[] executeByFlag(SqlExecutor sqlExecutor, Dataset ds, DatasetSqlRequest sqlRequest, String flag, String flagStr, boolean isBatch, ServiceExecuteStatus status) throws Exception {
        
        int cnt = 0;
        
        int[] rtn = null;

        String failIdxs = "";
        
        for(int i=0;i<ds.getRowCount();i++) {
            
            // Non-matching rows are skipped without a parameter change, so in batch mode the first
            // matching row, wherever it is, opens the batch.
            if(DatasetUtility.getString(ds, i, flag, "").equals(flagStr)) {
                sqlRequest.setRowIndex(i);

                if(isBatch) {
                    if(cnt == 0) {
                        sqlExecutor.startBatch(sqlRequest);
                    } else {
                        sqlExecutor.addBatch(sqlRequest);
                    }
                    cnt++;
                } else {
                    
                    try {
                        execute(sqlExecutor, sqlRequest, sqlRequest.getRecord().getResultCount());
                    }
                    catch(SqlExecuteException ee) {
                        status.setFail(true, (flagStr.equals("D") ? "delete" : "update") + " fail index:" + i);
                        
                        if(status.getCurrentRequest().getErrorType().equals("1")) {
                            // 오류처리
                            if(failIdxs.equals("")) {
                                failIdxs = i + "";
                            } else {
                                failIdxs += "," + i;   
                            }
                        } else if(status.getCurrentRequest().getErrorType().equals("2")) {
                            status.setMsg(i + "");
                            TransactionManager.commit();    
                            throw ee;
                        } else {
                            throw ee;
                        }
                    }
                }
            }
        }

        // cnt is non-zero only in batch mode, so the non-batch path returns null.
        if(cnt > 0) {
            //batch 수행
            rtn = sqlExecutor.executeBatch();
            
            if(sqlRequest != null && sqlRequest.getRecord() != null && sqlRequest.getRecord().getResultCount() > 0 ) {
                if(!TitUtility.isResult(rtn)) {
                    throw new SqlExecuteException(rtn);    
                }    
            }    
        }

        // This call's failed indexes replace the status message, and save reads them back right
        // after the call.
        status.setMsg(failIdxs);
        
        return rtn;
    }
    
    
}
