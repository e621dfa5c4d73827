/*
 * Loads SQL map definitions from XML files under a root directory into groups and records,
 * addressed as "group:record". startService reads a config XML that lists the allowed group names.
 * It then walks the directory tree, where each subdirectory becomes a group only if the config
 * names it. It queues records for a FileParser daemon that parses and caches them ahead of use.
 * getSqlMapRecord parses on demand when a record is not cached, and parses again when the file is
 * newer than the time stored in mSqlRead. A FileReloadChecker daemon rereads the config and
 * rescans the tree, evicting changed or deleted records and dropping groups that are gone. The
 * three synchronized maps are shared by callers and both daemons, and startService must run before
 * any lookup.
 */
package tit.service.sqlmap;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * Acts as the SqlMapFactory and exposes its settings through the MBean interface; startService and
 * stopService bracket the period in which lookups work.
 */
public class FileSqlMapFactoryService extends ServiceBase implements SqlMapFactory, FileSqlMapFactoryServiceMBean
{
	protected DocumentBuilder mBuilder = null;

	/**
	 * Resolved in startService through ServiceManagerFactory; when no name is set, mCacheService
	 * takes mDefaultCache instead.
	 */
	protected ServiceName mCacheServiceName;
	protected CacheMap mCacheService;

	private CacheMap mDefaultCache; //defaultCache

	/**
	 * When true, isReloadGroup answers true for every group and scans queue nothing for eager
	 * parsing. The config's "reload" element overwrites it at start and on each reload pass.
	 */
	protected boolean mReload = false;
	/**
	 * When false, createSqlMapRecord stores nothing, so every getSqlMapRecord call parses the file
	 * again.
	 */
	protected boolean mCache = true;
	protected boolean mMonitoring = false;

	protected String mRootDir = null;
	protected String mConfigUrl = null;
	/**
	 * Interval in milliseconds that the reload checker sleeps between passes; a value of 0 or
	 * below at start means no checker daemon is created.
	 */
	protected int mFileCheckInterval = 1 * 1000;

	/**
	 * Group name to group, for example "default" or "orders/daily".
	 */
	protected Map mSqlGroups = Collections.synchronizedMap(new HashMap());
	/**
	 * Parsed records keyed by full name; lookups build the key as group name, colon, record name.
	 */
	private Map mSqlRecord = Collections.synchronizedMap(new HashMap());
	/**
	 * Same keys as mSqlRecord, mapped to the file's lastModified value at parse time;
	 * getSqlMapRecord compares against it.
	 */
	private Map mSqlRead = Collections.synchronizedMap(new HashMap());

	/**
	 * Holds two-element lists of [group, record name], pushed by directory scans and taken by
	 * FileParser.
	 */
	protected Queue mQueue;
	protected Daemon mQueueDaemon;
	protected Daemon mReloadChecer;

	/**
	 * Groups whose own level is at least this value are parsed eagerly. Set from the config's
	 * "level" element.
	 */
	protected int mLevel = 0;

	private static final String C_GROUP_SEPARATOR = ":"; //sql 구루프이름과 sql이름을 ":" 을 사용하여 구분.

	private static final String C_GROUP_SLASH = "/";

	private static final String C_ROOT_GROUP = "default";
	private static final String C_XML_EXTENTION = "xml";
	private static final String C_XSQL_EXTENTION = "xsql";
	/**
	 * Defaults to "xml" and becomes "xsql" when the SQLMAP_VERSION property is "3.0". Only files
	 * ending in it are records.
	 */
	private String mFileExtention = C_XML_EXTENTION;
	private static final String C_FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * Message codes written to the logger and looked up in the message record factory.
	 */
	private static final String FSQL_ = "FSQL_";

	private static final String FSQL_0 = "FSQL_0";
	private static final String FSQL_00 = "FSQL_00";

	private static final String FSQL_000 = "FSQL_000";
	private static final String FSQL_0000 = "FSQL_0000";

