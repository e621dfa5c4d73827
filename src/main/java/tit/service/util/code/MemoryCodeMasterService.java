/*
 * Keeps a code table in memory. On start it resolves the JDBC connection factory from the service
 * manager, runs the configured SQL once and caches the resulting Dataset, and every search method
 * hands back that cached Dataset. When the check interval is positive, a background Daemon driven
 * by the inner Check class reloads the table and sleeps between loads. The factory name and SQL id
 * must be set before startService, which rejects either when it is null or empty. stopService
 * drops the factory and the cache and stops the daemon.
 */
package tit.service.util.code;

import com.tobesoft.platform.data.Dataset;

import java.sql.Connection;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.resource.jdbc.JdbcConnectionFactory;
import tit.service.sqlmap.SimpleSqlRequest;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.dataset.DatasetSqlExecutor;
import tit.util.thread.Daemon;
import tit.util.thread.DaemonControl;
import tit.util.thread.DaemonRunnable;

public class MemoryCodeMasterService extends ServiceBase implements CodeMaster,MemoryCodeMasterServiceMBean {
	
	protected JdbcConnectionFactory jdbcFactory = null;
	protected ServiceName mJdbcFactoryServiceName = null;
	
	protected Dataset dsCodeMaster = null;
	
	/**
	 * Milliseconds passed to Thread.sleep between reloads; 0 or below means no reload daemon is
	 * started.
	 */
	private long mCheckIntervalTime = 0;
	private Daemon checker = null;
	
	private String mCodeSqlId = null;

	
	
	@Override
	public void startService() throws Exception {
		if(this.mJdbcFactoryServiceName==null || this.mJdbcFactoryServiceName.equals("")) 
			throw new IllegalArgumentException("Jdbc Connection Factory is null.");
		
		this.jdbcFactory = (JdbcConnectionFactory)ServiceManagerFactory.getServiceObject(mJdbcFactoryServiceName);
		
		if(this.mCodeSqlId==null || this.mCodeSqlId.equals("")) 
			throw new IllegalArgumentException("Code Select SqlId is null.");
		
		loadData();
		
		if(this.mCheckIntervalTime > 0) {
			checker = new Daemon(new Check());
			checker.start();
		}
	}

	@Override
	public void stopService() {
		
		this.jdbcFactory = null;
		this.dsCodeMaster = null;
		
		if(checker != null) {
			checker.stop();
			checker = null;
		}
	}

	public ServiceName getJdbcFactoryServiceName() {
		return mJdbcFactoryServiceName;
	}

	public void setJdbcFactoryServiceName(ServiceName pJdbcFactoryServiceName) {
		this.mJdbcFactoryServiceName = pJdbcFactoryServiceName;
	}

	/**
	 * Synchronized so the daemon and reloadCode never load at the same time. A failed query sets
	 * the cache to null rather than keeping stale data. A failure in getSqlRecord happens before
	 * the try and propagates to the caller. The connection is rolled back and then closed, and the
	 * close still runs if rollback throws.
	 */
	protected synchronized void loadData() throws Exception {
		Connection conn = null;
		SimpleSqlRequest request = new SimpleSqlRequest();
		request.setSqlRecord(SqlMapManagerUtility.getSqlRecord(this.getCodeSqlId()));
		try {
			conn = jdbcFactory.makeConnection("");
			
			DatasetSqlExecutor executor = new DatasetSqlExecutor(conn);
			
			dsCodeMaster = (Dataset)executor.query(request).getResultObject();
		} catch (Exception e) {
			dsCodeMaster = null;
		} finally {
			if(conn != null) {
				try { conn.rollback(); } finally { conn.close(); }
			}
		}
	}

	public long getCheckIntervalTime() {
		return mCheckIntervalTime;
	}

	public void setCheckIntervalTime(long pCheckIntervalTime) {
		this.mCheckIntervalTime = pCheckIntervalTime;
	}

	@Override
	public Dataset searchAllCode() {
		return dsCodeMaster;
	}

	@Override
	public Dataset searchCode(String codeName) {
		return dsCodeMaster;
	}

	@Override
	public Dataset searchCode(Dataset dsCode) {
		return dsCodeMaster;
	}

	public void reloadCode() {
		// Any exception from loadData, such as a failed SQL record lookup, is swallowed here.
		try { this.loadData(); }catch(Exception e) {}
	}
	
	class Check implements DaemonRunnable {

		public void consume(Object obj, DaemonControl daemoncontrol) throws Throwable {
			try { Thread.sleep(MemoryCodeMasterService.this.mCheckIntervalTime); } catch(InterruptedException e) {}
		}

		public void garbage() {}

		public boolean onResume() { return true; }

		public boolean onStart() { return true; }

		public boolean onStop() { return true; }

		public boolean onSuspend() { return true; }

		public Object provide(DaemonControl daemoncontrol) throws Throwable {
			MemoryCodeMasterService.this.loadData();
			return null;
		}
		
	}

	public String getCodeSqlId() {
		return mCodeSqlId;
	}

	public void setCodeSqlId(String pCodeSqlId) {
		this.mCodeSqlId = pCodeSqlId;
	}

}
