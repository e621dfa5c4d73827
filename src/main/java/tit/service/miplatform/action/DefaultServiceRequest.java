/*
 * Holds one command row as a request. The constructor reads SQL ids, type, paging, key and flag
 * settings from row idx of the command dataset. The caller then attaches the shared input dataset
 * list, converted variables, encoding, CSV stream and session info through setters before passing
 * the request to a business service. Services read it through the ServiceRequest getters, and
 * toString prints the main settings for error reports.
 */
package tit.service.miplatform.action;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import tit.biz.session.UserInfo;
import tit.service.miplatform.DecodeUtility;
import tit.service.resource.TransactionResource;
import tit.util.DatasetUtility;

public class DefaultServiceRequest implements ServiceRequest {

	/**
	 * Column names read from each command row.
	 */
	public static final String SQL_ID = "SQL_ID";
	public static final String INSERT_SQL_ID = "INSERT_SQL_ID";
	public static final String UPDATE_SQL_ID = "UPDATE_SQL_ID";
	public static final String DELETE_SQL_ID = "DELETE_SQL_ID";
	public static final String CALLBACK_SQL_ID = "CALLBACK_SQL_ID";
	public static final String KEY_SQL_ID = "KEY_SQL_ID";
	public static final String TYPE = "TYPE";
	public static final String KEY_INCREMENT = "KEY_INCREMENT";
	public static final String SAVE_FLAG_COLUMN = "SAVE_FLAG_COLUMN";
	public static final String USE_INPUT = "USE_INPUT";
	public static final String USE_ORDER = "USE_ORDER";
	public static final String CHARSET = "CHARSET";
	public static final String KEY_ZERO_LEN = "KEY_ZERO_LEN";
	
	public static final String PAGE_NO = "PAGE_NO";
	public static final String PAGE_SIZE ="PAGE_SIZE";
	public static final String READ_ALL_DATA ="READ_ALL";
	
	public static final String EXEC_TYPE ="EXEC_TYPE";
	
	/**
	 * Input dataset list stored by addDatasetList; getRequestDataset needs it to be set first.
	 */
	protected DatasetList reqList;
	/**
	 * Value of KEY_INCREMENT, with 0 as the fallback.
	 */
	protected int mKeyIncrementValue = 0;
	
	protected String sqlId;
	protected String insertSqlId;
	protected String updateSqlId;	
	protected String deleteSqlId;
	protected String callbackSqlId;
	protected String keySqlId;
	
	protected String mType;
	
	/**
	 * Read from SAVE_FLAG_COLUMN without a fallback, so it can be null; toString prints null as
	 * empty.
	 */
	protected String mFlagName;
	
	/**
	 * CSV destination; createServiceRequest sets it only for CSV and CSV_ZIP request types.
	 */
	protected OutputStream mOutput;
	
	protected Map mVariableList = null;
	
	protected String mUseInput;
	
	protected UserInfo mSessionInfo = null;
	
	protected String mUseOrder = null;
	
	/**
	 * Stays null until setEncoding accepts a charset name.
	 */
	protected String mCharset = null;
	
	protected int mKeyZeroLen = 0;
	
	protected int pageNo=0;
	protected int pageSize=0;
	
	protected boolean isReadAll = false;

	/**
	 * Starts as BATCH ("B") and is replaced by the row's EXEC_TYPE.
	 */
	protected String mExecType = ServiceRequest.BATCH;	
	/**
	 * Second character of a two-character EXEC_TYPE; empty for any other length.
	 */
	protected String mErrorType = "";
	/**
	 * Command row this request was built from, returned by getRowIndex.
	 */
	protected int mCurrIndex = 0;
	
	protected TransactionResource mResource;
	
	public DefaultServiceRequest(Dataset cmdDs, int idx){
		// SQL id columns pass through DecodeUtility before they are stored. The other settings are
		// read with DatasetUtility using fallbacks: "" for TYPE, "Y" for USE_ORDER and 0 for the
		// numbers.
		sqlId = DecodeUtility.getSqlmapDecode(cmdDs.getColumnAsString(idx, SQL_ID));
		insertSqlId = DecodeUtility.getSqlmapDecode(cmdDs.getColumnAsString(idx, INSERT_SQL_ID));
		updateSqlId = DecodeUtility.getSqlmapDecode(cmdDs.getColumnAsString(idx, UPDATE_SQL_ID));
		deleteSqlId = DecodeUtility.getSqlmapDecode(cmdDs.getColumnAsString(idx, DELETE_SQL_ID));
		callbackSqlId = DecodeUtility.getSqlmapDecode(cmdDs.getColumnAsString(idx, CALLBACK_SQL_ID));
		keySqlId = DecodeUtility.getSqlmapDecode(cmdDs.getColumnAsString(idx, KEY_SQL_ID));
		mType = DatasetUtility.getString(cmdDs, idx, TYPE, "");
		
		mKeyIncrementValue = DatasetUtility.getInt(cmdDs, idx, KEY_INCREMENT, 0);
		
		mFlagName = cmdDs.getColumnAsString(idx, SAVE_FLAG_COLUMN);
		mUseInput = DatasetUtility.getString(cmdDs, idx, USE_INPUT, "");
		mUseOrder = DatasetUtility.getString(cmdDs, idx, USE_ORDER, "Y");
		mKeyZeroLen = DatasetUtility.getInt(cmdDs, idx, KEY_ZERO_LEN, 0);
		pageNo = DatasetUtility.getInt(cmdDs, idx, PAGE_NO, 0);
		pageSize = DatasetUtility.getInt(cmdDs, idx, PAGE_SIZE, 0);

		mExecType = DatasetUtility.getString(cmdDs, idx, EXEC_TYPE, ServiceRequest.BATCH);
		// A two-character EXEC_TYPE also carries an error type: "BE" gives error type "E", while
		// the exec type stays "BE".
		if( mExecType.length()==2 ){
			mErrorType = mExecType.charAt(1)+"";
		}
		// Any READ_ALL value other than "N" turns read-all on; the fallback "N" keeps it off.
		isReadAll = !DatasetUtility.getString(cmdDs, idx, READ_ALL_DATA, "N").equals("N");

		mCurrIndex = idx;
	}
	