	private static final String FSQL_00001 = "FSQL_00001";
	private static final String FSQL_00002 = "FSQL_00002";
	private static final String FSQL_00003 = "FSQL_00003";
	private static final String FSQL_00004 = "FSQL_00004";
	private static final String FSQL_00005 = "FSQL_00005";
	private static final String FSQL_00006 = "FSQL_00006";

	/**
	 * sql 구루프 정보를 주어진 groupName을 사용하여 구한다.
	 * 
	 * @param groupName
	 * @return
	 */
	public SqlMapGroup getSqlMapGroup(String groupName)
	{
		// An unknown group raises SqlMapGroupNotFoundException rather than returning null.
		Object sqlMapGroup = mSqlGroups.get(groupName);
		if (sqlMapGroup == null)
		{
			throw new SqlMapGroupNotFoundException(groupName);
		}
		return (SqlMapGroup)sqlMapGroup;
	}

	/**
	 * sql 정보를 주어진 groupName과 recordName을 사용하여 구한다.
	 * 
	 * @param groupName
	 * @param recordName
	 * @return
	 */
	public SqlMapRecord getSqlMapRecord(String groupName, String recordName)
	{
		String recName = groupName + C_GROUP_SEPARATOR + recordName;
		try
		{
			Object sqlRecord = mSqlRecord.get(recName);
			SqlMapRecord sqlMapRecord;
			// Not cached, which is always the case when mCache is false: resolve the file and
			// parse it now.
			if (sqlRecord == null)
			{
				sqlMapRecord = (SqlMapRecord)createSqlMapRecord(getSqlMapGroup(groupName), recordName);
			}
			else
			{
				sqlMapRecord = (SqlMapRecord)sqlRecord;
				Long lastReadTime = (Long)mSqlRead.get(sqlMapRecord.getFullName());
				SqlMapGroup sqlMapGroup = getSqlMapGroup(groupName);
				String groupFullName = sqlMapGroup.getFullName();
				String packageDirName;
				if (groupFullName.equals(C_ROOT_GROUP))
					packageDirName = "";
				else
					packageDirName = groupFullName + C_FILE_SEPARATOR;

				// Tries the path from SqlUtility first, then root + "/" + package dir + name + "."
				// + upper-case extension. For example, record "user" in the root group falls back
				// to mRootDir + "/user.XML".
				File sqlmapRecord = new File(SqlUtility.getSqlMapRecName(mRootDir, packageDirName + recordName));
				if (!sqlmapRecord.exists())
				{
					sqlmapRecord = new File(mRootDir + "/" + packageDirName + recordName + "." + mFileExtention.toUpperCase());
				}
				if (!sqlmapRecord.exists())
				{
					throw new SqlMapRecordNotFoundException(sqlmapRecord.getName() + " is invalid.");
				}
				// Parses again only if the file changed after the stored read time; with no stored
				// time, the cached record is returned as is.
				if (lastReadTime != null && sqlmapRecord.lastModified() > lastReadTime.longValue())
					sqlMapRecord = createSqlMapRecord(sqlmapRecord, sqlMapGroup, recordName);
			}
			return sqlMapRecord;
		}
		catch (SqlMapGroupNotFoundException smgnf)
		{
			throw smgnf;
		}
		catch (Exception e)
		{
			throw new SqlMapRecordNotFoundException(e.getMessage());
		}
	}

	/**
	 * "group:record" 형식의 이름으로 sql 정보를 구한다. 그룹이 없으면 default 그룹을 사용한다.
	 * 
	 * @param recordName
	 * @return(SqlMapRecord)
	 */
	public SqlMapRecord getSqlMapRecord(String recordName)
	{
		// Splits at the first colon: "orders:list" gives group "orders" and record "list", "a:b:c"
		// gives group "a" and record "b:c", and "list" goes to group "default".
		int index = recordName.indexOf(C_GROUP_SEPARATOR);
		String groupName;
		if (index == -1) //default group
		{
			groupName = C_ROOT_GROUP;
		}
		else
		{
			groupName = recordName.substring(0, index);
			recordName = recordName.substring(index + 1);
		}
		return getSqlMapRecord(groupName, recordName);
	}

	public String getSqlMapDirPath()
	{
		return mRootDir;
	}

