/*
 * Declares operations that run one SQL id with parameters taken from a DatasetList and a common
 * Map, each returning a Dataset. The executeByFlag forms also take a column name and an okValue,
 * and three overloads add a master Dataset name and a throwCount.
 */
package tit.service.util.miplatform;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.util.Map;

public interface NotBatchMultiExecuteService {
	
	public Dataset execute(String sqlId, DatasetList dsListParam, Map mapCommon) throws Exception;
	
	public Dataset executeByFlag(String sqlId, DatasetList dsListParam, Map mapCommon, String colName, String okValue) throws Exception;
	
	public Dataset executeByStatus(String sqlId, DatasetList dsListParam, Map mapCommon) throws Exception;
	
	public Dataset execute(String sqlId, DatasetList dsListParam, Map mapCommon, String masterDataSetName,int throwCount) throws Exception;
	
	public Dataset executeByFlag(String sqlId, DatasetList dsListParam, Map mapCommon,
			String masterDataSetName,String colName,String okValue,int throwCount) throws Exception;
	
	public Dataset executeByStatus(String sqlId, DatasetList dsListParam, Map mapCommon, String masterDataSetName, int throwCount) throws Exception;
}
