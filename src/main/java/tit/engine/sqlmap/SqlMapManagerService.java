/*
 * Manages an on-disk store of SQL map records: each group is a directory under mRootDir, each
 * record is a file inside it, and a separate XML config file lists the groups with their reload,
 * monitoring, level and description settings. startService must run first, because it checks that
 * a config path is set, picks the record file extension and writes a default config when none
 * exists. Group operations change both the directory tree and the config: they parse the config
 * into a DOM, edit its group elements and write it back through rewriteXml. Record operations
 * leave the config alone and work on files only. Every group and record path goes through
 * fileUnderRoot, which rejects anything that resolves outside the root directory.
 */
package tit.engine.sqlmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.Utility;
import tit.base.metadata.MetaData;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlUtility;

/**
 * SqlMap Service
 */
public class SqlMapManagerService extends ServiceBase implements SqlMapManager, SqlMapManagerServiceMBean {
    /**
     * Root directory that holds the group directories and record files. setSqlMapDirPath resolves
     * a relative value against WORK_DIR, and fileUnderRoot measures each group and record path
     * against it.
     */
    protected String mRootDir;
    /**
     * Location of the group config file. It is read as a service path but written back as a plain
     * file path.
     */
    protected String mConfigUrl;
    /**
     * Charset named in the written XML declarations, and used by rewriteXml and addSqlMapRecord to
     * encode their output.
     */
    protected String mCharset = "euc-kr";
    /**
     * Passed to the transformer in rewriteXml as its indent output property.
     */
    protected boolean mIndent = true;

    private static final String C_XML_EXTENTION = "xml";
    private static final String C_XSQL_EXTENTION = "xsql";
    /**
     * Extension that deleteSqlMapRecord appends to record names. startService switches it to
     * "xsql" when SQLMAP_VERSION is "3.0".
     */
    private String mFileExtention = "xml";
    
    private static final String C_GROUP_SLASH = "/";
    private static final String C_GROUP_SEPARATOR = ":";
    /**
     * Joins a group name and a record name into a relative path in addSqlMapRecord and
     * deleteSqlMapRecord.
     */
    private static final String C_FILE_SEPARATOR = System.getProperty("file.separator");
    
    /**
     * Group whose records sit directly under the root directory rather than in a subdirectory. A
     * null group is handled the same way.
     */
    private static final String C_ROOT_GROUP = "default";

    private static final String NAME_ATTRIBUTE =       "name";
    private static final String LEVEL_TAG =     	   "level";
    private static final String MONITORING_TAG = 	   "monitoring";
    private static final String RELOAD_TAG =           "reload";
    private static final String DESCRIPTION_TAG =      "description";
    private static final String GROUP_TAG =			   "group";
    private static final String GROUPS_TAG =			   "groups";

    /**
     * Service Start
     * @exception Exception Service Start 중 Error
     */
	@Override
	public void startService() throws Exception {
		// A config path is required because every group operation reads and rewrites that file.
		if(mConfigUrl==null || mConfigUrl.equals("")) {
			throw new IllegalArgumentException("SqlMap Config file is null.");
		}
		// The extension chosen here is the one deleteSqlMapRecord later looks for, so it has to be
		// settled before any record is deleted.
		if(ServiceManagerFactory.getProperty("SQLMAP_VERSION")!=null && 
				ServiceManagerFactory.getProperty("SQLMAP_VERSION").equals("3.0")) {
			mFileExtention = C_XSQL_EXTENTION;
		}
		try {
			// The converted URL is discarded. This call only decides, through the
			// IllegalArgumentException path, whether the default config below gets written.
			Utility.convertServicePathToURL(mConfigUrl);
		} catch (IllegalArgumentException ie) {
			//config file was not found so create a default file
			String configXml = "<?xml version=\"1.0\" encoding=\""+mCharset+"\"?>\n";
			// The default config sets top-level reload, monitoring and level, and lists a single
			// "default" group with the same settings and an empty description. This is the same
			// structure the group methods later edit.
			configXml += "<sqlmap-config>\n";
			configXml += "<reload>true</reload>\n";
			configXml += "<monitoring>true</monitoring>\n";
			configXml += "<level>100</level>\n";
			configXml += "<groups>\n";
			configXml += "<group name=\""+C_ROOT_GROUP+"\">\n";
			configXml += "<reload>true</reload>\n";
			configXml += "<monitoring>true</monitoring>\n";
			configXml += "<level>100</level>\n";
			configXml += "<description></description>\n";
			configXml += "</group>\n";
			configXml += "</groups>\n";
			configXml += "</sqlmap-config>\n";
			FileWriter wr = null;
			// The config is written as a plain file here, so mConfigUrl must also work as a
			// file-system path.
			File file = new File(mConfigUrl);
			try {
				wr = new FileWriter(file);
				wr.write(configXml);
				wr.flush();
			} catch (IOException e) {
				// A write failure is rethrown, so startService fails instead of running without a
				// config.
				throw new SqlMapException(e);
			} finally {
				if (wr != null) {
					try {
						// Close errors are ignored once the content has already been flushed.
						wr.close();
					} catch (IOException e) {}
				}
			}
		}
	}
	
