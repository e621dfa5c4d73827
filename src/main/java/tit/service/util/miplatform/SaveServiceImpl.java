package tit.service.util.miplatform;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.sql.Connection;

import tit.biz.AbstractBusinessService;
import tit.biz.AbstractBusinessServiceMBean;
import tit.service.sqlmap.SqlExecutor;
import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.dataset.DatasetSqlExecutor;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.service.sqlmap.dataset.DatasetSqlRequestImpl;

/**
 * Runs insert, update and delete SQL map commands as JDBC batches over Dataset rows. Overloads
 * without a Connection take one from getConnection().
 */
public class SaveServiceImpl extends AbstractBusinessService implements SaveService, AbstractBusinessServiceMBean
{
	
	/**
	 * method : executeByFlag
	 * 설명   : flagColId Column 값이 flag와 같은 Row에 대해
	 *         주어진 request의 Sql문을 Batch로 수행한다. 
	 * @return 최종적으로 수행문에 대한 결과값을 돌려준다. (대상 Row가 없으면 null)
	 * @param executor
	 * @param value
	 * @param request
	 * @param flagColId
	 * @param flag
	 * @throws Exception
	 */
	protected int[] executeByFlag(SqlExecutor executor, Dataset value, DatasetSqlRequest request, String flagColId, String flag) throws Exception {
		
		int[] iRet = null;
		int rows = 0;
		for(int i = 0; i < value.getRowCount(); i++) {
			// Rows with a null flag value never match, and the comparison is case-sensitive.
			if (value.getColumnAsString(i, flagColId) != null && value.getColumnAsString(i, flagColId).equals(flag)) {
				request.setRowIndex(i);
				// The first matched row opens the batch and later rows join it, because startBatch
				// has to come before addBatch.
				if (rows == 0) executor.startBatch(request);
				else           executor.addBatch(request);
				rows++;
			}
		}
		
		// When no row matched, no batch was opened, so none is executed and null is returned.
		if (rows > 0)  iRet = executor.executeBatch();
		
		return iRet;
	}
	
	protected DatasetSqlRequest createDsSqlRequest(String sCmdId, DatasetList dsInput) throws Exception {
		DatasetSqlRequest request = new DatasetSqlRequestImpl();
		
		request.setSqlRecord(getSqlMapRecord(sCmdId));
		
		for (int i = 0; i < dsInput.size(); i++) {
			// Every Dataset in the list is bound under its own id, so the command SQL can refer to
			// any of them, not only its input Dataset.
			request.addParamObject(dsInput.getDataset(i).getId(), dsInput.getDataset(i));
		}
		return request;
	}
	
	/**
	 * method : query
	 * Execute query and generate Dataset<br><br>
	 *         
	 * @param executor SQL 조회 및 수정용 Executor 
	 * @param sCommandId Command ID
	 * @param dsInput DatasetList<br><br>
	 * @return Dataset<br><br>
	 * @throws Exception
	 */
	protected Dataset query(SqlExecutor executor, String sCommandId, DatasetList dsInput) throws Exception {
		
		SqlMapRecord record = getSqlMapRecord(sCommandId);
		
		DatasetSqlRequest request = new DatasetSqlRequestImpl();
		request.setSqlRecord(record);
		Dataset dsParm = null;
		// dsInput may be null, in which case the query runs with no Dataset parameters.
		if(dsInput != null) {
			for (int i=0; i<dsInput.size(); i++) {
				dsParm = dsInput.getDataset(i);
				request.addParamObject(dsParm.getId(), dsParm);
			}
		}
		
		Dataset dsRetVal = (Dataset)executor.query(request).getResultObject();
		if (dsRetVal != null) {
			// The result is renamed to the record's default output name. The insert phase binds
			// the key under that id.
			dsRetVal.setId(record.getDefaultOutputName());
		}
		
		return dsRetVal;
	}
	