	public boolean isReload()
	{
		return mReload;
	}

	public void setReload(boolean reload)
	{
		mReload = reload;
	}

	public void setSqlMapDirPath(String dir)
	{
		this.mRootDir = Utility.getSystemPath(dir);
	}

	public void setCacheServiceName(ServiceName serviceName)
	{
		mCacheServiceName = serviceName;
	}

	public ServiceName getCacheServiceName()
	{
		return mCacheServiceName;
	}

	public CacheMap getDefaultCache()
	{
		return mDefaultCache;
	}

	public void setDefaultCache(CacheMap defaultCache)
	{
		mDefaultCache = defaultCache;
	}

	public String[] getReloadGroupName()
	{
		return null; //without result
	}

	public void startService() throws Exception
	{
		// Fresh maps, so a restarted service starts without groups or records left from before.
		mSqlGroups = Collections.synchronizedMap(new HashMap());
		mSqlRecord = Collections.synchronizedMap(new HashMap());
		mSqlRead = Collections.synchronizedMap(new HashMap());

		if (ServiceManagerFactory.getProperty("SQLMAP_VERSION") != null)
		{
			if (ServiceManagerFactory.getProperty("SQLMAP_VERSION").equals("3.0"))
			{
				this.mFileExtention = C_XSQL_EXTENTION;
			}
		}

		// A root directory is required; it must also exist as a directory, which the check below
		// enforces.
		if (mRootDir == null || "".equals(mRootDir))
		{
			getLogger().write(FSQL_00001);
			throw new SystemAppException(FSQL_00001, getMessageRecordFactory().findMessage(FSQL_00001), null);
		}

		if (mCacheServiceName == null || "".equals(mCacheServiceName))
		{
			setDefaultCache(mDefaultCache);
			mCacheService = mDefaultCache;
		}
		else
		{
			mCacheService = (CacheMap)ServiceManagerFactory.getServiceObject(this.mCacheServiceName);
		}

		File sqlMapDir = new File(mRootDir);
		if (sqlMapDir.exists() == false || sqlMapDir.isDirectory() == false)
		{
			getLogger().write(FSQL_00002, mRootDir);
			throw new SystemAppException(FSQL_00002,
					getMessageRecordFactory().findEmbedMessage(FSQL_00002, mRootDir), null);
		}

		// The queue and its consumer daemon must run before scanning, because initSqlMapDir pushes
		// records onto mQueue.
		DefaultQueueService queue = new DefaultQueueService();
		queue.create();
		queue.start();
		queue.accept();
		mQueue = queue;
		mQueueDaemon = new Daemon(new FileParser());
		mQueueDaemon.start();

		// Without a resolvable config URL the start fails with IllegalAccessException.
		URL url = Utility.convertServicePathToURL(mConfigUrl); //config.XML file
		InputStream is = null;
		if (url != null)
		{
			is = url.openStream();
			try
			{
				initSqlMapGroupData(is);
			}
			finally
			{
				is.close();
			}
			// The reload checker exists only when the config loaded and the interval is positive.
			if (mFileCheckInterval > 0) //file Update 주기입력
			{
				mReloadChecer = new Daemon(new FileReloadChecker());
				mReloadChecer.start();
			}
		}
		else //config.XML file not found
		{
			throw new IllegalAccessException("SqlMap Config file is not found.");
		}

		// Registration comes last, after the groups from the first scan are in mSqlGroups.
		SqlMapManagerUtility.registerSqlMapFactory(this);
	}

	public void stopService() throws Exception
	{
		// Releases the queue, stops both daemons, then swaps in empty maps so later lookups find
		// no group.
		if (mQueue != null)
		{
			mQueue.release();
			mQueue = null;
		}

		if (mQueueDaemon != null)
		{
			mQueueDaemon.stop();
			mQueueDaemon = null;
		}

		if (mReloadChecer != null)
		{
			mReloadChecer.stop();
			mReloadChecer = null;
		}
		mSqlGroups = Collections.synchronizedMap(new HashMap());
		mSqlRecord = Collections.synchronizedMap(new HashMap());
		mSqlRead = Collections.synchronizedMap(new HashMap());
	}