    /**
     * SqlMap Group을 추가한다.
     * 
     * @param groupInfo SqlMap 정보
     * @exception SqlMapException SqlMap Group 추가시 에러
     */
    public void addSqlMapGroup(SqlMapGroupInfo groupInfo) throws SqlMapException {  
    	String groupName = groupInfo.getGroupName();
    	String reload = groupInfo.getReload();
    	String monitoring = groupInfo.getMonitoring();
    	String description = groupInfo.getDescription();
    	String level = groupInfo.getLevel();
		
    	// The group directory path is built from the root and the group name, and fileUnderRoot
    	// checks it before anything is created.
    	String sqlmapPathName = SqlUtility.getSqlMapName(mRootDir, groupName);
    	File file = fileUnderRoot(sqlmapPathName);
    	// An existing directory means the group already exists. The duplicate exception is
    	// therefore thrown before the config is read or changed.
    	if (!file.exists()) {
    		file.mkdir();
    	} else {
    		throw new SqlMapGroupNameDuplicateException(groupName);
    	}

    	// add group in config
		try
		{
			// The catch at the end wraps every failure below as SqlMapException, including the
			// IllegalAccessException thrown when the config cannot be resolved.
			URL configUrl = Utility.convertServicePathToURL(mConfigUrl);
			Document configDoc = null;
			if (configUrl != null) {
				InputStream inputStream = configUrl.openStream();
				try {
					configDoc = createConfigBuiler().parse(inputStream);
				} finally {
					inputStream.close();
				}
			} else {
	    		throw new IllegalAccessException("SqlMap Config file is invalid.");
			}
			
			Element rootElement = configDoc.getDocumentElement();
			// Looks for a group element with the same name. The first match is removed, so the
			// config ends up with one entry for this group carrying the new settings.
			Element groupsNode = MetaData.getOptionalChild(rootElement, GROUPS_TAG);
	    	Element groupNode = null;
	    	Iterator groupListIter = MetaData.getChildrenByTagName(groupsNode, GROUP_TAG);
	    	while( groupListIter.hasNext() ) {
	    		Element tmpElement = (Element) groupListIter.next();
				if(tmpElement.getAttribute(NAME_ATTRIBUTE).equals(groupName)) {
					groupNode = tmpElement;
					break;
				}				
	    	}	    	
	    	if(groupNode!=null) {
	    		groupsNode.removeChild(groupNode);
	    		groupNode = null;
	    	}
			// Builds a group element whose reload, monitoring and level are text children and
			// whose description is a CDATA section, so markup in the description is stored
			// literally.
			groupNode = configDoc.createElement(GROUP_TAG);
			groupNode.setAttribute(NAME_ATTRIBUTE, groupName);
			
			Element reloadNode = configDoc.createElement(RELOAD_TAG);
			reloadNode.appendChild(configDoc.createTextNode(reload));
			
			Element monitoringNode = configDoc.createElement(MONITORING_TAG);
			monitoringNode.appendChild(configDoc.createTextNode(monitoring));
			
			Element levelNode = configDoc.createElement(LEVEL_TAG);
			levelNode.appendChild(configDoc.createTextNode(level));
			
			Element descriptionNode = configDoc.createElement(DESCRIPTION_TAG);
			descriptionNode.appendChild(configDoc.createCDATASection(description));
			
			groupsNode.appendChild(groupNode);
			groupNode.appendChild(reloadNode);
			groupNode.appendChild(monitoringNode);
			groupNode.appendChild(levelNode);
			groupNode.appendChild(descriptionNode);
			
			// Overwrites the config file with the edited document.
			this.rewriteXml(configDoc,new File(mConfigUrl));
		} catch (Exception e) {
			throw new SqlMapException(e);
		}
    }