	/**
	 * 기본 Save 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된  saveXXX()를 호출한다.
	 * 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다.
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 *         Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 *         각각 명령의 Sql문을 수행한다. 
	 * @param dsInput DatasetList
	 * @param sCmdBaseId Command ID
	 */
	public void save(DatasetList dsInput, String sCmdBaseId) throws Exception {
		// null and -1 mean no key query and no key increment.
		save(dsInput, sCmdBaseId, null, -1);
	}
	
	/**
	 * Save 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된  saveXXX()를 호출한다.
	 * 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다.
	 * 
	 * (Dataset의 상태는 Dataset의 Rowcount만큼 반복수행된다.)
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다. 
	 * @param dsInput DatasetList
	 * @param sCmdBaseId Command ID
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin increment 값
	 */
	public void save(DatasetList dsInput, String sCmdBaseId, String sCmdSelID, int iBegin) throws Exception {
		// Example: "PRODUCT" becomes PRODUCT_INSERT, PRODUCT_UPDATE and PRODUCT_DELETE.
		save(dsInput, sCmdBaseId + "_INSERT", sCmdBaseId + "_UPDATE", sCmdBaseId + "_DELETE", sCmdSelID, iBegin);
	}

	/**
	 * Save 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된  saveXXX()를 호출한다.
	 * 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다.
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 *         Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 *         각각 명령의 Sql문을 수행한다. 
	 * @param conn Connection
	 * @param dsInput DatasetList
	 * @param sCmdBaseId Command ID
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin increment 값
	 */
	public void save(Connection conn, DatasetList dsInput, String sCmdBaseId, String sCmdSelID, int iBegin) throws Exception {
		save(conn, dsInput, sCmdBaseId + "_INSERT", sCmdBaseId + "_UPDATE", sCmdBaseId + "_DELETE", sCmdSelID, iBegin);
	}
	
	/**
	 * Save 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된  saveXXX()를 호출한다.
	 * 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다.
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 *         Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 *         각각 명령의 Sql문을 수행한다. 
	 * @param dsInput Dataset
	 * @param sCmdBaseId Command ID
	 */
	public void save(Dataset dsInput, String sCmdBaseId) throws Exception {
		save(dsInput, sCmdBaseId, null, -1);
	}
	
	/**
	 * Save 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된  saveXXX()를 호출한다.
	 * 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다.
	 * 
	 * (Dataset의 상태는 Dataset의 Rowcount만큼 반복수행된다.)
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다.
	 *  
	 * @param dsInput Dataset
	 * @param sCmdBaseId Command ID
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin increment 값
	 */
	public void save(Dataset dsInput, String sCmdBaseId, String sCmdSelID, int iBegin) throws Exception {
		save(getConnection(), dsInput, sCmdBaseId, sCmdSelID, iBegin);
	}
	
	/**
	 * Save 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된  saveXXX()를 호출한다.
	 * 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다.
	 * 
	 * (Dataset의 상태는 Dataset의 Rowcount만큼 반복수행된다.)
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다.
	 *  
	 * @param conn Connection
	 * @param dsInput Dataset
	 * @param sCmdBaseId Command ID
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin increment 값
	 */
	public void save(Connection conn, Dataset dsInput, String sCmdBaseId, String sCmdSelID, int iBegin) throws Exception {
		
		DatasetList dsList = new DatasetList();
		// The Dataset is registered under its own id. A command whose input name differs finds no
		// Dataset, and that phase does nothing.
		dsList.addDataset(dsInput.getId(), dsInput);
		
		save(conn, dsList, sCmdBaseId, sCmdSelID, iBegin);
	}
	