	// protected - not public 
	protected boolean isReloadGroup(String groupName)
	{
		// True when reload is on globally or for this group; an unknown group is false unless the
		// global flag is set.
		if (mReload)
			return true;
		SqlMapGroup sqlMapGroup = (SqlMapGroup)mSqlGroups.get(groupName);
		if (sqlMapGroup != null && sqlMapGroup.isReload())
			return true;
		else
			return false;
	}

	public boolean containsGroup(String groupName)
	{
		return mSqlGroups.containsKey(groupName);
	}

	/**
	 * Checks only the group's list of record names from the directory scan, not whether the record
	 * has been parsed.
	 */
	public boolean containsRecord(String groupName, String recordName)
	{
		if (containsGroup(groupName))
		{
			SqlMapGroup sqlMapGroup = getSqlMapGroup(groupName);
			return sqlMapGroup.contains(recordName);
		}
		else
			return false;
	}

	public boolean containsRecord(String recordName)
	{
		// Same group split as getSqlMapRecord(String), with "default" when no colon is present.
		if (recordName.indexOf(C_GROUP_SEPARATOR) == -1)
		{
			return containsRecord(C_ROOT_GROUP, recordName);
		}
		else
		{
			int index = recordName.indexOf(C_GROUP_SEPARATOR);
			String groupName = recordName.substring(0, index);
			return containsRecord(groupName, recordName.substring(index + 1));
		}
	}

	// sql map 파일 파싱 시 검증을 하지 않는다.
	public boolean isValidate()
	{
		// Read by createBuiler, so record files are parsed without DTD validation.
		return false;
	}

	/**
	 * Config 파일을 파싱하여 sql 그룹 정보를 초기화한다.
	 *
	 * @throws Exception
	 */
	private void initSqlMapGroupData(InputStream is) throws Exception
	{
		// The config's root element may carry "level", "reload", "monitoring" and "groups"
		// children. Their values replace anything set through setters. A non-integer level throws
		// NumberFormatException and fails the start.
		Document document = createConfigBuiler().parse(is);
		Element sqlMapGroups = document.getDocumentElement();
		Element levelElement = MetaData.getUniqueChild(sqlMapGroups, "level");
		if (levelElement != null)
		{
			mLevel = Integer.parseInt(MetaData.getElementContent(levelElement, "0"));
		}
		mReload = MetaData.getOptionalChildBooleanContent(sqlMapGroups, "reload");
		mMonitoring = MetaData.getOptionalChildBooleanContent(sqlMapGroups, "monitoring");
		Element groupsElement = MetaData.getOptionalChild(sqlMapGroups, "groups");

		// The scan starts with the root directory as group "default" and no parent.
		initSqlMapDir(null, C_ROOT_GROUP, new File(mRootDir), groupsElement);

		if (is != null)
		{
			is.close();
			is = null;
		}
	}

