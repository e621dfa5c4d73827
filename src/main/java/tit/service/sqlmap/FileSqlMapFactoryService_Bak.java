/*
 * Builds a tree of SQL map groups from subdirectories of a root directory and serves parsed XML
 * records from it. A config XML decides which directories count as groups. startService checks the
 * root directory and starts a queue with a FileParser daemon. It then parses the config and scans
 * the directories, pushing record files to pre-parse onto the queue, and can start a
 * FileReloadChecker daemon that rescans on a timer. mSqlGroups (group name to group) and
 * mSqlRecord (parsed records keyed "group:record") are shared by callers and both daemons, so the
 * queue must exist before any scan runs.
 */
package tit.service.sqlmap;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.base.TitEntityResolver;
import tit.base.Utility;
import tit.base.lang.SystemAppException;
import tit.base.metadata.MetaData;
import tit.service.core.cache.CacheMap;
import tit.service.core.queue.DefaultQueueService;
import tit.service.core.queue.Queue;
import tit.util.thread.Daemon;
import tit.util.thread.DaemonControl;
import tit.util.thread.DaemonRunnable;

/**
 * 
 * 文件类型的实现类
 * 
 */
public class FileSqlMapFactoryService_Bak extends ServiceBase implements
		SqlMapFactory, FileSqlMapFactoryServiceMBean {

	/** SqlMap配置缓存服务名 */
	protected ServiceName mCacheServiceName;

	/** SqlMap配置缓存 */
	protected CacheMap mCacheService;

	/** 默认缓存 */
	private CacheMap mDefaultCache;

	/** 是否每次都重新加载 */
	protected boolean mReload = false;

	/** 是否缓存 */
	protected boolean mCache = true;

	/** 是否进行监控 */
	protected boolean mMonitoring = false;

	/** SqlMap文件所在的根目录 */
	protected String mRootDir = null;

	/** SqlMap配置文件 */
	protected String mConfigUrl = null;

	/** 文件检查间隔 */
	protected int mFileCheckInterval = 1000;

	/** SqlMap配置缓存 */
	protected Map mSqlGroups = new ConcurrentHashMap();

	/** 队列 */
	protected Queue mQueue;

	/** 队列后台线程 */
	protected Daemon mQueueDaemon;

	/** 重新加载检查后台线程 */
	protected Daemon mReloadChecer;

	/** 缓存等级 */
	protected int mLevel = 0;

	/** 已经解析的记录 */
	private Map mSqlRecord = new ConcurrentHashMap();

	/** 组分隔符 */
	private static final String C_GROUP_SEPARATOR = ":";

	/** 根组路径分隔符 */
	private static final String C_GROUP_SLASH = "/";

	/** 默认组名 */
	private static final String C_ROOT_GROUP = "default";

	/** 扩展名 */
	private static final String C_XML_EXTENTION = "xml";

	/** 分路径分隔符 */
	private static final String C_FILE_SEPARATOR = System.getProperty("file.separator");

	/** 以下是错误码的定义 */
	private static final String FSQL_ = "FSQL_";

	/**
	 * Each code is a string concatenation, so FSQL_0000 + 1 yields the text "FSQL_00001". Codes 1
	 * and 2 are raised by startService, and codes 3 to 5 are logged by MyErrorHandler.
	 */
	private static final String FSQL_0 = FSQL_ + 0;

	private static final String FSQL_00 = FSQL_0 + 0;

	private static final String FSQL_000 = FSQL_00 + 0;

	private static final String FSQL_0000 = FSQL_000 + 0;

	private static final String FSQL_00001 = FSQL_0000 + 1;

	private static final String FSQL_00002 = FSQL_0000 + 2;

	private static final String FSQL_00003 = FSQL_0000 + 3;

	private static final String FSQL_00004 = FSQL_0000 + 4;

	private static final String FSQL_00005 = FSQL_0000 + 5;

	private static final String FSQL_00006 = FSQL_0000 + 6;

	/**
	 * @see tit.service.sqlmap.SqlMapFactory#getSqlMapGroup(java.lang.String)
	 */
	public SqlMapGroup getSqlMapGroup(String groupName) {
		// With caching off, every call empties mSqlGroups and rebuilds the whole group tree from
		// the config and the directory scan. The clear happens before the URL check, so an
		// unresolvable config leaves no groups and the lookup below fails.
		if (!mCache) {
			try {
				// 将原来的清空
				mSqlGroups.clear();
				// 再转入URL
				URL configUrl = Utility.convertServicePathToURL(mConfigUrl);
				InputStream configIn = null;
				if (configUrl == null) {
					throw new SqlMapGroupNotFoundException(groupName);
				}
				// The stream is closed by the finally block in initSqlMapGroupData.
				configIn = configUrl.openStream();
				initSqlMapGroupData(configIn);
			} catch (RuntimeException e) {
				// Unchecked exceptions, including SqlMapGroupNotFoundException, pass through
				// unchanged; only checked I/O or parse errors are wrapped.
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		// 根据组名获得特定的组，组名必须是组的全路径（相对SqlMap的WebApp根目录）, 同时，返回该组
		Object sqlMapGroup = mSqlGroups.get(groupName);
		// The name must match the key exactly, e.g. "default" for the root or "orders/sub" for a
		// nested directory, always in lowercase form.
		if (sqlMapGroup == null) {
			throw new SqlMapGroupNotFoundException(groupName);
		} else {
			return (SqlMapGroup) sqlMapGroup;
		}
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactory#getSqlMapRecord(java.lang.String,
	 *      java.lang.String)
	 */
	public SqlMapRecord getSqlMapRecord(String groupName, String recordName) {
		// For group "orders" and record "list" the key is "orders:list", the same "group:record"
		// form the reload checker uses to evict entries.
		String fullName = groupName + C_GROUP_SEPARATOR + recordName;
		SqlMapRecord sqlMapRecord;
		try {
			// 获取缓存
			Object obj = mSqlRecord.get(fullName);
			// 判断是否在缓存中
			if (obj == null) {
				// A cache miss parses the file now. With caching off the result is never stored,
				// so every call re-reads and re-parses the file.
				sqlMapRecord = createSqlMapRecord(getSqlMapGroup(groupName),
						recordName);
			} else {
				sqlMapRecord = (SqlMapRecord) obj;
			}
		} catch (SqlMapGroupNotFoundException e) {
			// A missing group keeps its own exception type. Any other failure, such as an absent
			// file or a parse error, becomes SqlMapRecordNotFoundException carrying only the
			// message.
			throw e;
		} catch (Exception e) {
			throw new SqlMapRecordNotFoundException(e.getMessage());
		}
		return sqlMapRecord;
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactory#getSqlMapRecord(java.lang.String)
	 */
	public SqlMapRecord getSqlMapRecord(String fullGroupName) {
		String groupName;
		String recordName;
		// The split is at the first colon only: "orders/sub:list" gives group "orders/sub" and
		// record "list", while "a:b:c" gives group "a" and record "b:c".
		int index = fullGroupName.indexOf(C_GROUP_SEPARATOR);

		// 如果不存在组信息, 那就认为组是default
		if (index == -1) {
			// A bare name such as "list" is looked up in the root group "default".
			groupName = C_ROOT_GROUP;
			recordName = fullGroupName;
		} else {
			// 取到组名称
			recordName = fullGroupName.substring(index + 1);
			groupName = fullGroupName.substring(0, index);
		}
		return getSqlMapRecord(groupName, recordName);
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactoryMBean#getSqlMapDirPath()
	 */
	public String getSqlMapDirPath() {
		return mRootDir;
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactoryMBean#isReload()
	 */
	public boolean isReload() {
		return mReload;
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactoryMBean#setReload(boolean)
	 */
	public void setReload(boolean reload) {
		this.mReload = reload;
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactoryMBean#setSqlMapDirPath(java.lang.String)
	 */
	public void setSqlMapDirPath(String path) {
		// The path is stored after conversion by Utility.getSystemPath; startService later checks
		// that it names an existing directory.
		this.mRootDir = Utility.getSystemPath(path);
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactory#setCacheServiceName(tit.base.ServiceName)
	 */
	public void setCacheServiceName(ServiceName name) {
		this.mCacheServiceName = name;
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactoryMBean#getCacheServiceName()
	 */
	public ServiceName getCacheServiceName() {
		return mCacheServiceName;
	}

	public CacheMap getDefaultCache() {
		return mDefaultCache;
	}

	public void setDefaultCache(CacheMap mDefaultCache) {
		this.mDefaultCache = mDefaultCache;
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactory#getReloadGroupName()
	 */
	public String[] getReloadGroupName() {
		// The result is always null.
		return null;
	}

	/**
	 * @see tit.base.Service#startService()
	 */
	public void startService() throws Exception {
		// 判断目录是否存在
		if (mRootDir == null || "".equals(mRootDir)) {
			// A root directory is required before anything else is set up, so no queue or daemon
			// exists when this fails.
			getLogger().write(FSQL_00001);
			throw new SystemAppException(FSQL_00001, getMessageRecordFactory()
					.findMessage(FSQL_00001), null);
		}

		// 判断缓存服务是否已经指定
		if (mCacheServiceName == null || "".equals(mCacheServiceName)) {
			// Without a configured cache service name, the cache injected through setDefaultCache
			// is used.
			setDefaultCache(mDefaultCache);
			mCacheService = mDefaultCache;
		} else {
			mCacheService = (CacheMap) ServiceManagerFactory
					.getServiceObject(mCacheServiceName);
		}

		File path = new File(mRootDir);

		// 目录检查
		if (!path.exists() || !path.isDirectory()) {
			getLogger().write(FSQL_00002, mRootDir);
			throw new SystemAppException(FSQL_00002, getMessageRecordFactory()
					.findEmbedMessage(FSQL_00002, mRootDir), null);
		}

		// 队列初始化
		DefaultQueueService sqlMapQueue = new DefaultQueueService();
		// The queue is created, started and opened for input before the parser daemon starts. It
		// must also exist before the config is parsed, because the directory scan pushes pre-parse
		// work onto mQueue.
		sqlMapQueue.create();
		sqlMapQueue.start();
		sqlMapQueue.accept();
		mQueue = sqlMapQueue;
		mQueueDaemon = new Daemon(new FileParser());
		mQueueDaemon.start();

		// 读取配置文件
		URL configUrl = Utility.convertServicePathToURL(mConfigUrl);
		InputStream configIn = null;
		if (configUrl != null) {
			configIn = configUrl.openStream();
			// 解析SqlMap Group数据
			initSqlMapGroupData(configIn);
		} else {
			// At this point the queue and parser daemon are already running; stopService is what
			// releases them.
			throw new IllegalAccessException(
					"SqlMap Config file is invalid.");
		}
		// The periodic rescan runs only with a positive interval and caching on; with caching off,
		// getSqlMapGroup already rebuilds on every call.
		if (mFileCheckInterval > 0 && mCache) {
			mReloadChecer = new Daemon(new FileReloadChecker());
			mReloadChecer.start();
		}

		// 将该服务注册到SqlMapFactory中
		SqlMapManagerUtility.registerSqlMapFactory(this);

	}

	/**
	 * @see tit.base.Service#stopService()
	 */
	public void stopService() throws Exception {
		// Every member is null-checked, so this can run after a partial or failed start.
		if (mQueue != null) {
			mQueue.release();
		}
		if (mQueueDaemon != null) {
			mQueueDaemon.stop();
			mQueueDaemon = null;
		}
		if (mReloadChecer != null) {
			mReloadChecer.stop();
			mReloadChecer = null;
		}
		mQueue = null;
	}

	protected boolean isReloadGroup(String group) {
		// The factory-wide reload flag overrides the group's own flag; an unknown group reports
		// false.
		if (mReload) {
			return true;
		}

		SqlMapGroup sqlMapGroup = (SqlMapGroup) mSqlGroups.get(group);
		if (sqlMapGroup == null) {
			return false;
		} else {
			return sqlMapGroup.isReload();
		}
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactory#containsGroup(java.lang.String)
	 */
	public boolean containsGroup(String groupName) {
		return mSqlGroups.containsKey(groupName);
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactory#containsRecord(java.lang.String,
	 *      java.lang.String)
	 */
	public boolean containsRecord(String groupName, String recordName) {
		// The group is checked first so that getSqlMapGroup is not asked for a missing group,
		// which would throw. Only the group's file-name list is consulted, not whether the record
		// has been parsed.
		if (containsGroup(groupName)) {
			return getSqlMapGroup(groupName).contains(recordName);
		} else {
			return false;
		}
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactory#containsRecord(java.lang.String)
	 */
	public boolean containsRecord(String groupCombineName) {
		// Uses the same first-colon split and "default" fallback as getSqlMapRecord(String).
		int index = groupCombineName.indexOf(C_GROUP_SEPARATOR);
		if (index == -1) {
			return containsRecord(C_ROOT_GROUP, groupCombineName);
		} else {
			// 取到组名称
			String recordName = groupCombineName.substring(index + 1);
			String groupName = groupCombineName.substring(0, index);
			return containsRecord(groupName, recordName);
		}
	}

	/**
	 * @see tit.service.sqlmap.SqlMapFactory#isValidate()
	 */
	public boolean isValidate() {
		// Returning false makes createBuiler produce non-validating parsers.
		return false;
	}

	/**
	 * 初始化SqlMapGroup数据
	 * 
	 * @param is
	 *            InputStream
	 * @throws Exception
	 *             可能抛出的异常
	 */
	private void initSqlMapGroupData(InputStream is) throws Exception {
		// The config parser is built by createConfigBuiler, which has no entity resolver or error
		// handler.
		DocumentBuilder builder = createConfigBuiler();
		try {
			Document doc = builder.parse(is);
			Element root = doc.getDocumentElement();
			Element levelElement = MetaData.getUniqueChild(root, "level");
			if (levelElement != null) {
				// Values set through setLevel or setMonitoring before start are replaced here. The
				// level changes only when a level element exists, while reload and monitoring are
				// reassigned on every parse.
				mLevel = Integer.parseInt(MetaData.getElementContent(levelElement,
						"0"));
			}
			mReload = MetaData.getOptionalChildBooleanContent(root, "reload");
			mMonitoring = MetaData.getOptionalChildBooleanContent(root,
					"monitoring");

			Element groupsElement = MetaData.getOptionalChild(root, "groups");

			// 读取文件目录分节点
			initSqlMapDir(null, C_ROOT_GROUP, new File(mRootDir), groupsElement);
		} finally {
			// The stream is closed even when parsing or scanning throws.
			if (is != null) {
				is.close();
				is = null;
			}
		}
	}

	/**
	 * 初始化目录
	 * 
	 * @param parentGroup
	 *            SqlMapGroup
	 * @param groupName
	 *            String
	 * @param dir
	 *            File
	 * @param groupsElement
	 *            Element
	 */
	protected void initSqlMapDir(SqlMapGroup parentGroup, String groupName,
			File dir, Element groupsElement) {
		// 判断是否存在，如果存在，建立该组, 同时，读取其配置信息
		File[] files = dir.listFiles();
		// The group is added to mSqlGroups up front and removed again unless a config group
		// element has exactly this name. Because recursion happens only for kept groups, an
		// unlisted directory hides its whole subtree: if "orders" is not listed, "orders/sub" is
		// never examined even when it is listed.
		boolean isSqlMapGroup = false;
		FileSqlMapGroup sqlMapGroup = new FileSqlMapGroup(parentGroup, this,
				groupName);
		mSqlGroups.put(groupName, sqlMapGroup);

		try {
			// 先获得组信息
			for (Iterator iterator = MetaData.getChildrenByTagName(
					groupsElement, "group"); iterator.hasNext();) {
				Element curElement = (Element) iterator.next();
				String curGroupName = curElement.getAttribute("name");

				// 是否含有该组
				if (curGroupName.equals(groupName)) {
					isSqlMapGroup = true;

					// When import throws, the catch below drops the group.
					sqlMapGroup.importData(curElement);

					// Only the first group element with a matching name is used.
					break;
				}
			}
		} catch (SqlMapDeploymentException sqlMapDepEx) {
			mSqlGroups.remove(groupName);
			sqlMapGroup = null;
		}

		// 必须有配置信息存在
		if (isSqlMapGroup == false) {
			mSqlGroups.remove(groupName);
			sqlMapGroup = null;
		}

		// 如果该组不存在, 那就什么也不做
		if (sqlMapGroup == null) {
			return;
		}

		// 再获得文件配置信息
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = null;
				if (files[i].isFile()) {
					file = files[i];
					String sqlMapRecFileName = file.getName();

					// The suffix test ignores case and four characters are cut off, so "List.XML"
					// becomes the record name "List".
					if (sqlMapRecFileName.toLowerCase().endsWith(
							C_XML_EXTENTION)) {
						sqlMapRecFileName = sqlMapRecFileName.substring(0,
								sqlMapRecFileName.length() - 4);
						sqlMapGroup.add(sqlMapRecFileName);
						
						// 如果不是重新加载且该组不需要重新加载的话， 应进行预解析
						if (!isReload() && !sqlMapGroup.isReload()
								&& sqlMapGroup.getLevel() >= getLevel()) {
							List queueInfo = new ArrayList();
							queueInfo.add(sqlMapGroup);
							queueInfo.add(sqlMapRecFileName);
							mQueue.push(queueInfo);
						}
						
					}
				} else {
					// 是否组的根目录
					String newGroup;
					// Subgroup names are lowercase and joined with "/": root child "Orders"
					// becomes "orders" and its child "Sub" becomes "orders/sub". Config group
					// names must use this form to match.
					if (groupName.equals(C_ROOT_GROUP)) {
						newGroup = files[i].getName().toLowerCase();
					} else {
						// 子目录的情况
						newGroup = groupName + C_GROUP_SLASH
								+ files[i].getName().toLowerCase();
					}

					// 初始化目录
					initSqlMapDir(sqlMapGroup, newGroup, files[i], groupsElement);
				}
			}
		}

	}

	/**
	 * 创建SqlMapRecord
	 * 
	 * @param group
	 *            SqlMapGroup
	 * @param recordName
	 *            String
	 * @return SqlMapRecord
	 * @throws Exception
	 *             SqlMapException
	 */
	private SqlMapRecord createSqlMapRecord(SqlMapGroup group, String recordName)
			throws Exception {
		String prefix;
		// The root group adds no path prefix; any other group name is prefixed and followed by the
		// platform separator, e.g. "orders/sub" plus the separator.
		String groupName = group.getFullName();
		if (groupName.equals(C_ROOT_GROUP)) {
			prefix = "";
		} else {
			prefix = groupName + C_FILE_SEPARATOR;
		}
		String sqlMapRecFileName = prefix + recordName;

		// The path first comes from SqlUtility.getSqlMapRecName. If that file does not exist, an
		// uppercase extension is tried, e.g. root + "/orders" + separator + "list.XML".
		File file = new File(SqlUtility.getSqlMapRecName(mRootDir,
				sqlMapRecFileName));
		if (!file.exists()) {
			file = new File(mRootDir + "/" + prefix + recordName + "."
					+ C_XML_EXTENTION.toUpperCase());
		}
		if (!file.exists()) {
			// The message contains only the last path tried, and only its file name.
			throw new SqlMapRecordNotFoundException(file.getName()
					+ " is invalid.");
		}

		URL url = null;

		InputStream is = null;

		// The stream is opened outside the try, but once it is open the finally block closes it on
		// both success and failure.
		url = file.toURL();
		is = url.openStream();

		try {
			// This builder carries TitEntityResolver and MyErrorHandler, so recoverable parse
			// errors are logged rather than thrown.
			Document doc = createBuiler().parse(is);
			FileSqlMapRecord sqlMapRecord = new FileSqlMapRecord();

			sqlMapRecord.importData(group, recordName, doc.getDocumentElement());

			// 进入缓存
			if (mCache) {
				mSqlRecord.put(sqlMapRecord.getFullName(), sqlMapRecord);
			}

			return sqlMapRecord;
		} finally {
			if (is != null) {
				is.close();
				is = null;
			}
		}
	}

	/**
	 * 创建Builder
	 * 
	 * @return DocumentBuilder
	 */
	private DocumentBuilder createBuiler() {
		// Validation follows isValidate, which is false here. Null is returned when the factory
		// cannot produce a parser.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setValidating(isValidate());
			DocumentBuilder builder = factory.newDocumentBuilder();

			// 设定实体解析器和错误处理器
			builder.setEntityResolver(new TitEntityResolver());
			builder.setErrorHandler(new MyErrorHandler());

			return builder;
		} catch (ParserConfigurationException e) {
			return null;
		}
	}

	/**
	 * 创建配置文件用的Builder
	 *  
	 */
	private DocumentBuilder createConfigBuiler() {
		// A plain builder for the service config file; null is returned on a configuration
		// failure.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			return builder;
		} catch (ParserConfigurationException e) {
			return null;
		}
	}

	/**
	 * 返回SqlMap配置文件
	 * 
	 * @return String
	 */
	public String getServiceConfigUrl() {
		return mConfigUrl;
	}

	/**
	 * @param string
	 */
	public void setServiceConfigUrl(String string) {
		// 转成系統路徑，即(ServiceHome的地址)
		mConfigUrl = Utility.getSystemPath(string);
	}

	/**
	 * 获得缓存等级
	 * 
	 * @return int
	 */
	public int getLevel() {
		return mLevel;
	}

	/**
	 * 设定缓存等级
	 * 
	 * @param level
	 *            int
	 */
	public void setLevel(int level) {
		mLevel = level;
	}

	/**
	 * 设定是否进行监控
	 * 
	 * @param flag
	 *            boolean
	 */
	public void setMonitoring(boolean flag) {
		mMonitoring = flag;
	}

	/**
	 * 是否监控
	 * 
	 * @return boolean
	 */
	public boolean isMonitoring() {
		return mMonitoring;
	}

	/**
	 * 组集合
	 * 
	 * @return Set
	 */
	public Set groupNameSet() {
		// This is the live key view of the concurrent map, so it reflects groups added or removed
		// by later scans.
		return mSqlGroups.keySet();
	}

	/**
	 * 文件检查间隔
	 * 
	 * @return int
	 */
	public int getFileCheckInterval() {
		return this.mFileCheckInterval;
	}

	/**
	 * 设定文件检查间隔
	 * 
	 * @param interval
	 *            int
	 */
	public void setFileCheckInterval(int interval) {
		// The reload checker reads this value again for every pause, and startService reads it
		// once to decide whether to start the checker.
		this.mFileCheckInterval = interval;
	}

	/**
	 * 是否缓存
	 * 
	 * @return boolean
	 */
	public boolean isCache() {
		return mCache;
	}

	/**
	 * 设定是否缓存
	 * 
	 * @param cache
	 *            boolean
	 */
	public void setCache(boolean cache) {
		mCache = cache;
	}

	/**
	 * 文件重新加载检查
	 */
	private class FileReloadChecker implements DaemonRunnable {

		/** 最后检查时间 */
		private long lastCheckTime = System.currentTimeMillis();

		/** 本次检查中仍然存在的组 */
		private Map mExistGroup = new HashMap();

		/**
		 * @see tit.util.thread.DaemonCallBack#consume(java.lang.Object,
		 *      tit.util.thread.DaemonControl)
		 */
		public void consume(Object obj, DaemonControl con) throws Throwable {
			try {
				// This pause, mFileCheckInterval milliseconds (1000 by default), paces the
				// rescans. An interrupt only ends the sleep early.
				Thread.currentThread().sleep(mFileCheckInterval);
			} catch (InterruptedException e) {
			}
		}

		/**
		 * @see tit.util.thread.DaemonCallBack#provide(tit.util.thread.DaemonControl)
		 */
		public Object provide(DaemonControl con) throws Throwable {
			// 读取配置文件
			URL configUrl = Utility.convertServicePathToURL(mConfigUrl);
			InputStream configIn = null;
			// When the config cannot be resolved, the rescan is skipped but lastCheckTime still
			// advances.
			if (configUrl != null) {
				configIn = configUrl.openStream();
				// 解析SqlMap Group数据
				reloadSqlMapGroupData(configIn);
			}

			// 数据加载完毕后，设定最后检查时间
			lastCheckTime = System.currentTimeMillis();

			return null;
		}

		/**
		 * @see tit.util.thread.DaemonCallBack#onResume()
		 */
		public boolean onResume() {
			return true;
		}

		/**
		 * @see tit.util.thread.DaemonCallBack#onStart()
		 */
		public boolean onStart() {
			return true;
		}

		/**
		 * @see tit.util.thread.DaemonCallBack#onStop()
		 */
		public boolean onStop() {
			return true;
		}

		/**
		 * @see tit.util.thread.DaemonCallBack#onSuspend()
		 */
		public boolean onSuspend() {
			return true;
		}

		/**
		 * @see tit.util.thread.DaemonCallBack#garbage()
		 */
		public void garbage() {
		}

		/**
		 * 重新加载SqlMapGroup数据
		 * 
		 * @param is
		 *            InputStream
		 * @throws Exception
		 *             可能抛出的异常
		 */
		private void reloadSqlMapGroupData(InputStream is) throws Exception {
			// Unlike the first load, existing groups are kept and updated in place. mExistGroup is
			// emptied and then refilled with every group that is still configured and reachable in
			// this scan.
			DocumentBuilder builder = createConfigBuiler();
			Document doc = builder.parse(is);
			Element root = doc.getDocumentElement();
			Element levelElement = MetaData.getUniqueChild(root, "level");
			if (levelElement != null) {
				mLevel = Integer.parseInt(MetaData.getElementContent(
						levelElement, "0"));
			}
			mReload = MetaData.getOptionalChildBooleanContent(root, "reload");
			mMonitoring = MetaData.getOptionalChildBooleanContent(root,
					"monitoring");

			Element groupsElement = MetaData.getOptionalChild(root, "groups");

			// 读取文件目录分节点
			mExistGroup.clear();
			reloadSqlMapDir(null, C_ROOT_GROUP, new File(mRootDir),
					groupsElement);

			if (is != null) {
				is.close();
				is = null;
			}

			// 那些组已经不再存在了？那些组的文件已经全部不存在了？
			for (Iterator iterator = mSqlGroups.keySet().iterator(); iterator
					.hasNext();) {
				SqlMapGroup group = (SqlMapGroup) mSqlGroups.get(iterator.next());
				if (mExistGroup.get(group.getFullName()) != null) {
					continue;
				}
				String[] sqlMapNames = group.getSqlMapNameList();
				for (int i = 0; i < sqlMapNames.length; i++) {
					if (mSqlRecord.get(group.getFullName()
							+ C_GROUP_SEPARATOR + sqlMapNames[i]) != null) {
						mSqlRecord.remove(group.getFullName()
								+ C_GROUP_SEPARATOR + sqlMapNames[i]);
					}
				}
				iterator.remove();
			}
		}

		/**
		 * 重新加载目录
		 * 
		 * @param parentGroup
		 *            SqlMapGroup
		 * @param groupName
		 *            String
		 * @param dir
		 *            File
		 * @param groupsElement
		 *            Element
		 */
		private void reloadSqlMapDir(SqlMapGroup parentGroup,
				String groupName, File dir, Element groupsElement) {
			// 判断是否存在，如果存在，建立该组, 同时，读取其配置信息
			File[] files = dir.listFiles();
			boolean isSqlMapGroup = false;
			boolean isNew = false;
			// An existing group object is reused, so only groups that are both configured and
			// absent get a new object.
			FileSqlMapGroup sqlMapGroup = (FileSqlMapGroup) mSqlGroups
					.get(groupName);

			try {
				// 先获得组信息
				for (Iterator iterator = MetaData.getChildrenByTagName(
						groupsElement, "group"); iterator.hasNext();) {
					Element curElement = (Element) iterator.next();
					String curGroupName = curElement.getAttribute("name");

					// 是否含有该组
					if (curGroupName.equals(groupName)) {
						isSqlMapGroup = true;

						if (sqlMapGroup == null) {
							// 新增的数据
							isNew = true;
							sqlMapGroup = new FileSqlMapGroup(parentGroup,
									FileSqlMapFactoryService_Bak.this, groupName);
							sqlMapGroup.importData(curElement);
						} else {
							// A known group is updated in place through reload, so the same object
							// stays in mSqlGroups.
							sqlMapGroup.reload(curElement);
						}
						break;
					}
				}
			} catch (SqlMapDeploymentException sqlMapDepEx) {
				// A group whose config fails to import is dropped from mSqlGroups, and its subtree
				// is not scanned.
				mSqlGroups.remove(groupName);
				sqlMapGroup = null;
			}

			// 必须有配置信息存在
			if (isSqlMapGroup == false && sqlMapGroup != null) {
				String[] sqlMapNames = sqlMapGroup.getSqlMapNameList();
				for (int i = 0; i < sqlMapNames.length; i++) {
					if (mSqlRecord.get(sqlMapGroup.getFullName()
							+ C_GROUP_SEPARATOR + sqlMapNames[i]) != null) {
						mSqlRecord.remove(sqlMapGroup.getFullName()
								+ C_GROUP_SEPARATOR + sqlMapNames[i]);
					}
				}
				sqlMapGroup = null;
			}

			if (isNew && sqlMapGroup != null) {
				// A new group is published only after its import has succeeded, keyed by its full
				// name.
				mSqlGroups.put(sqlMapGroup.getFullName(), sqlMapGroup);
			}

			// 如果该组不存在, 那就什么也不做
			if (sqlMapGroup == null) {
				return;
			}

			// 设定为存在
			mExistGroup.put(sqlMapGroup.getFullName(), sqlMapGroup);

			// 将现有的信息复制下来
			String[] lastRecords = sqlMapGroup.getSqlMapNameList();
			sqlMapGroup.clear();

			// 再获得文件配置信息
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = null;
					if (files[i].isFile()) {
						file = files[i];
						String sqlMapRecFileName = file.getName();

						if (sqlMapRecFileName.toLowerCase().endsWith(
								C_XML_EXTENTION)) {
							sqlMapRecFileName = sqlMapRecFileName.substring(0,
									sqlMapRecFileName.length() - 4);
							sqlMapGroup.add(sqlMapRecFileName);
							// A new group queues every eligible file, as in the first load.
							if (isNew) { // 首次解析采用队列的方式进行缓冲
								// 如果不是重新加载且该组不需要重新加载的话， 应进行预解析
								if (!isReload() && !sqlMapGroup.isReload()
										&& sqlMapGroup.getLevel() >= getLevel()) {
									List queueInfo = new ArrayList();
									queueInfo.add(sqlMapGroup);
									queueInfo.add(sqlMapRecFileName);
									mQueue.push(queueInfo);
								}
							} else { // 增量解析
								// 文件级别重新解析
								if (files[i].lastModified() > lastCheckTime
										&& mSqlRecord.get(sqlMapGroup
												.getFullName()
												+ C_GROUP_SEPARATOR
												+ sqlMapRecFileName) != null) {
									mSqlRecord.remove(sqlMapGroup.getFullName()
											+ C_GROUP_SEPARATOR
											+ sqlMapRecFileName);
								}
								// 如果不是重新加载且该组不需要重新加载的话， 应进行预解析
								if (!isReload()
										&& !sqlMapGroup.isReload()
										&& sqlMapGroup.getLevel() >= getLevel()
										&& mSqlRecord.get(sqlMapGroup
												.getFullName()
												+ C_GROUP_SEPARATOR
												+ sqlMapRecFileName) == null) {
									List queueInfo = new ArrayList();
									queueInfo.add(sqlMapGroup);
									queueInfo.add(sqlMapRecFileName);
									mQueue.push(queueInfo);
								}
							}
						}
					} else {
						// 是否组的根目录
						String newGroup;
						// Child names are built as in initSqlMapDir, so config names keep the same
						// lowercase "a/b" form.
						if (groupName.equals(C_ROOT_GROUP)) {
							newGroup = files[i].getName().toLowerCase();
						} else {
							// 子目录的情况
							newGroup = groupName + C_GROUP_SLASH
									+ files[i].getName().toLowerCase();
						}

						// 初始化目录
						reloadSqlMapDir(sqlMapGroup, newGroup, files[i],
								groupsElement);
					}
				}
			}

			// 已删除文件对应的记录从缓存中移除
			String[] currentRecords = sqlMapGroup.getSqlMapNameList();
			for (int i = 0; i < lastRecords.length; i++) {
				boolean exist = false;
				for (int j = 0; j < currentRecords.length; j++) {
					if (currentRecords[j].equals(lastRecords[i])) {
						exist = true;
						break;
					}
				}

				if (exist == false) {
					if (mSqlRecord.get(sqlMapGroup.getFullName()
							+ C_GROUP_SEPARATOR + lastRecords[i]) != null) {
						mSqlRecord.remove(sqlMapGroup.getFullName()
								+ C_GROUP_SEPARATOR + lastRecords[i]);
					}
				}
			}
		}
	}

	/**
	 * 错误类
	 */
	private class MyErrorHandler implements ErrorHandler {

		/** 是否产生错误 */
		private boolean isError;

		/**
		 * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
		 */
		public void warning(SAXParseException exception) throws SAXException {
			// Warnings are only logged.
			getLogger().write(FSQL_00003, exception.getMessage());
		}

		/**
		 * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
		 */
		public void error(SAXParseException exception) throws SAXException {
			// Errors are logged and flagged but not rethrown, so the parse continues.
			isError = true;
			getLogger().write(FSQL_00004, exception.getMessage());
		}

		/**
		 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
		 */
		public void fatalError(SAXParseException exception) throws SAXException {
			isError = true;
			// Fatal errors are likewise logged and flagged without being rethrown from here.
			getLogger().write(FSQL_00005, exception.getMessage());
		}

		/**
		 * 是否抛出了错误
		 * 
		 * @return boolean
		 */
		public boolean isError() {
			return isError;
		}
	}

	/**
	 * 文件解析。
	 *  
	 */
	private class FileParser implements DaemonRunnable {

		/**
		 * @see tit.util.thread.DaemonRunnable#consume(java.lang.Object,
		 *      tit.util.thread.DaemonControl)
		 */
		public void consume(Object obj, DaemonControl con) throws Throwable {
			// A null item from the queue is skipped.
			if (obj == null) {
				return;
			}
			// The entry is the [group, recordName] list pushed by the directory scans.
			List queueInfo = (ArrayList) obj;
			SqlMapGroup sqlMapGroup = (SqlMapGroup) queueInfo.get(0);
			String sqlMapRecFileName = (String) queueInfo.get(1);
			// The returned record is discarded; the lasting effect is the cache entry that
			// createSqlMapRecord adds when caching is on. Failures propagate to the daemon.
			createSqlMapRecord(sqlMapGroup, sqlMapRecFileName);
		}

		/**
		 * @see tit.util.thread.DaemonRunnable#provide(tit.util.thread.DaemonControl)
		 */
		public Object provide(DaemonControl con) throws Throwable {
			// Each item processed by consume is taken from mQueue here.
			return mQueue.get();
		}

		/**
		 * @see tit.util.thread.DaemonRunnable#onStart()
		 */
		public boolean onStart() {
			return true;
		}

		/**
		 * @see tit.util.thread.DaemonRunnable#onStop()
		 */
		public boolean onStop() {
			return true;
		}

		/**
		 * @see tit.util.thread.DaemonRunnable#onSuspend()
		 */
		public boolean onSuspend() {
			return true;
		}

		/**
		 * @see tit.util.thread.DaemonRunnable#onResume()
		 */
		public boolean onResume() {
			return true;
		}

		/**
		 * @see tit.util.thread.DaemonRunnable#garbage()
		 */
		public void garbage() {
			try {
				// Entries left in the queue are parsed synchronously, one after another; the first
				// failure silently stops the drain.
				while (mQueue.size() > 0) {
					consume(mQueue.get(), mQueueDaemon);
				}
			} catch (Throwable t) { 
			}
		}
	}
}