	/**
	 * Save 서비스
	 * 주어진 Insert, Update, Delete Command ID에 등록되어 있는 Sql문을
	 * Dataset의 Row상태에 따라 수행한다.
	 * 설명   : 삭제된 Row는 sDelCmdId, UPDATE 상태의 Row는 sUpdCmdId,
	 * INSERT 상태의 Row는 sInsCmdId의 Sql문으로 수행한다. 
	 * @param dsInput DatasetList
	 * @param sInsCmdId Insert Command ID
	 * @param sUpdCmdId Update Command ID
	 * @param sDelCmdId DeLete Command ID
	 */
	public void save(DatasetList dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId) throws Exception {
		save(dsInput, sInsCmdId, sUpdCmdId, sDelCmdId, null, -1);
	}

	public void save(Dataset dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId) throws Exception {
		save(dsInput, sInsCmdId, sUpdCmdId, sDelCmdId, null, -1);
	}
	
	/**
	 * Save 서비스
	 * 주어진 Insert, Update, Delete Command ID에 등록되어 있는 Sql문을
	 * Dataset의 Row상태에 따라 수행한다.
	 * 
	 * (Dataset의 상태는 Dataset의 Rowcount만큼 반복수행된다.)
	 * 설명   : 삭제된 Row는 sDelCmdId, UPDATE 상태의 Row는 sUpdCmdId,
	 * INSERT 상태의 Row는 sInsCmdId의 Sql문으로 수행한다. 
	 * @param dsInput DatasetList
	 * @param sInsCmdId Insert Command ID
	 * @param sUpdCmdId Update Command ID
	 * @param sDelCmdId DeLete Command ID
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin increment 값
	 */
	public void save(DatasetList dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String sCmdSelID, int iBegin) throws Exception {
		save(getConnection(), dsInput, sInsCmdId, sUpdCmdId, sDelCmdId, sCmdSelID, iBegin);
	}
	
