package tit.service.util.miplatform;

import com.tobesoft.platform.data.ColumnInfo;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.util.Iterator;
import java.util.Map;

import tit.biz.AbstractBusinessService;
import tit.service.sqlmap.SqlExecutor;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.dataset.DatasetSqlExecutor;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.util.DatasetUtility;
import tit.util.TitUtility;

/**
 * Only query and the seven-argument executeByFlag do any work here. The latter runs the command
 * row by row, and no batch is ever started.
 */
public class NotBatchMultiExecuteServiceImpl extends AbstractBusinessService implements NotBatchMultiExecuteService{
	
	/**
	 * method : execute
	 * 설명   : 구현되어 있지 않으며 항상 null을 돌려준다.
	 *         
	 * @param idSqlMapRecord Command Id
	 * @param dsList DataSet List
	 * @param except 조건 Map
	 */
	public Dataset execute(String idSqlMapRecord, DatasetList dsList, Map except) throws Exception {
		return null;
	}
	
	/**
	 * method : execute
	 * 설명   : 구현되어 있지 않으며 항상 null을 돌려준다.
	 *         
	 * @param idSqlMapRecord Command Id
	 * @param dsList DataSet List
	 * @param except 조건 Map
	 * @param incColId 번호 증가 Column
	 * @param incValue increment 값
	 */
	public Dataset execute(String idSqlMapRecord, DatasetList dsList, Map except, String incColId, int incValue) throws Exception {
		return null; 
	}

	/**
	 * method : executeByFlag
	 * 설명   : 구현되어 있지 않으며 항상 null을 돌려준다.
	 *         
	 * @param idSqlMapRecord Command Id
	 * @param dsList DataSet List
	 * @param except 조건 Map
	 * @param flagColId Flag Column Id
	 * @param flag Condition Flag
	 */
	public Dataset executeByFlag(String idSqlMapRecord, DatasetList dsList, Map except, String flagColId, String flag) throws Exception {
		return null;
	}
	
	/**
	 * method : executeByFlag
	 * 설명   : Flag Column 값이 flag와 같은 Row마다 selCmdId로 조회한 키 값을
	 *         incValue만큼 증가시켜 idSqlMapRecord를 실행하고, 키를 "ds_key" Dataset에 담아 돌려준다.
	 *         
	 * @param idSqlMapRecord Command Id
	 * @param dsList DataSet List
	 * @param except 조건 Map
	 * @param flagColId Flag Column Id
	 * @param flag Condition Flag
	 * @param selCmdId 번호증가시 실행할 Query 명
	 * @param incValue increment 값
	 */
	public Dataset executeByFlag(String idSqlMapRecord, DatasetList dsList, Map except, String flagColId, String flag,
		String selCmdId, int incValue) throws Exception {
		
		// query() reads the key query's result as a Dataset.
		SqlExecutor executor = new DatasetSqlExecutor(getConnection());
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(idSqlMapRecord);
		Dataset dataset = dsList.getDataset(request.getInputName());
		request.addParamObject(request.getInputName(), dataset);
		Dataset dsKey = null;
		Dataset vo = null;
		int count = 0;
		if (incValue <= 0) incValue = 1;
		// Only rows whose flag column equals flag are handled. A missing value reads as "", so an
		// empty flag matches those rows.
		for(int i = 0; i < dataset.getRowCount(); i++) {
			if (DatasetUtility.getString(dataset, i, flagColId, "").equals(flag)) {
				request.setRowIndex(i);
				// The key query runs at the first matching row only. If it returns null, it is run
				// again at each later matching row until it returns a Dataset.
				if (vo == null && TitUtility.isNotNull(selCmdId)) {
					vo = query(executor, selCmdId, dsList, except);
					if (vo != null) {
						request.addParamObject(vo.getId(), vo);
						dsKey = new Dataset("ds_key");
						ColumnInfo colInfo = vo.getColumnInfo(0);
						dsKey.addColumn(colInfo.getColumnID(), colInfo.getColumnType(), colInfo.getColumnSize());
						// ds_key copies the definition of the query result's first column. Its
						// first row holds the queried value unchanged.
						dsKey.setColumn(dsKey.appendRow(), 0, vo.getColumn(0, 0));
					}

				}
				// The first keyed row keeps the queried key; every later one appends the key raised
				// by incValue (at least 1). Example: the query gives 10, incValue is 1 and two rows
				// match, so the rows get 10 and 11, and so does ds_key.
				if (vo != null && incValue > 0 && count++ > 0) {
					vo.setColumn(0, 0, new Integer(vo.getColumnAsInteger(0, 0).intValue() + incValue));
					dsKey.setColumn(dsKey.appendRow(), 0, vo.getColumn(0, 0));
				}
				// Each matching row runs the command on its own, under the key just appended.
				executor.execute(request);
			}
		}
		// This is null when no row matched, when selCmdId is null, or when the key query returned
		// no Dataset.
		return dsKey;
	}

	/**
	 * method : executeByStatus
	 * 설명   : 구현되어 있지 않으며 항상 null을 돌려준다.
	 *         
	 * @param idSqlMapRecord Command Id
	 * @param dsList DataSet List
	 * @param except 조건 Map
	 */
	public Dataset executeByStatus(String idSqlMapRecord, DatasetList dsList, Map except) throws Exception {
		return null;
	}
	
	
	/**
	 * method : executeByStatus
	 * 설명   : 구현되어 있지 않으며 항상 null을 돌려준다.
	 *         
	 * @param idSqlMapRecord Command Id
	 * @param dsList DataSet List
	 * @param except 조건 Map
	 * @param selCmdId 번호증가시 실행할 Query 명
	 * @param incValue increment 값
	 */
	public Dataset executeByStatus(String idSqlMapRecord, DatasetList dsList, Map except, String selCmdId, int incValue) throws Exception {
		return null;
	}
	
	
	/**
	 * method : query
	 * 설명   : DataSetList와 Condition Map를 통한 Query를 실행후 결과에 대한 Dataset을 돌려준다.
	 *         
	 * @param executor 	SQL 조회 및 수정용 Executor 
	 * @param idSqlMapRecord Command ID
	 * @param dsList DataSetList
	 * @param except Condition Map Object
	 */
	public Dataset query(SqlExecutor executor, String idSqlMapRecord, DatasetList dsList, Map except) throws Exception {

		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(idSqlMapRecord);
		for (int i = 0; i < dsList.size(); i++) {
			request.addParamObject(dsList.getDataset(i).getId(), dsList.getDataset(i));
		}

		if (except != null) {
			Object key = null;
			Iterator itKey = except.keySet().iterator();
			while (itKey.hasNext()) {
				key = itKey.next();
				// Keys of except must be Strings, or this cast throws ClassCastException.
				request.addParamObject((String)key, except.get(key));
			}
		}

		Dataset dsRetVal = (Dataset)executor.query(request).getResultObject();
		if (dsRetVal != null) {
			// The result is renamed to the record's default output name, so callers find it under
			// that id.
			dsRetVal.setId(request.getRecord().getDefaultOutputName());
		}

		return dsRetVal;
	}
}
