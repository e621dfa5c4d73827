package tit.service.xplatform.action;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;

import java.io.OutputStream;
import java.util.Map;

import tit.biz.session.UserInfo;
import tit.service.resource.TransactionResource;

/**
 * The Interface ServiceRequest.
 */
public interface ServiceRequest {
	
	/** Save. */
	public final static String SAVE = "S";
	
	/** Save SP. */
	public final static String SAVE_SP = "SP";
	
	/** Master Detail. */
	public final static String MASTER_DETAIL = "MD";
	
	/** Multi Row. */
	public final static String MULTI_ROW = "M";
	
	/** Multi Row not batch . */
	public final static String MULTI_ROW_NOT_BATCH = "M2";
	
	/** Out CSV. */
	public final static String OUT_CSV = "CSV";
	
	/** Out CSV Zip. */
	public final static String OUT_CSV_ZIP = "CSV_ZIP";
	
	/** Execute After Select mode. */
	public final static String AFTER_SELECT = "AS";
	
	/** Transaction Batch Mode. */
	public final static String BATCH = "B";		
	
	/**
	 * Gets the request datasetlist.
	 *
	 * @return the request datasetlist
	 */
	public DataSetList getRequestDatasetList();
	
	/**
	 * Gets the request dataset.
	 *
	 * @param pDsName the ds name
	 * @return the request dataset
	 */
	public DataSet getRequestDataset(String pDsName);
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public String getType();
	
	/**
	 * Gets the key sql id.
	 *
	 * @return the key sql id
	 */
	public String getKeySqlId();
	
	/**
	 * Gets the key increment value.
	 *
	 * @return the key increment value
	 */
	public int getKeyIncrementValue();
	
	/**
	 * Gets the sql id.
	 *
	 * @return the sql id
	 */
	public String getSqlId();
	
	/**
	 * Gets the insert sql id.
	 *
	 * @return the insert sql id
	 */
	public String getInsertSqlId();
	
	/**
	 * Gets the update sql id.
	 *
	 * @return the update sql id
	 */
	public String getUpdateSqlId();
	
	/**
	 * Gets the delete sql id.
	 *
	 * @return the delete sql id
	 */
	public String getDeleteSqlId();
	
	/**
	 * Gets the callback sql id.
	 *
	 * @return the callback sql id
	 */
	public String getCallbackSqlId();	
	
	/**
	 * Gets the transaction.
	 *
	 * @return the transaction
	 */
	public TransactionResource getTransaction();
	
	/**
	 * Sets the transaction.
	 *
	 * @param pResource the new transaction
	 */
	public void setTransaction(TransactionResource pResource);
	
	/**
	 * Gets the session info.
	 *
	 * @return the session info
	 */
	public UserInfo getSessionInfo();
	
	/**
	 * Gets the save flag column.
	 *
	 * @return the save flag column
	 */
	public String getSaveFlagColumn();
	
	/**
	 * Gets the CSV out stream.
	 *
	 * @return the CSV out stream
	 */
	public OutputStream getCSVOutStream();
	
	/**
	 * Gets the variable list.
	 *
	 * @return the variable list
	 */
	public Map getVariableList();
	
	/**
	 * Gets the use input.
	 *
	 * @return the use input
	 */
	public String getUseInput();
	
	/**
	 * Gets the use order.
	 *
	 * @return the use order
	 */
	public String getUseOrder();
	
	/**
	 * Gets the encoding.
	 *
	 * @return the encoding
	 */
	public String getEncoding();
	
	/**
	 * Gets the key zero len.
	 * 
	 * @return key zero len
	 */
	public int getKeyZeroLen();
	
	/**
	 * Gets the page no.
	 *
	 * @return the page no
	 */
	public int getPageNo();
	
	/**
	 * Gets the page size.
	 *
	 * @return the page size
	 */
	public int getPageSize();
	
	/**
	 * Gets the exec type.
	 *
	 * @return the exec type
	 */
	public String getExecType();
	
	/**
	 * Checks if is read all data.
	 *
	 * @return true, if is read all data
	 */
	public boolean isReadAllData();
	
	/**
	 * Gets the error type.
	 *
	 * @return the error type
	 */
	public String getErrorType();
	
	/**
	 * Gets the row index.
	 *
	 * @return the row index
	 */
	public int getRowIndex();
}