	public int getKeyIncrementValue() {	
		return mKeyIncrementValue;
	}

	public String getKeySqlId() {
		return keySqlId;
	}	

	public DatasetList getRequestDatasetList() {
		return reqList;
	}
	
	/**
	 * Looks the dataset up in the list stored by addDatasetList, so that call must come first.
	 */
	public Dataset getRequestDataset(String dsName){
		return reqList.getDataset(dsName);
	}
	
	public String getSqlId() {
		return sqlId;
	}
	
	public void addDatasetList(DatasetList datasetList){
		this.reqList = datasetList;
	}	

	public void setKeySqlId(String keySqlId) {
		this.keySqlId = keySqlId;
	}
	
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	
	public void setTransaction(TransactionResource transaction) {
		mResource = transaction;
	}
	
	public void setSessionInfo(UserInfo info) {
		mSessionInfo = info;
	}

	public TransactionResource getTransaction() {
		return mResource;
	}
	
	public UserInfo getSessionInfo() {
		return mSessionInfo;
	}

	public String getCallbackSqlId() {
		return callbackSqlId;
	}

	public String getDeleteSqlId() {
		return deleteSqlId;
	}

	public String getInsertSqlId() {
		return insertSqlId;
	}
	
	public String getType() {
		return mType;
	}
	
	public String getUpdateSqlId() {
		return updateSqlId;
	}
		
	public String getSaveFlagColumn(){
		return mFlagName;
	}
	
	public OutputStream getCSVOutStream(){
		return mOutput;
	}
	
	public void setCSVOutStream(OutputStream outStrm){
		mOutput = outStrm;
	}
	
	public Map getVariableList(){
		return mVariableList;
	}
	
	public void setVariableList(Map varList){
		mVariableList = varList;
	}
	
	public String getUseInput(){
		return mUseInput;
	}
	
	public String getEncoding(){
		return mCharset;
	}
	
	public String getUseOrder(){
		return mUseOrder;
	}

	public int getKeyZeroLen(){
		return mKeyZeroLen;
	}
	
	public void setKeyZeroLen(int value){
		mKeyZeroLen = value;
	}	
	
	/**
	 * Null ids print as empty strings; CALLBACK_SQL_ID, paging and exec type are not included.
	 */
	public String toString(){
		StringBuffer msg = new StringBuffer();
		msg.append("SQL_ID:")
			.append(getSqlId() == null ? "" : getSqlId())
			.append("\nINSERT_SQL_ID:")
			.append(getInsertSqlId() == null ? "" : getInsertSqlId())
			.append("\nUPDATE_SQL_ID:")
			.append(getUpdateSqlId() == null ? "" : getUpdateSqlId())
			.append("\nDELETE_SQL_ID:")
			.append(getDeleteSqlId() == null ? "" : getDeleteSqlId())

			.append("\nKEY_SQL_ID:")
			.append(getKeySqlId() == null ? "" : getKeySqlId())

			.append("\nKEY_INCREMENT:")
			.append(getKeyIncrementValue())
			.append("\nSAVE_FLAG_COLUMN:")
			.append(getSaveFlagColumn() == null ? "" : getSaveFlagColumn())
			.append("\nTYPE:")
			.append(getType());
				
		return msg.toString();
	}
	
	public int getPageNo() {
		return pageNo;
	}
	
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}	
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public String getExecType() {
		return mExecType;
	}	
	
	public boolean isReadAllData() {
		return isReadAll;
	}

	/**
	 * Null or empty names are ignored. A name is probed with getBytes and dropped if the JVM
	 * cannot encode with it, keeping the earlier value; "UTF-8", for example, is stored.
	 */
	public void setEncoding(String encoding) {
		if(encoding == null || encoding.equals(""))
			return;
		
		try {
			new String("").getBytes(encoding);
			this.mCharset = encoding;
		} catch (UnsupportedEncodingException e) {
		}
	}	
	
	public String getErrorType() {	
		return mErrorType;
	}

	public int getRowIndex() {
		return mCurrIndex;
	}
}
