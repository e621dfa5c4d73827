/*
 * Runs SQL-map statements for business code and returns platform Datasets, int results or CSV
 * output. Every operation comes in two tiers: overloads without a Connection fetch one from
 * getConnection and delegate to the matching overload that takes a Connection. That overload
 * builds a DatasetSqlRequest from the SQL id, binds any parameters, wraps the connection in a new
 * DatasetSqlExecutor and makes one executor call. No method here commits, rolls back or closes the
 * connection, so transaction handling stays outside these methods.
 */
package tit.service.util.miplatform;

import com.tobesoft.platform.data.Dataset;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import tit.biz.AbstractBusinessService;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.dataset.DatasetSqlExecutor;
import tit.service.sqlmap.dataset.DatasetSqlRequest;

public class DefaultDBServiceImpl extends AbstractBusinessService {

	/**
	 * Runs a statement with no bound parameters through the executor's execute and returns its int
	 * result.
	 */
	public int execute(String sqlId) throws Exception {
		return this.execute(this.getConnection(), sqlId);
	}

	public int execute(String sqlId, Map mapParam) throws Exception {
		return this.execute(this.getConnection(), sqlId, mapParam);
	}

	public int execute(String sqlId, Dataset dsParam) throws Exception {
		return this.execute(this.getConnection(), sqlId, dsParam);
	}

