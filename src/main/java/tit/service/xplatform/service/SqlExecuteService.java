package tit.service.xplatform.service;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;

/**
 * Runs SQL driven by an input dataset and returns the resulting datasets as a list.
 */
public interface SqlExecuteService {

	/** 
	 * Dataset 으로  sql을 수행한다. 
	 * @param inputDs
	 * @param batch
	 * @param singleCall
	 * @return
	 * @throws Exception
	 */
	public DataSetList execute( DataSet inputDs, boolean batch ,boolean singleCall) throws Exception;
	
	/** 
	 * Dataset 으로  sql을 수행한다. 
	 * @param inputDs
	 * @param batch
	 * @param singleCall
	 * @return
	 * @throws Exception
	 */
	public DataSetList  execute( DataSet inputDs, boolean batch ,  boolean singleCall,String sqlId) throws Exception;
}
