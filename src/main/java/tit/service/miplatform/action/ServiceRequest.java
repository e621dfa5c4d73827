/*
 * Defines what a business service can read from one command row: SQL ids, type, paging, output
 * stream, variables, session and transaction. It also holds the type and exec-type codes that are
 * compared against the request. DefaultServiceRequest implements it, and the transaction is the
 * only value a service can set back.
 */
package tit.service.miplatform.action;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.io.OutputStream;
import java.util.Map;

import tit.biz.session.UserInfo;
import tit.service.resource.TransactionResource;

public interface ServiceRequest {
	/**
	 * Request type codes held in the TYPE column. The actions shown handle AS, CSV and CSV_ZIP
	 * themselves and pass the other codes on to the business service.
	 */
	public static final String SAVE = "S";
	public static final String SAVE_SP = "SP";
	public static final String MASTER_DETAIL = "MD";
	public static final String MULTI_ROW = "M";
	public static final String MULTI_ROW_NOT_BATCH = "M2";
	public static final String OUT_CSV = "CSV";
	public static final String OUT_CSV_ZIP = "CSV_ZIP";
	public static final String AFTER_SELECT = "AS";
	/**
	 * Exec type used when a row gives no EXEC_TYPE.
	 */
	public static final String BATCH = "B";
		
	public DatasetList getRequestDatasetList();
	public Dataset getRequestDataset(String dsName);
	public String getType();
	public String getKeySqlId();
	public int getKeyIncrementValue();
	
	public String getSqlId();
	public String getInsertSqlId();
	public String getUpdateSqlId();
	public String getDeleteSqlId();
	public String getCallbackSqlId();
	
	public TransactionResource getTransaction();
	public void setTransaction(TransactionResource transaction);
	
	public UserInfo getSessionInfo();
	public String getSaveFlagColumn();
	
	public OutputStream getCSVOutStream();
	
	public Map getVariableList();
	
	public String getUseInput();
	public String getUseOrder();
	
	public String getEncoding();
	
	public int getKeyZeroLen();
	
	public int getPageNo();
	public int getPageSize();
	
	public String getExecType();
	public boolean isReadAllData();
	public String getErrorType();
	public int getRowIndex();
}
