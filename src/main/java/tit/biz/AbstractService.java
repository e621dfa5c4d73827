/*
 * Base for business services. At startService it looks up its collaborators (resource factory,
 * journal, error category, config) by service name. It then hands out transaction resources and
 * JDBC connections that are bound to TransactionManager, so later lookups for the same name in one
 * transaction reuse the same resource. It also fetches SQL map records and writes debug traces
 * when the config enables them. stopService drops the looked-up references, so the resource
 * helpers work only between start and stop.
 */
package tit.biz;

import com.tobesoft.platform.data.Dataset;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.business.config.Config;
import tit.service.core.msg.MessageRecordFactory;
import tit.service.journal.Journal;
import tit.service.resource.ResourceFactory;
import tit.service.resource.TransactionManager;
import tit.service.resource.TransactionResource;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.dataset.DatasetSqlRequest;
import tit.service.writer.RecordCategory;

public abstract class AbstractService extends ServiceBase implements
		AbstractBusinessServiceMBean {

	/**
	 * When non-empty, getConnection() uses the resource bound under this name instead of the
	 * default unnamed one.
	 */
	protected String mDefaultResName = null;

	/**
	 * Must be set, by startService or setResourceFactory, before any getResource call, since every
	 * resource is made from it.
	 */
	protected ResourceFactory mResourceFactory;
	protected ServiceName mResourceFactoryServiceName;

	protected ServiceName mJournalServiceName;

	protected ServiceName mErrorCategoryServiceName;

	protected RecordCategory mErrorCategoryService;

	protected Journal mJournalService;
	/**
	 * Checked at startService, so it must be set beforehand for the journal service to be looked
	 * up.
	 */
	protected boolean mJournalMode = false;

	protected ServiceName mConfigServiceName;
	/**
	 * Read by isTrace; while it is null, tracing stays off.
	 */
	protected Config mConfig = null;

	/** 에러 Element OR Key 명 */
	protected String mErrorElementKeyName;

	/**
	 * Factory name startService falls back to when no resource factory name is configured.
	 */
	protected static final String C_DEFAULT_JDBC_FACTORY_SVC_NAME = "DefaultJdbcFactoryService";
	protected static final String C_DEFAULT_ERROR_ELEMENT_NAME = "ERROR";

	/**
	 * 이 함수를 사용하는 Action은 무조건 TransactionStatement를 사용하여 수행.
	 */
	protected TransactionResource getResource() throws Exception {
		// A null name makes the resource with an empty name and binds it as the transaction's
		// default resource.
		return getResource(null);
	}

	/**
	 * Always makes a new resource and binds it, replacing nothing it checks first; to reuse an
	 * existing binding, callers go through getConnection, which looks the binding up before
	 * calling this.
	 */
	protected TransactionResource getResource(String resName) throws Exception {
		Object res = null;
		TransactionResource tr;
		if (resName == null) {
			tr = mResourceFactory.makeResource("");
		} else {
			tr = mResourceFactory.makeResource(resName);
		}
		if (resName == null) {
			TransactionManager.bindResource(tr);
		} else {
			TransactionManager.bindResource(resName, tr);
		}
		return tr;
	}

	/**
	 * Casts the resource object to a JDBC Connection, so the factory in use must produce
	 * connections; a null resource gives null.
	 */
	protected Connection getConnection(TransactionResource tr) {
		if (tr == null)
			return null;
		return (Connection) tr.getResource();
	}

	/**
	 * For example, with a default name of "ORA" this returns the connection bound under "ORA".
	 * With a null or empty name it reuses the default binding, or creates and binds a default one
	 * if none exists yet.
	 */
	protected Connection getConnection() throws Exception {

		if (this.getDefaultResName() != null
				&& !this.getDefaultResName().equals("")) {
			return getConnection(this.getDefaultResName());
		} else {
			TransactionResource tr = TransactionManager.getResource();
			if (tr == null)
				tr = this.getResource();
			return getConnection(tr);
		}
	}

	protected Connection getConnection(String resName) throws Exception {

		// Resource를 우선 찾아본다.
		// 이미 사용중인 resName의 Resource는 동일하게 사용하고,
		// 없으면 새로 만들어 Binding한다.
		TransactionResource tr = TransactionManager.getResource(resName);

		if (tr == null)
			tr = this.getResource(resName);

		return getConnection(tr);
	}

	/**
	 * Fails fast with IllegalArgumentException for an unknown map name instead of returning null.
	 */
	protected SqlMapRecord getSqlMapRecord(String mapName) {
		SqlMapRecord sqlMapRecord = SqlMapManagerUtility.getSqlRecord(mapName);

		if (sqlMapRecord == null) {
			throw new IllegalArgumentException(" SqlMap name [" + mapName + "] is not exist.");
		}

		return sqlMapRecord;
	}

	/**
	 * DatasetRecord를 단독으로 사용하기 위해 생성하는 경우
	 */
	protected DatasetSqlRequest createDatasetSqlRequest(String sqlMapName) {
		return SqlMapManagerUtility.makeSqlRequestForDataset(sqlMapName);
	}

	/**
	 * The resource factory is always looked up, under the default name if none is configured.
	 * Journal, error category and config are looked up only when their names are set.
	 */
	public void startService() throws Exception {
		if (mResourceFactoryServiceName == null
				|| mResourceFactoryServiceName.equals("")) {
			mResourceFactoryServiceName = new ServiceName(
					C_DEFAULT_JDBC_FACTORY_SVC_NAME);
		}
		mResourceFactory = (ResourceFactory) ServiceManagerFactory
				.getServiceObject(mResourceFactoryServiceName);

		// The journal is looked up only if journal mode was switched on before start.
		if (this.isJournalMode() && mJournalServiceName != null
				&& !mJournalServiceName.equals("")) {
			mJournalService = (Journal) ServiceManagerFactory
					.getServiceObject(mJournalServiceName);
		}

		if (mErrorCategoryServiceName != null
				&& !mErrorCategoryServiceName.equals("")) {
			mErrorCategoryService = (RecordCategory) ServiceManagerFactory
					.getServiceObject(mErrorCategoryServiceName);
		}

		if (mConfigServiceName != null && !mConfigServiceName.equals("")) {
			mConfig = (Config) ServiceManagerFactory
					.getServiceObject(mConfigServiceName);
		}
	}

	/**
	 * Only the looked-up objects are cleared; their service names stay, so a later startService
	 * looks them up again.
	 */
	public void stopService() throws Exception {
		mResourceFactory = null;
		mJournalService = null;
		mErrorCategoryService = null;
		mConfig = null;
	}

	public ServiceName getResourceFactoryServiceName() {
		return mResourceFactoryServiceName;
	}

	public void setResourceFactoryServiceName(
			ServiceName resourceFactoryServiceName) {
		this.mResourceFactoryServiceName = resourceFactoryServiceName;
	}

	public ResourceFactory getResourceFactory() {
		return mResourceFactory;
	}

	public void setResourceFactory(ResourceFactory factory) {
		this.mResourceFactory = factory;
	}

	/**
	 * @return the errorElementKeyName
	 */
	public String getErrorElementKeyName() {
		return mErrorElementKeyName;
	}

	/**
	 * @param errorElementKeyName the errorElementKeyName to set
	 */
	public void setErrorElementKeyName(String errorElementKeyName) {
		this.mErrorElementKeyName = errorElementKeyName;
	}

	public ServiceName getErrorCategoryServiceName() {
		return mErrorCategoryServiceName;
	}

	/**
	 * @param errorCategoryServiceName the errorCategoryServiceName to set
	 */
	public void setErrorCategoryServiceName(
			ServiceName errorCategoryServiceName) {
		this.mErrorCategoryServiceName = errorCategoryServiceName;
	}

	public ServiceName getJournalServiceName() {
		return mJournalServiceName;
	}

	public boolean isJournalMode() {
		return mJournalMode;
	}

	public void setJournalMode(boolean journalMode) {
		this.mJournalMode = journalMode;
	}

	public void setJournalServiceName(ServiceName journalServiceName) {
		this.mJournalServiceName = journalServiceName;
	}

	/**
	 * @return the errorCategoryService
	 */
	public RecordCategory getErrorCategoryService() {
		return mErrorCategoryService;
	}

	/**
	 * @param errorCategoryService the errorCategoryService to set
	 */
	public void setErrorCategoryService(RecordCategory errorCategoryService) {
		this.mErrorCategoryService = errorCategoryService;
	}

	/**
	 * The user message factory is the same object as the system message record factory of the base
	 * class.
	 */
	public MessageRecordFactory getUserMessageFactory() {
		return getMessageRecordFactory();
	}

	public Journal getJournalService() {
		return mJournalService;
	}

	public void setJournalService(Journal journalService) {
		this.mJournalService = journalService;
	}

	public ServiceName getUserMessageFactoryServiceName() {
		return getSystemMessageRecordFactoryServiceName();
	}

	/**
	 * Writes through to the system message record factory name, so the user and system settings
	 * cannot differ.
	 */
	public void setUserMessageFactoryServiceName(
			ServiceName userMessageFactoryServiceName) {
		setSystemMessageRecordFactoryServiceName(userMessageFactoryServiceName);
	}

	/**
	 * Config 설정...
	 * @param configServiceName
	 */
	public void setConfigServiceName(ServiceName configServiceName) {
		this.mConfigServiceName = configServiceName;
	}

	public ServiceName getConfigServiceName() {
		return mConfigServiceName;
	}

	public Config getConfig() {
		return mConfig;
	}

	public void setConfig(Config config) {
		this.mConfig = config;
	}

	/**
	 * True for null, empty or whitespace-only text, for example "  " gives true and " a " gives
	 * false.
	 */
	public static boolean isNull(String v) {
		if (v == null || v.trim().equals(""))
			return true;
		return false;
	}

	/**
	 * getter
	 * 
	 */
	public String getDefaultResName() {
		return mDefaultResName;
	}

	/**
	 * setter
	 * 
	 * @param defaultResName
	 */
	public void setDefaultResName(String defaultResName) {
		this.mDefaultResName = defaultResName;
	}

	/**
	 * Does nothing unless isTrace. A Throwable is logged with its stack trace, a Dataset by
	 * writing its contents, and anything else as toString plus a newline. Any error raised while
	 * logging is caught and dropped, so tracing never throws to the caller.
	 */
	public void trace(Object obj) {
		if (!isTrace())
			return;
		try {
			if (obj == null) {
				getLogger().debug("trace object is null.");
			} else if (obj instanceof java.lang.Throwable) {
				java.io.StringWriter sw = new java.io.StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				((Throwable) obj).printStackTrace(pw);
				getLogger().debug(sw.toString());
				pw.close();
			} else if (obj instanceof Dataset) {
				java.io.StringWriter sw = new java.io.StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				((Dataset) obj).writeTo(pw);
				getLogger().debug(sw.toString());
				pw.close();
			} else {
				getLogger().debug(obj.toString() + "\n");
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * True only when a config is present and its XFW_TRACE value equals "true", ignoring case.
	 */
	private boolean isTrace() {
		if (mConfig != null
				&& mConfig.getString("XFW_TRACE").equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}
}
