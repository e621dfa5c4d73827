package tit.service.xplatform.action;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import tit.biz.session.UserInfo;
import tit.service.resource.TransactionResource;
import tit.service.xplatform.DatasetUtility;

/**
 * The Class DefaultServiceRequest.
 */
public class DefaultServiceRequest implements ServiceRequest {
	public final static String SQL_ID = "SQL_ID"; 
	public final static String INSERT_SQL_ID = "INSERT_SQL_ID";
	public final static String UPDATE_SQL_ID = "UPDATE_SQL_ID";
	public final static String DELETE_SQL_ID = "DELETE_SQL_ID";
	public final static String CALLBACK_SQL_ID = "CALLBACK_SQL_ID";
	public final static String KEY_SQL_ID = "KEY_SQL_ID";
	public final static String TYPE = "TYPE";
	public final static String KEY_INCREMENT = "KEY_INCREMENT";
	public final static String SAVE_FLAG_COLUMN = "SAVE_FLAG_COLUMN"; 
	public final static String USE_INPUT = "USE_INPUT";
	public final static String USE_ORDER = "USE_ORDER";
	public final static String CHARSET = "CHARSET";
	public final static String KEY_ZERO_LEN = "KEY_ZERO_LEN";
	public final static String PAGE_NO = "PAGE_NO";
	public final static String PAGE_SIZE = "PAGE_SIZE";
	public final static String READ_ALL_DATA = "READ_ALL";
	public final static String EXEC_TYPE = "EXEC_TYPE";
	
	/** The req list. */
	protected DataSetList reqList; 
	
	/**  Key Increment Value. */
	protected int mKeyIncrementValue = 0;
	
	/**  Request SQL ID. */
	protected String sqlId;
	
	/**  SQL ID for Insert. */
	protected String insertSqlId;
	
	/**  SQL ID for Update. */
	protected String updateSqlId ;
	
	/**  SQL ID for Delete. */
	protected String deleteSqlId;
	
	/**  SQL ID for Callback. */
	protected String callbackSqlId;
	
	/**  SQL ID for Key Value. */
	protected String keySqlId;
	
	/**  Type of Request(Save, Master-Datail, Multi-Row, Export Csv, Query. */
	protected String mType;
	
	/**  Flag name is flag column name. */
	protected String mFlagName;
	
	/**  Export Csv Stream. */
	protected OutputStream mOutput; 
	
	/** The m variable list. */
	protected Map mVariableList = null;
	
	/**  Type of use a input datasets. */
	protected String mUseInput;
	
	/**  User Information. */
	protected UserInfo mSessionInfo = null;
	
	/**  use order. */
	protected String mUseOrder = null;
	
	/**  Charset name. */
	protected String mCharset = null;
	
	/** The m key zero len. */
	protected int mKeyZeroLen = 0;
	
	/**  Page index. */
	protected int pageNo = 0;
	
	/**  Page size. */
	protected int pageSize = 0;
	
	/**  read all data. */
	protected boolean isReadAll = false;
	
	/**  Exection Type. */
	protected String mExecType = "B";
	
	/**  Exection Error Ignore policy. */
	protected String mErrorType = "";
	
	/**  The m curr index. */
	protected int mCurrIndex = 0;
	
	/**  Resource of Transaction. */
	protected TransactionResource mResource;

	/**
	 * Instantiates a new default service request.
	 *
	 * @param pCmdDs the cmd ds
	 * @param pRowIdx the row idx
	 */
	public DefaultServiceRequest(DataSet pCmdDs, int pRowIdx) {
		sqlId = pCmdDs.getString(pRowIdx, SQL_ID);
		insertSqlId = pCmdDs.getString(pRowIdx, INSERT_SQL_ID);
		updateSqlId = pCmdDs.getString(pRowIdx, UPDATE_SQL_ID);
		deleteSqlId = pCmdDs.getString(pRowIdx, DELETE_SQL_ID);
		callbackSqlId = pCmdDs.getString(pRowIdx, CALLBACK_SQL_ID);
		keySqlId = pCmdDs.getString(pRowIdx, KEY_SQL_ID);
		mType = DatasetUtility.getString(pCmdDs, pRowIdx, TYPE, "");
		mKeyIncrementValue = DatasetUtility.getInt(pCmdDs, pRowIdx, KEY_INCREMENT, 0);
		mFlagName = pCmdDs.getString(pRowIdx, SAVE_FLAG_COLUMN);
		mUseInput = DatasetUtility.getString(pCmdDs, pRowIdx, USE_INPUT, "");
		mUseOrder = DatasetUtility.getString(pCmdDs, pRowIdx, USE_ORDER, "Y");
		mKeyZeroLen = DatasetUtility.getInt(pCmdDs, pRowIdx, KEY_ZERO_LEN, 0);
		pageNo = DatasetUtility.getInt(pCmdDs, pRowIdx, PAGE_NO, 0);
		pageSize = DatasetUtility.getInt(pCmdDs, pRowIdx, PAGE_SIZE, 0);
		mExecType = DatasetUtility.getString(pCmdDs, pRowIdx, EXEC_TYPE, ServiceRequest.BATCH);
		
		if (mExecType.length() == 2) {
			mErrorType = "" + mExecType.charAt(1);
		}
		
		isReadAll = !(DatasetUtility.getString(pCmdDs, pRowIdx, READ_ALL_DATA, "N").equals("N")); 
		
		mCurrIndex = pRowIdx;
	}
	
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getKeyIncrementValue()
	 */
	public int getKeyIncrementValue() {
		return mKeyIncrementValue;
	}
	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getKeySqlId()
	 */
	public String getKeySqlId() {
		return keySqlId;
	}
	
	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getRequestDatasetList()
	 */
	public DataSetList getRequestDatasetList() {
		return reqList;
	}
	
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getRequestDataset(java.lang.String)
	 */
	public DataSet getRequestDataset(String pDsName) {
		return reqList.get(pDsName);
	}
	
	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getSqlId()
	 */
	public String getSqlId() {
		return sqlId;
	}
	