	/**
	 * Save 서비스
	 * 주어진 Insert, Update, Delete Command ID에 등록되어 있는 Sql문을
	 * Dataset의 Row상태에 따라 수행한다.
	 *
	 * 설명   : 삭제된 Row는 sDelCmdId, UPDATE 상태의 Row는 sUpdCmdId,
	 * INSERT 상태의 Row는 sInsCmdId의 Sql문으로 수행한다.
	 * Insert할 Row가 여러 개일 경우 두번째 Row부터 조회한 키 값이 iBegin만큼 증가된다. 
	 * @param conn Connection
	 * @param dsInput DatasetList
	 * @param sInsCmdId Insert Command ID
	 * @param sUpdCmdId Update Command ID
	 * @param sDelCmdId DeLete Command ID
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin increment 값
	 */
	public void save(Connection conn, DatasetList dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String sCmdSelID, int iBegin) throws Exception {

		DatasetSqlRequest request   = null;
		Dataset value       		= null;
		SqlExecutor executor		= null;
		
		Dataset dsVal = null;
		
		try {
			
			// Phases run in the order delete, update, insert, each as its own batch on this
			// connection. A null command id skips that phase.
			executor = new DatasetSqlExecutor(conn);
			
			//-- Delete
			if( !isNull(sDelCmdId)) {
				request = createDsSqlRequest(sDelCmdId, dsInput);
				
				// The command's input name picks the Dataset from the list. If it is absent, this
				// phase is skipped without error.
				value = dsInput.getDataset(request.getInputName());
				if (value != null) {
					// Indices here count deleted rows, from 0 to getDeleteRowCount()-1, not
					// getRowCount(). setDeleteRow(true) goes with each index.
					for(int i = 0; i < value.getDeleteRowCount(); i++) {
						request.setDeleteRow(true);
						request.setRowIndex(i);
						if (i == 0) executor.startBatch(request);
						else        executor.addBatch(request);
					}
					// Without deleted rows no batch was started, so executeBatch is not called.
					if(value.getDeleteRowCount() > 0) {
						executor.executeBatch();
						
					}
				}
			}
			
			//-- Update
			if( !isNull(sUpdCmdId)) {
				request = createDsSqlRequest(sUpdCmdId, dsInput);
				
				value = dsInput.getDataset(request.getInputName());
				if (value != null) {
					int rows = 0;
					for(int i = 0; i < value.getRowCount(); i++) {
						// The status is compared case-insensitively, and only UPDATE rows join
						// this batch.
						if (value.getRowStatus(i).toUpperCase().equals("UPDATE")) {
							request.setRowIndex(i);
							if (rows == 0) executor.startBatch(request);
							else           executor.addBatch(request);
							rows++;
						}
					}
					if (rows > 0) {
						executor.executeBatch();
					}
				}
			}
			
			//-- Insert
			if( !isNull(sInsCmdId)) {
				request = createDsSqlRequest(sInsCmdId, dsInput);
				
				value = dsInput.getDataset(request.getInputName());
				
				if (value != null) {
					int rows = 0;
					for(int i = 0; i < value.getRowCount(); i++) {
						// Only INSERT rows are batched here. Rows in any other status are skipped.
						if ((value.getRowStatus(i)).toUpperCase().equals("INSERT")) {
							
							request.setRowIndex(i);
							// The key query runs once, at the first INSERT row, and its result is
							// bound to this request. If it returns null, it is run again at the
							// next INSERT row.
							if (dsVal == null && !isNull(sCmdSelID)) {
								dsVal = query(executor, sCmdSelID, dsInput);
								if (dsVal != null) request.addParamObject(dsVal.getId(), dsVal);

							}
							if (dsVal != null && iBegin > 0) {
								// The first row keeps the queried key, and each later row raises
								// it by iBegin before being added. Example: the query gives 100
								// and iBegin is 1, so three INSERT rows see 100, 101, 102. With
								// iBegin 0 or less, every row sees the same value.
								if (rows > 0) {
									// The key query must return its key in the first column of the
									// first row, as an integer.
									dsVal.setColumn(0, 0, new Integer(dsVal.getColumnAsInteger(0,0).intValue() + iBegin));
								}
							}
							
							if (rows == 0) executor.startBatch(request);
							else           executor.addBatch(request);
							rows++;
						}
					}
					if (rows > 0) {
						executor.executeBatch();
					}
				}
			}
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Save 서비스
	 * 주어진 Insert, Update, Delete Command ID에 등록되어 있는 Sql문을
	 * Dataset의 Row상태에 따라 수행한다.
	 * 설명   : 삭제된 Row는 sDelCmdId, UPDATE 상태의 Row는 sUpdCmdId,
	 * INSERT 상태의 Row는 sInsCmdId의 Sql문으로 수행한다.
	 * @param dsInput Dataset
	 * @param sInsCmdId Insert Command ID
	 * @param sUpdCmdId Update Command ID
	 * @param sDelCmdId DeLete Command ID
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin increment 값
	 */
	public void save(Dataset dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String sCmdSelID, int iBegin) throws Exception {
		
		DatasetList dsList = new DatasetList();
		dsList.addDataset(dsInput.getId(), dsInput);
		
		save(dsList, sInsCmdId, sUpdCmdId, sDelCmdId, sCmdSelID, iBegin);
	}
	
	/**
	 * saveByFlag() 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다. 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다. Dataset의 row상태에 따라서
	 * 특정 Insert, Update, Delete query를 수행한다. (만일 Dataset에 특정 Column 값 이
	 * 'D'이면 PRODUCT_DELETE가 수행된다.)
	 * 
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다. 
	 * @param dsInput DatasetList 객체 Input Dataset List
	 * @param sCmdBaseId Command ID
	 * @param flagCol Flag Column 명
	 */
	public void saveByFlag(DatasetList dsInput, String sCmdBaseId, String flagCol) throws Exception {
		saveByFlag(dsInput, sCmdBaseId, flagCol, null, -1);
	}
	
	/**
	 * saveByFlag() 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다. 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다. Dataset의 row상태에 따라서
	 * 특정 Insert, Update, Delete query를 수행한다. (만일 Dataset에 특정 Column 값 이
	 * 'D'이면 PRODUCT_DELETE가 수행된다.)
	 * 
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다. 
	 * @param dsInput	Dataset의 상태에 대한 정보를 가지고 있는 Dataset
	 * @param sCmdBaseId Command ID
	 * @param flagCol 상태별 Column명
	 */
	public void saveByFlag(Dataset dsInput, String sCmdBaseId, String flagCol) throws Exception {
		saveByFlag(dsInput, sCmdBaseId, flagCol, null, -1);
	}
	
	/**
	 * saveByFlag() 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다. 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다. Dataset의 row상태에 따라서
	 * 특정 Insert, Update, Delete query를 수행한다. (만일 Dataset에 특정 Column 값 이
	 * 'D'이면 PRODUCT_DELETE가 수행된다.)
	 * 
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다. 
	 * @param dsInput DatasetList 객체
	 * @param sCmdBaseId Command ID
	 * @param flagCol 상태별 Column명
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin 증가값
	 */
	public void saveByFlag(DatasetList dsInput, String sCmdBaseId, String flagCol, String sCmdSelID, int iBegin) throws Exception {
		saveByFlag(getConnection(), dsInput, sCmdBaseId, flagCol, sCmdSelID, iBegin);
	}
	
	/**
	 * saveByFlag() 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다. 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다. Dataset의 row상태에 따라서
	 * 특정 Insert, Update, Delete query를 수행한다. (만일 Dataset에 특정 Column 값 이
	 * 'D'이면 PRODUCT_DELETE가 수행된다.)
	 * 
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다. 
	 * @param conn Connection객체
	 * @param dsInput DatasetList 객체
	 * @param sCmdBaseId Command ID
	 * @param flagCol 상태별 Column명
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin 증가값
	 */
	public void saveByFlag(Connection conn, DatasetList dsInput, String sCmdBaseId, String flagCol, String sCmdSelID, int iBegin) throws Exception {
		// Example: "PRODUCT" becomes PRODUCT_INSERT, PRODUCT_UPDATE and PRODUCT_DELETE, passed in
		// that argument order.
		saveByFlag(conn, dsInput, sCmdBaseId + "_INSERT", sCmdBaseId + "_UPDATE", sCmdBaseId + "_DELETE", flagCol, sCmdSelID, iBegin);
	}
	
	/**
	 * saveByFlag() 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다. 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다. Dataset의 row상태에 따라서
	 * 특정 Insert, Update, Delete query를 수행한다. (만일 Dataset에 특정 Column 값 이
	 * 'D'이면 PRODUCT_DELETE가 수행된다.)
	 * 
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다. 
	 * @param dsInput Dataset
	 * @param sCmdBaseId Command ID
	 * @param flagCol 상태별 Column명
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin 증가값
	 */
	public void saveByFlag(Dataset dsInput, String sCmdBaseId, String flagCol, String sCmdSelID, int iBegin) throws Exception {
		saveByFlag(getConnection(), dsInput, sCmdBaseId, flagCol, sCmdSelID, iBegin);
	}
	
	/**
	 * saveByFlag() 서비스
	 * 해당 Command 명으로 등록되어 있는 JDBC Executor를 이용하여 Dataset의 상태에
	 * 따라 특성화된 saveXXX()를 호출한다. 예를 들어 해당 Command Name이 PRODUCT 라고 한다면
	 * Product_INSERT, PRODUCT_UPDATE, PRODUCT_DELETE를 수행한다. Dataset의 row상태에 따라서
	 * 특정 Insert, Update, Delete query를 수행한다. (만일 Dataset에 특정 Column 값 이
	 * 'D'이면 PRODUCT_DELETE가 수행된다.)
	 * 
	 * 설명   : 비지니스 메소드를 호출하여 주어진 Dataset의 Row상태에 따라
	 * Command name에 INSERT, UPDATE, DELETE postfix를 두어
	 * 각각 명령의 Sql문을 수행한다. 
	 * @param conn Connection
	 * @param dsInput Dataset
	 * @param sCmdBaseId Command ID
	 * @param flagCol 상태별 Column명
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin 증가값
	 */
	public void saveByFlag(Connection conn, Dataset dsInput, String sCmdBaseId, String flagCol, String sCmdSelID, int iBegin) throws Exception {
		DatasetList dsList = new DatasetList();
		dsList.addDataset(dsInput.getId(), dsInput);
		
		// The Dataset is registered under its own id, so the commands' input names must equal it.
		saveByFlag(conn, dsList, sCmdBaseId, flagCol, sCmdSelID, iBegin);
	}
	
	/**
	 * saveByFlag() 서비스
	 * 주어진 Insert, Update, Delete Command ID에 등록되어 있는 Sql문을
	 * flagCol 값에 따라 수행한다.
	 * 
	 * 설명   : flagCol 값이 'D'이면 sDelCmdId, 'U'이면 sUpdCmdId,
	 * 'C'이거나 null이면 sInsCmdId의 Sql문을 수행한다. 
	 * @param dsInput DatasetList 객체 Input Dataset List
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 * @param flagCol flag Column
	 */
	public void saveByFlag(DatasetList dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String flagCol) throws Exception {
		saveByFlag(dsInput, sInsCmdId, sUpdCmdId, sDelCmdId, flagCol, null, -1);
	}
	
	/**
	 * saveByFlag() 서비스
	 * 주어진 Insert, Update, Delete Command ID에 등록되어 있는 Sql문을
	 * flagCol 값에 따라 수행한다.
	 * 
	 * 설명   : flagCol 값이 'D'이면 sDelCmdId, 'U'이면 sUpdCmdId,
	 * 'C'이거나 null이면 sInsCmdId의 Sql문을 수행한다. 
	 * @param dsInput DatasetList 객체 Input Dataset List
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 * @param flagCol flag Column
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin 증가값
	 */
	public void saveByFlag(DatasetList dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String flagCol, String sCmdSelID, int iBegin) throws Exception {
		saveByFlag(getConnection(), dsInput, sInsCmdId, sUpdCmdId, sDelCmdId, flagCol, sCmdSelID, iBegin);
	}
	
	/**
	 * saveByFlag() 서비스
	 * 주어진 Insert, Update, Delete Command ID에 등록되어 있는 Sql문을
	 * flagCol 값에 따라 수행한다.
	 * 
	 * 설명   : flagCol 값이 'D'이면 sDelCmdId, 'U'이면 sUpdCmdId,
	 * 'C'이거나 null이면 sInsCmdId의 Sql문을 수행한다. 
	 * @param dsInput DataSet 객체 Insert, Update, Delete에 사용될 Dataset
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 * @param flagCol flag Column
	 */
	public void saveByFlag(Dataset dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String flagCol) throws Exception {
		saveByFlag(dsInput, sInsCmdId, sUpdCmdId, sDelCmdId, flagCol, null, -1);
	}
	
	/**
	 * saveByFlag() 서비스
	 * 주어진 Insert, Update, Delete Command ID에 등록되어 있는 Sql문을
	 * flagCol 값에 따라 수행한다.
	 * 
	 * 설명   : flagCol 값이 'D'이면 sDelCmdId, 'U'이면 sUpdCmdId,
	 * 'C'이거나 null이면 sInsCmdId의 Sql문을 수행한다. 
	 * @param dsInput DataSet 객체 Insert, Update, Delete에 사용될 Dataset
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 * @param flagCol flag Column
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin 증가값
	 */
	public void saveByFlag(Dataset dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String flagCol, String sCmdSelID, int iBegin) throws Exception {
		DatasetList dsList = new DatasetList();
		dsList.addDataset(dsInput.getId(), dsInput);
		
		saveByFlag(dsList, sInsCmdId, sUpdCmdId, sDelCmdId, flagCol, sCmdSelID, iBegin);
	}
	
	/**
	 * saveByFlag() 서비스
	 * 주어진 Insert, Update, Delete Command ID에 등록되어 있는 Sql문을
	 * flagCol 값에 따라 수행한다.
	 * 
	 * 설명   : flagCol 값이 'D'이면 sDelCmdId, 'U'이면 sUpdCmdId,
	 * 'C'이거나 null이면 sInsCmdId의 Sql문을 수행한다.
	 * Insert할 Row가 여러 개일 경우 두번째 Row부터 조회한 키 값이 iBegin만큼 증가된다. 
	 * @param conn Connection객체
	 * @param dsInput DatasetList 객체
	 * @param sInsCmdId Insert CmdId
	 * @param sUpdCmdId Update CmdId
	 * @param sDelCmdId Delete CmdId
	 * @param flagCol flag Column
	 * @param sCmdSelID Select할 Query Id
	 * @param iBegin 증가값
	 */
	public void saveByFlag(Connection conn, DatasetList dsInput, String sInsCmdId, String sUpdCmdId, String sDelCmdId, String flagCol, String sCmdSelID, int iBegin) throws Exception {
		
		DatasetSqlRequest request   = null;
		Dataset value       		= null;
		SqlExecutor executor		= null;
		
		Dataset dsVal = null;
		
		if(conn == null){
			// Checked before the executor is built, so no phase starts on a null connection.
			throw new IllegalArgumentException("SaveServiceImpl#saveByFlag() : JDBC Connection is null.");
		}
		
		try {
			executor = new DatasetSqlExecutor(conn);

			//-- Delete
			if( !isNull(sDelCmdId)) {
				request = createDsSqlRequest(sDelCmdId, dsInput);
				value = dsInput.getDataset(request.getInputName());
				if (value != null) {
					// "D" and "U" are matched exactly, so lower-case flags select nothing.
					executeByFlag(executor, value, request, flagCol, "D");
				}
			}
			//-- Update
			if( !isNull(sUpdCmdId)) {
				request = createDsSqlRequest(sUpdCmdId, dsInput);
				value = dsInput.getDataset(request.getInputName());
				if (value != null) {
					executeByFlag(executor, value, request, flagCol, "U");
				}
			}
			//-- Insert
			if( !isNull(sInsCmdId)) {
				request = createDsSqlRequest(sInsCmdId, dsInput);
				value = dsInput.getDataset(request.getInputName());
				if (value != null) {
					int rows = 0;
					for(int i = 0; i < value.getRowCount(); i++) {
						// A null flag or exactly "C" means insert. A value other than D, U or C is
						// saved by no phase.
						if (value.getColumnAsString(i, flagCol) == null || value.getColumnAsString(i, flagCol).equals("C")) {
							request.setRowIndex(i);
							// This uses the same key handling as the status-based save: one query
							// at the first insert row, retried while it returns null.
							if (dsVal == null && !isNull(sCmdSelID)) {
								dsVal = query(executor, sCmdSelID, dsInput);
								if (dsVal != null) request.addParamObject(dsVal.getId(), dsVal);
							}
							if (dsVal != null && iBegin > 0) {
								// From the second insert row on, the key rises by iBegin. Example:
								// key 7 and iBegin 2 give 7, 9, 11.
								if (rows > 0) {
									dsVal.setColumn(0, 0, new Integer(dsVal.getColumnAsInteger(0,0).intValue() + iBegin));
								}
							}

							if (rows == 0) executor.startBatch(request);
							else           executor.addBatch(request);
							rows++;
						}
					}
					// When no row is flagged for insert, no batch is executed.
					if (rows > 0)  executor.executeBatch();
				}
			}
		} catch(Exception e) {
			throw e;
		}
	}
}