    /**
     * Writes the configuration document to a file
     * @param configDoc the configuration document
     * @param configName file location
     * @throws Exception
     */
    private void rewriteXml(Document configDoc,File configName)  throws Exception{
    	// The same mCharset is declared in the output properties and used by the
    	// OutputStreamWriter, so the XML declaration matches the bytes actually written.
    	Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, mIndent ? "yes" : "no");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, mCharset);
		Writer wr = new OutputStreamWriter(new FileOutputStream(configName), mCharset);
		try {
			transformer.transform(new DOMSource(configDoc), new StreamResult(wr));
		} finally {
			// Closing in finally releases the file even when the transform fails.
			wr.close();
		}
    }
    
    /**
     * Group에 존재하는 Sql Map을 변경한다.
     * 
     * @param sqlMapInfo SqlMap 정보
     * @exception SqlMapException SqlMap 변경시 에러
     */    
    public void changeSqlMapRecord(SqlMapRecordInfo sqlMapInfo)throws SqlMapException {
    	String oldGroup = sqlMapInfo.getGroupName();
    	String oldSqlMapRecName = sqlMapInfo.getOldSqlName();
    	
    	// When the name changes, the new record is written first, so a clash on the new name
    	// throws before the old record is deleted. For example, renaming "a" to "b" writes b and
    	// then deletes a. When the name is unchanged, the old file must be deleted first, because
    	// addSqlMapRecord refuses to write over an existing file.
    	if(oldSqlMapRecName != null && !oldSqlMapRecName.equals(sqlMapInfo.getSqlName())) {
    		this.addSqlMapRecord(sqlMapInfo,true);
    		deleteSqlMapRecord(oldGroup,oldSqlMapRecName);
    	} else {
    		deleteSqlMapRecord(oldGroup,oldSqlMapRecName);
    		this.addSqlMapRecord(sqlMapInfo,true);
    	}
    }
    
    /**
     * Writes one record file under its group. With onlyChangeYn false, it also rejects any name
     * SqlMapManagerUtility already has for the group, looking up a null group as "default". With
     * true, that lookup is skipped, but an existing file still raises
     * SqlMapNameDuplicateException.
     */
    private void addSqlMapRecord(SqlMapRecordInfo sqlMapInfo, boolean onlyChangeYn) throws SqlMapException {
    	String group = sqlMapInfo.getGroupName();
    	String sqlMapRecName = sqlMapInfo.getSqlName();
		
        if(!onlyChangeYn) {
	    	if(SqlMapManagerUtility.getSqlRecord((group==null?C_ROOT_GROUP:group),sqlMapRecName)!=null){
	    		throw new SqlMapNameDuplicateException(group,sqlMapRecName);		
	    	}
        }
    	
    	// Takes the record's supplied contents, or contents built from its fields when those are
    	// blank, using mCharset.
    	String sqlMapRecStateMent = sqlMapInfo.getSqlContents(mCharset);
    	String sqlMapRecPathName= null;
    	// Records of the default group go directly under the root; other records go in the group
    	// directory. For example, group "hr" and name "emp" give "hr" + separator + "emp", which
    	// is then passed to getSqlMapRecName together with the root.
    	if(group==null || group.equals(C_ROOT_GROUP)) {
    		sqlMapRecPathName = sqlMapRecName;
    	} else {
    		sqlMapRecPathName = group + C_FILE_SEPARATOR + sqlMapRecName;
    	}
        sqlMapRecPathName = SqlUtility.getSqlMapRecName(mRootDir, sqlMapRecPathName);
		
		File file = fileUnderRoot(sqlMapRecPathName);
		// The file is only ever created here, never overwritten.
		if(!file.exists()){
			Writer wr = null;
			try {
				wr = new OutputStreamWriter(new FileOutputStream(file), mCharset);
				wr.write(sqlMapRecStateMent);
				wr.flush();
				wr.close();
			} catch (IOException e) {
				throw new SqlMapException(e);
			} finally {
				if (wr != null) {
					try {
						wr.close();
					} catch (IOException e) {}
				}
			}
		} else {
			throw new SqlMapNameDuplicateException(group,sqlMapRecName);
		}    	
    }
    
    /**
     * Group에 Sql Map을 추가한다.
     * 
     * @param sqlMapInfo sql map 정보
     * @exception SqlMapException sql map 추가시 오류 발생
     */     
    public void addSqlMapRecord(SqlMapRecordInfo sqlMapInfo) throws SqlMapException  {
    	// Public adds always run the duplicate check against SqlMapManagerUtility.
    	this.addSqlMapRecord(sqlMapInfo,false);
    }
 
    /**
     * Group Name을 변경한다.
     * 
     * @param groupInfo SqlMap Group 정보
     * @exception SqlMapException Group 변경시 에러
     */
    public void changeSqlMapGroup(SqlMapGroupInfo groupInfo) throws SqlMapException {
    	String oldGroupName = groupInfo.getOldGroupName();
    	String groupName = groupInfo.getGroupName();
		try {	
			// A group that still has records cannot be renamed. The IllegalAccessException thrown
			// here is wrapped as SqlMapException by the catch below.
			if(SqlMapManagerUtility.findSqlMapGroup(oldGroupName).size()>=1){
				throw new IllegalAccessException("SqlMapGroup have SqlMap Records.");
			}
	    	URL configUrl = Utility.convertServicePathToURL(mConfigUrl);
			Document configDoc = null;
			if (configUrl != null) {
				InputStream inputStream = configUrl.openStream();
				try {
					configDoc = createConfigBuiler().parse(inputStream);
				} finally {
					inputStream.close();
				}
			} else {
	    		throw new IllegalAccessException("SqlMap Config file is invalid.");
			}
			
			Element rootElement = configDoc.getDocumentElement();
			Element groupsNode = MetaData.getOptionalChild(rootElement, GROUPS_TAG);
			
	    	Element groupNode = null;
	    	Iterator groupListIter = MetaData.getChildrenByTagName(groupsNode, GROUP_TAG);
	    	// Finds the first group element named oldGroupName.
	    	while( groupListIter.hasNext() ) {
	    		Element tmpElement = (Element) groupListIter.next();
				if(tmpElement.getAttribute(NAME_ATTRIBUTE).equals(oldGroupName)) {
					groupNode = tmpElement;
					break;
				}
			}
			// The attribute is renamed and the directories are moved only when the old group is in
			// the config. In that case the new directory is created if missing and the old one is
			// deleted, with both paths checked by fileUnderRoot. If no element matches, the config
			// is still rewritten unchanged.
			if(groupNode!=null) {
				groupNode.setAttribute(NAME_ATTRIBUTE,groupName);
		    	String sqlmapPathName = SqlUtility.getSqlMapName(mRootDir, oldGroupName);
		    	File file = fileUnderRoot(sqlmapPathName);
		    	String changeSqlmapPathName = SqlUtility.getSqlMapName(mRootDir, groupName);
		    	File changeFile = fileUnderRoot(changeSqlmapPathName);
		    	if (!changeFile.exists()) {
		    		changeFile.mkdir();
		    	} 
		    	if (file.exists()) {
		    		this.deleteDir(file);
		    	} 
			}

			this.rewriteXml(configDoc,new File(mConfigUrl));
		} catch (Exception e) {
			throw new SqlMapException(e);
		}
    }
    
    /**
     * Group 정보를 삭제한다.
     * 
     * @param groupName 삭제할 Group Name
     * @exception SqlMapException Group 삭제시 에러
     */
    public void deleteSqlMapGroup(String groupName) throws SqlMapException {  
    	// Removes both the group directory and its config entry.
    	this.deleteSqlMapGroup(groupName,true);
    }
    
    /**
     * Group 정보를 삭제한다.
     * 
     * @param groupName 삭제할 Group Name
     * @exception SqlMapException Group 삭제시 에러
     */    
    public void deleteSqlMapGroup(String groupName,boolean deleteDirYn) throws SqlMapException {
    	// The path is resolved and checked against the root before the try, so a path outside the
    	// root fails before anything is deleted.
    	String sqlmapPathName = SqlUtility.getSqlMapName(mRootDir, groupName);
    	File file = fileUnderRoot(sqlmapPathName);
		try
		{
	    	if (file.exists()) {
	    		// With deleteDirYn false, the directory and its files stay and only the config
	    		// entry is dropped.
	    		if(deleteDirYn) {
	    			this.deleteDir(file);
	    		}
	    	} 

	    	URL configUrl = Utility.convertServicePathToURL(mConfigUrl);
			Document configDoc = null;
			if (configUrl != null) {
				InputStream inputStream = configUrl.openStream();
				try {
					configDoc = createConfigBuiler().parse(inputStream);
				} finally {
					inputStream.close();
				}
			} else {
	    		throw new IllegalAccessException("SqlMap Config file is invalid.");
			}
			
			Element rootElement = configDoc.getDocumentElement();
			Element groupsNode = MetaData.getOptionalChild(rootElement, GROUPS_TAG);
			
	    	Element groupNode = null;
	    	Iterator groupListIter = MetaData.getChildrenByTagName(groupsNode, GROUP_TAG);
	    	while( groupListIter.hasNext() ) {
	    		Element tmpElement = (Element) groupListIter.next();
				if(tmpElement.getAttribute(NAME_ATTRIBUTE).equals(groupName)) {
					groupNode = tmpElement;
					break;
				}
			}
			// A group missing from the config is not an error; the config is rewritten as it was
			// parsed.
			if(groupNode!=null) {
				groupsNode.removeChild(groupNode);
			}

			this.rewriteXml(configDoc,new File(mConfigUrl));
		} catch (Exception e) {
			throw new SqlMapException(e);
		}
    }
        
    /**
     * Group에 존재하는 Sql Map을 삭제한다.
     * 
     * @param group SqlMap Group Name
     * @param sqlMapRecName SqlMap Name
     * @exception SqlMapException SqlMap 삭제시 에러
     */  
    public void deleteSqlMapRecord(String group,String sqlMapRecName)throws SqlMapException {
    	String sqlMapRecPathName  = null;
    	// Uses the same default-group path rule as addSqlMapRecord.
    	if(group==null || group.equals(C_ROOT_GROUP)) {
    		sqlMapRecPathName = sqlMapRecName;
    	} else {
    		sqlMapRecPathName = group + C_FILE_SEPARATOR + sqlMapRecName;
    	}
        sqlMapRecPathName = SqlUtility.getSqlMapName(mRootDir, sqlMapRecPathName);
		// Tries the lowercase extension first and then its uppercase form: for example "emp.xml"
		// then "emp.XML", or "emp.xsql" then "emp.XSQL" once startService has picked xsql.
		File file = fileUnderRoot(sqlMapRecPathName+"."+mFileExtention);
		if(!file.exists()){
			file = fileUnderRoot(sqlMapRecPathName+"."+mFileExtention.toUpperCase()); 
		}
		// A record missing under both names is ignored, and the result of delete is not checked.
		if(file.exists()){
			file.delete();
		}
    }


	
    /**
     * 디렉토리를 삭제한다.
     * 
     * @param dir 삭제할 디렉토리
     */
	private File fileUnderRoot(String pathName) throws SqlMapException {
		try {
			// Both paths are canonicalized, so ".." segments and symbolic links are resolved
			// before the comparison. A null root is compared as the current directory's canonical
			// path.
			String base = new File(mRootDir == null ? "" : mRootDir).getCanonicalPath();
			File target = new File(pathName);
			String targetPath = target.getCanonicalPath();
			// The trailing separator stops a sibling with the same prefix from matching. With root
			// "/data/sql", "/data/sqlx/a" is rejected while "/data/sql/a" passes.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			// The root directory itself is also accepted.
			if (!targetPath.equals(base) && !targetPath.startsWith(prefix)) {
				throw new SqlMapException(new IllegalArgumentException("Path is outside the SqlMap directory: " + pathName));
			}
			// Returns the path as given, not its canonical form.
			return target;
		} catch (IOException e) {
			throw new SqlMapException(e);
		}
	}

	/**
	 * Deletes each entry that listFiles returns for the directory, and then the directory itself.
	 */
	private void deleteDir(File dir) throws IOException {
		File fileList[] = dir.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			fileList[i].delete();
		}
		dir.delete();
	}
    
    /**
     * SqlMap Path를 가져온다.
     * 
     * @return SqlMap Path
     */
	public String getSqlMapDirPath() {
		return mRootDir;
	}

	public void setSqlMapDirPath(String dirPath) {
		mRootDir = dirPath;
		// A value with no leading slash and no colon is treated as relative and prefixed with the
		// WORK_DIR property by plain concatenation, so no separator is added. For example,
		// WORK_DIR "/app/" and "sqlmap" give "/app/sqlmap". A colon makes a drive path such as
		// "C:\sql" count as absolute.
		if(!mRootDir.startsWith("/") && mRootDir.indexOf(":")==-1) {
			mRootDir = ServiceManagerFactory.getProperty("WORK_DIR") + mRootDir;
		}
	}
	
	/**
	 * Each config read gets a new builder from a fresh factory, with external general and
	 * parameter entities turned off.
	 */
	private DocumentBuilder createConfigBuiler(){
		DocumentBuilder builder = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the config file needs no external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {			
		}
		return builder;
	}

	public String getServiceConfigUrl() {
		return mConfigUrl;
	}

	public void setServiceConfigUrl(String configUrl) {
		mConfigUrl = configUrl;
		// Applies the same relative-path rule as setSqlMapDirPath.
		if(!mConfigUrl.startsWith("/") && mConfigUrl.indexOf(":")==-1) {
			mConfigUrl = ServiceManagerFactory.getProperty("WORK_DIR") + mConfigUrl;
		}
	}

	public String getCharset() {
		return mCharset;
	}

	public boolean isIndent() {
		return mIndent;
	}

	public void setCharset(String charset) {
		mCharset = charset;
	}

	public void setIndent(boolean indent) {
		mIndent = indent;
	}
	    
}