	/**
	 * A fresh request and executor are built on every call, and the class has no fields, so
	 * nothing carries over from one call to the next.
	 */
	public int execute(Connection conn, String sqlId) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return executor.execute(request);
	}

	public int execute(Connection conn, String sqlId, Map mapParam) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		Iterator itr = null;
		String name = null;
		
		// Each map key is bound as a parameter name with its value. Keys must be Strings or the
		// cast throws ClassCastException, and a null map throws NullPointerException. An empty map
		// binds nothing, and the statement runs as in the no-parameter form.
		itr = mapParam.keySet().iterator();
		while(itr.hasNext()) {
			name = (String)itr.next();
			request.addParamObject(name, mapParam.get(name));
		}
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return executor.execute(request);
	}

	public int execute(Connection conn, String sqlId, Dataset dsParam) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);

		// The whole Dataset is bound under its own id, so the SQL map must refer to it by that
		// name; for example, a Dataset with id ds_input is bound as ds_input. A null Dataset
		// throws NullPointerException here.
		request.addParamObject(dsParam.getId(), dsParam);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return executor.execute(request);
	}

	public Dataset query(String sqlId) throws Exception {
		return this.query(this.getConnection(), sqlId);
	}

	public Dataset query(String sqlId, Map mapParam) throws Exception {
		return this.query(this.getConnection(), sqlId, mapParam);
	}

	public Dataset query(String sqlId, Dataset dsParam) throws Exception {
		return this.query(this.getConnection(), sqlId, dsParam);
	}

	/**
	 * Returns the executor's result object cast to Dataset; any other result type would throw
	 * ClassCastException.
	 */
	public Dataset query(Connection conn, String sqlId) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return (Dataset)executor.query(request).getResultObject();
	}

	public Dataset query(Connection conn, String sqlId, Map mapParam) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		Iterator itr = null;
		String name = null;
		
		// Binds parameters the same way as the Map form of execute, before the executor is
		// created.
		itr = mapParam.keySet().iterator();
		while(itr.hasNext()) {
			name = (String)itr.next();
			request.addParamObject(name, mapParam.get(name));
		}
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return (Dataset)executor.query(request).getResultObject();
	}

	public Dataset query(Connection conn, String sqlId, Dataset dsParam) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);

		// Binds the parameter under the Dataset's id, as in the other Dataset overloads.
		request.addParamObject(dsParam.getId(), dsParam);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return (Dataset)executor.query(request).getResultObject();
	}

	/**
	 * The streaming overloads send the query result as CSV to the given OutputStream or Writer and
	 * return nothing.
	 */
	public void queryStream(OutputStream os, String sqlId, int maxRows) throws Exception {
		this.queryStream(this.getConnection(), os, sqlId, maxRows);
	}

	public void queryStream(Writer writer, String sqlId, int maxRows) throws Exception {
		this.queryStream(this.getConnection(), writer, sqlId, maxRows);
	}

	public void queryStream(OutputStream os, String sqlId, Map mapParam, int maxRows) throws Exception {
		this.queryStream(this.getConnection(), os, sqlId, mapParam, maxRows);
	}

	public void queryStream(Writer writer, String sqlId, Map mapParam, int maxRows) throws Exception {
		this.queryStream(this.getConnection(), writer, sqlId, mapParam, maxRows);
	}

	public void queryStream(OutputStream os, String sqlId, Dataset dsParam, int maxRows) throws Exception {
		this.queryStream(this.getConnection(), os, sqlId, dsParam, maxRows);
	}

	public void queryStream(Writer writer, String sqlId, Dataset dsParam, int maxRows) throws Exception {
		this.queryStream(this.getConnection(), writer, sqlId, dsParam, maxRows);
	}

	public void queryStream(Connection conn, OutputStream os, String sqlId, int maxRows) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		// CSV mode with a stream target hands the rows to os. The result object from query is
		// discarded because the output has already gone to the stream.
		request.setCsvMode(true);
		request.setCsvStream(os);
		
		// Only a positive maxRows sets the send row count. For example, 500 sets 500, while 0 or
		// -1 leaves the request's own setting unchanged.
		if(maxRows > 0) request.setSendRowCount(maxRows);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		executor.query(request);
	}

	public void queryStream(Connection conn, Writer writer, String sqlId, int maxRows) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		request.setCsvMode(true);
		// Same as the OutputStream form, but character output goes to the Writer.
		request.setCsvWriter(writer);
		
		if(maxRows > 0) request.setSendRowCount(maxRows);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		executor.query(request);
	}

	public void queryStream(Connection conn, OutputStream os, String sqlId, Map mapParam, int maxRows) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		request.setCsvMode(true);
		request.setCsvStream(os);

		if(maxRows > 0) request.setSendRowCount(maxRows);
		
		Iterator itr = null;
		String name = null;
		
		// Map keys become parameter names here as well, with the same String and null rules as in
		// the execute overloads.
		itr = mapParam.keySet().iterator();
		while(itr.hasNext()) {
			name = (String)itr.next();
			request.addParamObject(name, mapParam.get(name));
		}
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		executor.query(request);
	}

	public void queryStream(Connection conn, Writer writer, String sqlId, Map mapParam, int maxRows) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		request.setCsvMode(true);
		request.setCsvWriter(writer);

		if(maxRows > 0) request.setSendRowCount(maxRows);
		
		Iterator itr = null;
		String name = null;
		
		itr = mapParam.keySet().iterator();
		while(itr.hasNext()) {
			name = (String)itr.next();
			request.addParamObject(name, mapParam.get(name));
		}
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		executor.query(request);
	}

	public void queryStream(Connection conn, OutputStream os, String sqlId, Dataset dsParam, int maxRows) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		request.setCsvMode(true);
		request.setCsvStream(os);
		
		if(maxRows > 0) request.setSendRowCount(maxRows);

		// The Dataset is bound under its id once the CSV target and row limit are set.
		request.addParamObject(dsParam.getId(), dsParam);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		executor.query(request);
	}

	public void queryStream(Connection conn, Writer writer, String sqlId, Dataset dsParam, int maxRows) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		request.setCsvMode(true);
		request.setCsvWriter(writer);
		
		if(maxRows > 0) request.setSendRowCount(maxRows);

		request.addParamObject(dsParam.getId(), dsParam);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		executor.query(request);
	}
	
	/**
	 * The callExecute forms go through the executor's callableExecute and return its int result.
	 */
	public int callExecute(String sqlId) throws Exception {
		return this.callExecute(this.getConnection(), sqlId);
	}

	public int callExecute(String sqlId, Map mapParam) throws Exception {
		return this.callExecute(this.getConnection(), sqlId, mapParam);
	}

	public int callExecute(String sqlId, Dataset dsParam) throws Exception {
		return this.callExecute(this.getConnection(), sqlId, dsParam);
	}

	public int callExecute(Connection conn, String sqlId) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		// No parameters are bound, so the statement sees only what the SQL record itself supplies.
		return executor.callableExecute(request);
	}

	public int callExecute(Connection conn, String sqlId, Map mapParam) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		Iterator itr = null;
		String name = null;
		
		itr = mapParam.keySet().iterator();
		while(itr.hasNext()) {
			name = (String)itr.next();
			request.addParamObject(name, mapParam.get(name));
		}
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return executor.callableExecute(request);
	}

	public int callExecute(Connection conn, String sqlId, Dataset dsParam) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
	
		// The parameter name is the Dataset's id, matching the other Dataset overloads.
		request.addParamObject(dsParam.getId(), dsParam);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return executor.callableExecute(request);
	}

	/**
	 * The callExecForObj forms cast the object returned directly by callableExecuteForObject to
	 * Dataset, unlike query and callQuery, which unwrap getResultObject first.
	 */
	public Dataset callExecForObj(String sqlId) throws Exception {
		return this.callExecForObj(this.getConnection(), sqlId);
	}

	public Dataset callExecForObj(String sqlId, Map mapParam) throws Exception {
		return this.callExecForObj(this.getConnection(), sqlId, mapParam);
	}

	public Dataset callExecForObj(String sqlId, Dataset dsParam) throws Exception {
		return this.callExecForObj(this.getConnection(), sqlId, dsParam);
	}

	public Dataset callExecForObj(Connection conn, String sqlId) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		// A non-Dataset return from callableExecuteForObject throws ClassCastException here.
		return (Dataset)executor.callableExecuteForObject(request);
	}

	public Dataset callExecForObj(Connection conn, String sqlId, Map mapParam) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		Iterator itr = null;
		String name = null;
		
		itr = mapParam.keySet().iterator();
		while(itr.hasNext()) {
			name = (String)itr.next();
			request.addParamObject(name, mapParam.get(name));
		}
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return (Dataset)executor.callableExecuteForObject(request);
	}

	public Dataset callExecForObj(Connection conn, String sqlId, Dataset dsParam) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		request.addParamObject(dsParam.getId(), dsParam);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return (Dataset)executor.callableExecuteForObject(request);
	}
	
	/**
	 * The callQuery forms run callableQuery and unwrap getResultObject as a Dataset, in the same
	 * way the query forms do.
	 */
	public Dataset callQuery(String sqlId) throws Exception {
		return this.callQuery(this.getConnection(), sqlId);
	}

	public Dataset callQuery(String sqlId, Map mapParam) throws Exception {
		return this.callQuery(this.getConnection(), sqlId, mapParam);
	}

	public Dataset callQuery(String sqlId, Dataset dsParam) throws Exception {
		return this.callQuery(this.getConnection(), sqlId, dsParam);
	}

	public Dataset callQuery(Connection conn, String sqlId) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return (Dataset)executor.callableQuery(request).getResultObject();
	}

	public Dataset callQuery(Connection conn, String sqlId, Map mapParam) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		Iterator itr = null;
		String name = null;
		
		itr = mapParam.keySet().iterator();
		while(itr.hasNext()) {
			name = (String)itr.next();
			// Each entry is bound by its String key, as in the other Map overloads.
			request.addParamObject(name, mapParam.get(name));
		}
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		return (Dataset)executor.callableQuery(request).getResultObject();
	}

	public Dataset callQuery(Connection conn, String sqlId, Dataset dsParam) throws Exception {
		DatasetSqlRequest request = SqlMapManagerUtility.makeSqlRequestForDataset(sqlId);
		
		request.addParamObject(dsParam.getId(), dsParam);
		
		DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
		
		// Returns the unwrapped result cast to Dataset.
		return (Dataset)executor.callableQuery(request).getResultObject();
	}
}