	/**
	 * Registers the group first, then keeps it only if a "group" element has a name attribute
	 * equal to groupName. An unlisted group, or one whose import throws SqlMapDeploymentException,
	 * is removed, and its whole subdirectory tree is skipped.
	 */
	protected void initSqlMapDir(SqlMapGroup parentGroup, String groupName, File baseDir, Element groupsElement)
	{
		FileSqlMapGroup sqlMapGroup = new FileSqlMapGroup(parentGroup, this, groupName);
		mSqlGroups.put(groupName, sqlMapGroup);
		boolean chkGroup = false;
		try
		{
			Iterator iter = MetaData.getChildrenByTagName(groupsElement, "group");
			while (iter.hasNext())
			{
				Element groupElement = (Element)iter.next();
				if (groupElement.getAttribute("name").equals(groupName))
				{
					chkGroup = true;
					sqlMapGroup.importData(groupElement);
					break;
				}
			}
		}
		catch (SqlMapDeploymentException e)
		{
			chkGroup = false;
			mSqlGroups.remove(groupName);
			sqlMapGroup = null;
		}
		if (!chkGroup)
		{
			mSqlGroups.remove(groupName);
			sqlMapGroup = null;
		}
		if (sqlMapGroup == null)
			return; //Config File에 그룹이 없으면 종료
		// listFiles returns null when baseDir is not a readable directory; the group then stays
		// registered with no records.
		File[] files = baseDir.listFiles();
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				File file = null;
				if (files[i].isFile())
				{
					String fileName = files[i].getName();

					// The name is lower-cased before matching, so "USER.XML" matches too. The
					// substring drops the extension and its dot: "user.xml" has length 8, minus 3
					// + 1, which gives "user".
					if (fileName.toLowerCase().endsWith(mFileExtention))
					{
						String recordName = fileName.substring(0, fileName.length() - (mFileExtention.length() + 1));
						sqlMapGroup.add(recordName);
						// Eager parsing happens only when no reload flag is set and the group's
						// level reaches the factory level. For example, with factory level 2, a
						// level-1 group is parsed lazily on first lookup.
						if (isReload() == false && sqlMapGroup.isReload() == false && sqlMapGroup.getLevel() >= getLevel())
						{
							List qObj = new ArrayList();
							qObj.add(sqlMapGroup);
							qObj.add(recordName);
							mQueue.push(qObj);
						}
					}

				}
				else
				{
					// Subdirectory names are lower-cased. A child of the root group becomes
					// "orders", and a deeper one "orders/daily". The config's group names must
					// match these strings exactly.
					String subGroup;
					if (groupName.equals(C_ROOT_GROUP))
						subGroup = files[i].getName().toLowerCase(); //자식 디렉토리
					else
						subGroup = groupName + "/" + files[i].getName().toLowerCase();

					initSqlMapDir(sqlMapGroup, subGroup, files[i], groupsElement);
				}
			}
		}
	}

	/**
	 * return createSqlMapRecord(null,group,recordName);
	 * 
	 * @param group(SqlMapGroup)
	 * @param recordName(String)
	 * @return(SqlMapRecord)
	 * @throws Exception
	 */
	private SqlMapRecord createSqlMapRecord(SqlMapGroup group, String recordName) throws Exception
	{
		// A null file makes the overload resolve the path from the group and record name.
		return createSqlMapRecord(null, group, recordName);
	}

	private SqlMapRecord createSqlMapRecord(File recordFile, SqlMapGroup group, String recordName)
			throws Exception
	{
		// Same two-step path resolution as in getSqlMapRecord, failing when neither candidate
		// exists.
		if (recordFile == null)
		{
			String groupFullName = group.getFullName();
			String packageDirName;
			if (groupFullName.equals(C_ROOT_GROUP))
				packageDirName = "";
			else
				packageDirName = groupFullName + C_FILE_SEPARATOR;

			recordFile = new File(SqlUtility.getSqlMapRecName(mRootDir, packageDirName + recordName));
			if (!recordFile.exists())
				recordFile = new File(mRootDir + "/" + packageDirName + recordName + "."
						+ mFileExtention.toUpperCase());
			if (!recordFile.exists())
			{
				throw new SqlMapRecordNotFoundException(recordFile.getName() + " is invalid.");
			}
		}

		InputStream is = recordFile.toURL().openStream();
		FileSqlMapRecord sqlMapRecord = new FileSqlMapRecord();
		try
		{
			Document document = createBuiler().parse(is);
			sqlMapRecord.importData(group, recordName, document.getDocumentElement());
			// The stored lastModified value is the baseline that getSqlMapRecord and the reload
			// checker's eviction compare against.
			if (mCache)
			{
				mSqlRecord.put(sqlMapRecord.getFullName(), sqlMapRecord);
				Long lastUpdated = new Long(recordFile.lastModified());
				mSqlRead.put(sqlMapRecord.getFullName(), lastUpdated);
			}
		}
		finally
		{
			is.close();
		}
		is = null;
		return sqlMapRecord;
	}

	/**
	 * Builds a new parser on every call, with validation per isValidate, TitEntityResolver for
	 * external entities, and MyErrorHandler for logging.
	 */
	private DocumentBuilder createBuiler()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(isValidate());
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new TitEntityResolver());
			MyErrorHandler eh = new MyErrorHandler();
			builder.setErrorHandler(eh);
			return builder;
		}
		catch (ParserConfigurationException pce)
		{
			return null;
		}
	}

	/**
	 * The config is parsed with a default-factory builder, with no entity resolver or error
	 * handler set.
	 */
	private DocumentBuilder createConfigBuiler()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder;
		}
		catch (ParserConfigurationException pce)
		{
			return null;
		}
	}

	public String getServiceConfigUrl()
	{
		return mConfigUrl;
	}

	public void setServiceConfigUrl(String url)
	{
		mConfigUrl = Utility.getSystemPath(url);
	}

	public int getLevel()
	{
		return mLevel;
	}

	public void setLevel(int level)
	{
		mLevel = level;
	}

	public void setMonitoring(boolean monitoring)
	{
		mMonitoring = monitoring;
	}

	public boolean isMonitoring()
	{
		return mMonitoring;
	}

	public Set groupNameSet()
	{
		// A live view of the synchronized map; iterating it needs a lock on mSqlGroups, as
		// reloadSqlMapGroupData does.
		return mSqlGroups.keySet();
	}

	public int getFileCheckInterval()
	{
		return mFileCheckInterval;
	}

	public void setFileCheckInterval(int fileCheckInterval)
	{
		mFileCheckInterval = fileCheckInterval;
	}

	public boolean isCache()
	{
		return mCache;
	}

	public void setCache(boolean cache)
	{
		mCache = cache;
	}

	/**
	 * Logs each parser warning, error and fatal error under its own message code and does not
	 * rethrow. A recoverable error therefore does not stop the parse, and isError records that one
	 * occurred.
	 */
	private class MyErrorHandler implements ErrorHandler
	{
		private boolean isError;

		public void warning(SAXParseException exception) throws SAXException
		{
			getLogger().write(FSQL_00003, exception.getMessage());
		}

		public void error(SAXParseException exception) throws SAXException
		{
			isError = true;
			getLogger().write(FSQL_00004, exception.getMessage());
		}

		public void fatalError(SAXParseException exception) throws SAXException
		{
			isError = true;
			getLogger().write(FSQL_00005, exception.getMessage());
		}

		public boolean isError()
		{
			return isError;
		}
	}

	/**
	 * provide rereads the config and rescans the tree; consume only sleeps mFileCheckInterval
	 * milliseconds.
	 */
	private class FileReloadChecker implements DaemonRunnable
	{

		/**
		 * Files modified after this time have their cached records evicted; it is reset after each
		 * pass.
		 */
		private long lastCheckTime = System.currentTimeMillis();
		/**
		 * Full names of the groups reached in the current pass; every other group is purged at the
		 * end of the pass.
		 */
		private Map mExistGroup = new HashMap();

		public boolean onStart()
		{
			return true;
		}

		public boolean onStop()
		{
			return true;
		}

		public void garbage()
		{
		}

		public boolean onSuspend()
		{
			return true;
		}

		public boolean onResume()
		{
			return true;
		}

		public Object provide(DaemonControl control) throws Throwable
		{
			URL url = Utility.convertServicePathToURL(mConfigUrl); //config 
			InputStream is = null;
			if (url != null)
			{
				is = url.openStream();
				try
				{
					reloadSqlMapGroupData(is);
				}
				finally
				{
					is.close();
				}
			}
			// The next pass compares file times against the end of this one.
			lastCheckTime = System.currentTimeMillis();
			return null;
		}

		public void consume(Object obj, DaemonControl control) throws Throwable
		{
			try
			{
				// An interrupt only cuts the sleep short.
				Thread.currentThread().sleep(mFileCheckInterval);
			}
			catch (InterruptedException e)
			{
			}
		}

		private void reloadSqlMapGroupData(InputStream is) throws Exception
		{
			Document document = createConfigBuiler().parse(is);
			Element sqlMapGroups = document.getDocumentElement();
			Element levelElement = MetaData.getUniqueChild(sqlMapGroups, "level");
			if (levelElement != null)
			{
				mLevel = Integer.parseInt(MetaData.getElementContent(levelElement, "0"));
			}
			mReload = MetaData.getOptionalChildBooleanContent(sqlMapGroups, "reload");
			mMonitoring = MetaData.getOptionalChildBooleanContent(sqlMapGroups, "monitoring");
			Element groupsElement = MetaData.getOptionalChild(sqlMapGroups, "groups");
			// Cleared so that only groups reached in this pass count as existing.
			mExistGroup.clear();
			reloadSqlMapDir(null, C_ROOT_GROUP, new File(mRootDir), groupsElement);
			if (is != null)
			{
				is.close();
				is = null;
			}

			// Locks the map because it iterates the synchronized map's key set. The sweep drops
			// the groups not reached in this pass, together with their cached records. These are
			// groups under a parent removed from the config, or whose directory is gone.
			synchronized (mSqlGroups)
			{
				Iterator iter = mSqlGroups.keySet().iterator();
				while (iter.hasNext())
				{
					SqlMapGroup sg = (SqlMapGroup)mSqlGroups.get(iter.next());
					if (mExistGroup.get(sg.getFullName()) != null)
					{
						continue;
					}
					String[] keys = sg.getSqlMapNameList();
					for (int i = 0; i < keys.length; i++)
					{
						String fullGroupName = sg.getFullName() + C_GROUP_SEPARATOR + keys[i];
						if (mSqlRecord.get(fullGroupName) != null)
						{
							mSqlRecord.remove(fullGroupName);
							mSqlRead.remove(fullGroupName);
						}
					}
					iter.remove();
				}
			}
		}

		private void reloadSqlMapDir(SqlMapGroup parentGroup, String groupName, File baseDir,
				Element groupsElement)
		{
			//Group 이 config file 에 있는지 검색한다.
			FileSqlMapGroup sqlMapGroup = (FileSqlMapGroup)mSqlGroups.get(groupName);
			boolean chkGroup = false;
			boolean isNewGroup = false;
			try
			{
				Iterator iter = MetaData.getChildrenByTagName(groupsElement, "group");
				while (iter.hasNext())
				{
					Element groupElement = (Element)iter.next();
					if (groupElement.getAttribute("name").equals(groupName))
					{
						chkGroup = true;
						// A group newly listed in the config is created and imported; a known
						// group reloads its element in place.
						if (sqlMapGroup == null)
						{
							isNewGroup = true;
							sqlMapGroup = new FileSqlMapGroup(parentGroup, FileSqlMapFactoryService.this, groupName);
							sqlMapGroup.importData(groupElement);
						}
						else
						{
							sqlMapGroup.reload(groupElement);
						}
						break;
					}
				}
			}
			catch (SqlMapDeploymentException e)
			{
				chkGroup = false;
				mSqlGroups.remove(groupName);
				sqlMapGroup = null;
			}

			// A known group no longer in the config loses its cached records and its map entry.
			// Its subdirectories are not visited, so the sweep in the caller purges its child
			// groups.
			if (!chkGroup && sqlMapGroup != null)
			{
				String[] keys = sqlMapGroup.getSqlMapNameList();
				for (int i = 0; i < keys.length; i++)
				{
					String fullGroupName = sqlMapGroup.getFullName() + C_GROUP_SEPARATOR + keys[i];
					if (mSqlRecord.get(fullGroupName) != null)
					{
						mSqlRecord.remove(fullGroupName);
						mSqlRead.remove(fullGroupName);
					}
				}
				mSqlGroups.remove(groupName);
				sqlMapGroup = null;
			}
			if (sqlMapGroup == null)
			{
				return;
			}
			// Put again so new groups are registered, and mark the group as reached in this pass.
			mSqlGroups.put(groupName, sqlMapGroup);
			mExistGroup.put(sqlMapGroup.getFullName(), sqlMapGroup);
			// Snapshot of the old record names, taken before clear, used to detect deleted files
			// after the rescan.
			String[] keys = sqlMapGroup.getSqlMapNameList();
			sqlMapGroup.clear();
			//Group Directory Check
			File[] files = baseDir.listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					File file = null;
					if (files[i].isFile())
					{
						String fileName = files[i].getName();
						if (fileName.toLowerCase().endsWith(mFileExtention))
						{
							String recordName = fileName.substring(0, fileName.length()
									- (mFileExtention.length() + 1));
							sqlMapGroup.add(recordName);
							// A new group is queued under the same conditions as in the startup
							// scan.
							if (isNewGroup)
							{
								if (isReload() == false && sqlMapGroup.isReload() == false
										&& sqlMapGroup.getLevel() >= getLevel())
								{
									List qObj = new ArrayList();
									qObj.add(sqlMapGroup);
									qObj.add(recordName);
									mQueue.push(qObj);
								}
							}
							else
							{
								String fullGroupName = sqlMapGroup.getFullName() + C_GROUP_SEPARATOR + recordName;
								// A file changed since the last pass loses its cached record. For
								// example, with lastCheckTime T and the file modified at T+500,
								// the record is evicted. When the eager conditions hold, it and
								// any never-parsed record are then queued again.
								if (files[i].lastModified() > lastCheckTime)
								{
									if (mSqlRecord.get(fullGroupName) != null)
									{
										mSqlRecord.remove(fullGroupName);
										mSqlRead.remove(fullGroupName);
										file = null;
									}
								}
								if (isReload() == false && sqlMapGroup.isReload() == false
										&& sqlMapGroup.getLevel() >= getLevel())
								{
									if (mSqlRecord.get(fullGroupName) == null)
									{
										List qObj = new ArrayList();
										qObj.add(sqlMapGroup);
										qObj.add(recordName);
										mQueue.push(qObj);
									}
								}
							}
						}
					}
					else
					{
						String subGroup;
						if (groupName.equals(C_ROOT_GROUP))
							subGroup = files[i].getName().toLowerCase();
						else
							subGroup = groupName + "/" + files[i].getName().toLowerCase();

						reloadSqlMapDir(sqlMapGroup, subGroup, files[i], groupsElement);
					}
				}
			}
			// 삭제된 파일의 캐시를 제거한다.
			String[] currKeys = sqlMapGroup.getSqlMapNameList();
			for (int k = 0; k < keys.length; k++)
			{
				boolean isNext = false;
				for (int p = 0; p < currKeys.length; p++)
				{
					if (currKeys[p].equals(keys[k]))
					{
						isNext = true;
						break;
					}
				}
				if (!isNext)
				{
					String fullGroupName = sqlMapGroup.getFullName() + C_GROUP_SEPARATOR + keys[k];
					if (mSqlRecord.get(fullGroupName) != null)
					{
						mSqlRecord.remove(fullGroupName);
						mSqlRead.remove(fullGroupName);
					}
				}
			}
		}
	}

	/**
	 * Drains the queue: provide takes the next item and consume parses it through
	 * createSqlMapRecord, which also caches it. garbage handles the remaining items and ignores
	 * any error.
	 */
	private class FileParser implements DaemonRunnable
	{

		public boolean onStart()
		{
			return true;
		}

		public boolean onStop()
		{
			return true;
		}

		public void garbage()
		{
			try
			{
				while (mQueue.size() > 0)
				{
					consume(mQueue.get(), mQueueDaemon);
				}
			}
			catch (Throwable e)
			{
			}
		}

		public boolean onSuspend()
		{
			return true;
		}

		public boolean onResume()
		{
			return true;
		}

		public Object provide(DaemonControl control) throws Throwable
		{
			return mQueue.get();
		}

		public void consume(Object obj, DaemonControl control) throws Throwable
		{
			// A null item is skipped, so nothing is parsed for it.
			if (obj == null)
			{
				return;
			}
			else
			{
				// Item layout is [group, record name], as pushed by the directory scans.
				List qObj = (ArrayList)obj;
				SqlMapGroup sg = (SqlMapGroup)qObj.get(0);
				String r = (String)qObj.get(1);
				createSqlMapRecord(sg, r);
			}
		}
	}
}