	public void addDatasetList(DataSetList pDsList) {
		reqList = pDsList;
	}

	public void setKeySqlId(String pKeySqlId) {
		this.keySqlId = pKeySqlId;
	}
	
	public void setSqlId(String pSqlId) {
		this.sqlId = pSqlId;
	}
	
	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#setTransaction(tit.service.resource.TransactionResource)
	 */
	public void setTransaction(TransactionResource pResource) {
		mResource = pResource;
	}
	

	public void setSessionInfo(UserInfo pSession) {
		this.mSessionInfo = pSession;
	}
	

	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getTransaction()
	 */
	public TransactionResource getTransaction() {
		return mResource;
	}
	

	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getSessionInfo()
	 */
	public UserInfo getSessionInfo() {
		return mSessionInfo;
	}
	

	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getCallbackSqlId()
	 */
	public String getCallbackSqlId() {
		return callbackSqlId;
	}

	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getDeleteSqlId()
	 */
	public String getDeleteSqlId() {
		return deleteSqlId;
	}

	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getInsertSqlId()
	 */
	public String getInsertSqlId() {
		return insertSqlId;
	}

	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getType()
	 */
	public String getType() {
		return mType;
	}

	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getUpdateSqlId()
	 */
	public String getUpdateSqlId() {
		return updateSqlId;
	}
	
	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getSaveFlagColumn()
	 */
	public String getSaveFlagColumn() {
		return mFlagName;
	}

	/**  (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getCSVOutStream()
	 */
	public OutputStream getCSVOutStream() {
		return this.mOutput;
	}
	
	public void setCSVOutStream(OutputStream pStream) {
		mOutput = pStream;
	}

	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getVariableList()
	 */
	public Map getVariableList() {
		return mVariableList;
	}
	
	public void setVariableList(Map pVarList) {
		mVariableList = pVarList;
	}
	
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getUseInput()
	 */
	public String getUseInput() {
		return mUseInput;
	}
	
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getEncoding()
	 */
	public String getEncoding () {
		return mCharset;
	}
	
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getUseOrder()
	 */
	public String getUseOrder () {
		return mUseOrder;
	}
	
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getKeyZeroLen()
	 */
	public int getKeyZeroLen() {
		return this.mKeyZeroLen;
	}
	
	public void setKeyZeroLen(int pLen) {
		mKeyZeroLen = pLen;
	}
	
	@Override
	public String toString() {
		StringBuffer rt = new StringBuffer();
		rt.append("SQL_ID:").append(getSqlId() == null ? "" : getSqlId()).append("\n")
		  .append("INSERT_SQL_ID:").append(getInsertSqlId() == null ? "" : getInsertSqlId()).append("\n")
		  .append("UPDATE_SQL_ID:").append(getUpdateSqlId() == null ? "" : getUpdateSqlId()).append("\n")
		  .append("DELETE_SQL_ID:").append(getDeleteSqlId() == null ? "" : getDeleteSqlId()).append("\n")
		  .append("KEY_SQL_ID:").append(getKeySqlId() == null ? "" : getKeySqlId()).append("\n")
		  .append("KEY_INCREMENT:").append(getKeyIncrementValue()).append("\n")
		  .append("SAVE_FLAG_COLUMN:").append(getSaveFlagColumn() == null ? "" : getSaveFlagColumn()).append("\n")
		  .append("TYPE:").append(getType());
		
		return rt.toString();
	}
	
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getPageNo()
	 */
	public int getPageNo() {
		return pageNo;
	}
	
	public void setPageNo(int pPageNo) {
		pageNo = pPageNo;
	}
	
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getPageSize()
	 */
	public int getPageSize() {
		return pageSize;
	}
	
	public void setPageSize(int pPageSize) {
		pageSize = pPageSize;
	}
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getExecType()
	 */
	public String getExecType() {
		return mExecType;
	}
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#isReadAllData()
	 */
	public boolean isReadAllData() {
		return isReadAll;
	}
	/**
	 * Sets the charset only if it is supported.
	 *
	 * @param pCharset the charset name
	 */
	public void setEncoding(String pCharset) {
		if (pCharset == null || pCharset.equals("")) return;
		
		try {
			String tmp = new String("");
			tmp.getBytes(pCharset);
			mCharset = pCharset;
		} catch(UnsupportedEncodingException uee) {			
		}
	}
	
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getErrorType()
	 */
	public String getErrorType() {
		return mErrorType;
	}
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.ServiceRequest#getRowIndex()
	 */
	public int getRowIndex() {
		return mCurrIndex;
	}
}
