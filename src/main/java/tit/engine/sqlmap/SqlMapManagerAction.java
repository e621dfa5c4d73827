/*
 * Admin web action for SqlMap management: doAction reads the "cmd" input variable and uses
 * reflection to call the method of that name, and each command reads input variables or datasets
 * from the BusinessContext and adds output datasets or a result message. Many commands turn the
 * "service" variable into a JdbcConnectionFactory and run a configurable Oracle dictionary query
 * (ALL_USERS, ALL_TABLES, ALL_VIEWS, ALL_OBJECTS, ALL_ARGUMENTS) through the DatabaseExecutor.
 * Other commands create, change, delete or display SqlMap groups and records through SqlMapManager
 * and SqlMapManagerUtility. startService must run before any command, because it fills the manager
 * and executor fields that stopService clears. The query strings are bean properties, so a
 * replacement must keep the bind parameters and column aliases the commands rely on.
 */
package tit.engine.sqlmap;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.BusinessContext;
import tit.biz.WebAction;
import tit.engine.util.DatasetCreatorUtility;
import tit.service.resource.jdbc.JdbcConnectionFactory;
import tit.service.sqlmap.SqlMapGroup;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlMapRecord;
import tit.service.sqlmap.SqlUtility;
import tit.service.util.DatabaseExecutor;
import tit.util.StringOperator;

/**
 * <p>Description: SqlMap 관련 Admin Action Controller</p>
 */
public class SqlMapManagerAction extends ServiceBase
		implements SqlMapManagerActionMBean, WebAction
{
    /**
     * SqlMapManager Service Name
     */
    protected ServiceName mSqlMapManagerServiceName = null;

    /**
     * DatabaseExecuter Service Name
     */
    protected ServiceName mDBExecutorServiceName = null;

    /**
     * DB Connect 가능한 리스트
     */
    protected String[] mJdbcConnectionServiceName;
        
    /**
     * 전송되는 Charset.
     */
    protected String mChartset = "euc-kr";

    /** SQL Map Manager Service */
    protected SqlMapManager mSqlMapManager = null;
    
    /** Databse Excecuter Service */
    protected DatabaseExecutor mDBExcutor = null;
    
    /** USER 조회 SQL **/
    protected String mUserSelectSql = "SELECT USERNAME USER_NAME FROM ALL_USERS ORDER BY USER_NAME";
    
    /** TABLE 조회 SQL **/
    protected String mTableSelectSql = "SELECT TABLE_NAME FROM ALL_TABLES WHERE OWNER = ? ORDER BY TABLE_NAME";
    
    /** VIEW 조회 SQL **/
    protected String mViewSelectSql = "SELECT VIEW_NAME TABLE_NAME, VIEW_TYPE FROM ALL_VIEWS WHERE OWNER = ? ORDER BY TABLE_NAME";
    
    /** PROCEDURE 리스트 조회 SQL */
    protected String mProcedureSql = "SELECT OBJECT_NAME AS OBJ_NAME, OBJECT_TYPE AS OBJ_TYPE " +
    								" FROM ALL_OBJECTS WHERE OBJECT_TYPE IN( 'PROCEDURE', 'FUNCTION') AND STATUS = 'VALID' " +
    								"AND OWNER = ? ORDER BY OBJ_NAME";
    
    /** FUNCTION 리스트 조회 SQL */
    protected String mFunctionSql = "SELECT OBJECT_NAME AS OBJ_NAME, OBJECT_TYPE AS OBJ_TYPE " +
									" FROM ALL_OBJECTS WHERE OBJECT_TYPE = 'FUNCTION' AND STATUS = 'VALID' " +
									"AND OWNER = ? ORDER BY OBJ_NAME";
    
    
    /** TABLE 정보 세부 조회 SQL */
    protected String mColumnSelectSql = null;
    
    /** ARGUMENT 정보 조회 SQL */
    protected String mArgumentSelectSql = 
    		"SELECT OBJECT_NAME AS TABNAME, ARGUMENT_NAME COLNAME, PLS_TYPE TYPENAME, DATA_LENGTH LENGTH, " +
    		"IN_OUT, POSITION AS A_POS " +
			" FROM ALL_ARGUMENTS WHERE OBJECT_NAME = ? AND PACKAGE_NAME IS NULL ORDER BY POSITION";
    		
    /**
     * Service를 초기화시킨다.
     * @throws Exception 초기화하는 중 예외 발생시
     */
	public void startService() throws Exception
	{
        // Both service names must be configured before start; a missing one stops startup with a
        // message built from code COMSVC0001.
        if (mSqlMapManagerServiceName == null || mSqlMapManagerServiceName.equals(""))
        {
            throw new IllegalArgumentException(getMessageRecordFactory().
            		findEmbedMessage("COMSVC0001", "SqlMapManager Service"));
        }
		// The manager is looked up once here and kept in the field, so every later command works
		// on this one instance.
		this.mSqlMapManager = (SqlMapManager)ServiceManagerFactory.
				getServiceObject(mSqlMapManagerServiceName);

        // The executor name is checked the same way as the manager name, with its own message
        // argument.
        if ((mDBExecutorServiceName == null) || (mDBExecutorServiceName.equals("")))
        {
        	throw new IllegalArgumentException(getMessageRecordFactory().
        			findEmbedMessage("COMSVC0001", "DatabaseService"));
        }
        // Every query command goes through this executor, so start must succeed before any of them
        // can run.
        this.mDBExcutor = (DatabaseExecutor)ServiceManagerFactory.
        	getServiceObject(mDBExecutorServiceName);        
	}	

    /**
     * Service를 중지시킨다.
     */
    public void stopService() throws Exception
    {
    	// After stop, commands that touch the manager or executor throw NullPointerException until
    	// startService runs again.
    	this.mSqlMapManager = null;
    	this.mDBExcutor = null;
    }
    
    /**
     * cmd 변수에 지정된 이름의 메소드를 호출하여 Action을 수행한다.
     * @param aContext Business Context
     * @throws Exception 수행 중 예외 발생시
     */
	public void doAction(BusinessContext aContext) 
		throws Exception
	{
		// The charset is set before dispatch, so every command's response uses it, euc-kr unless
		// configured otherwise.
		aContext.setCharset(mChartset);
		String invoked_cmd = aContext.getInputVariable("cmd");

		// Excluding "doAction" keeps the dispatcher from calling itself again through reflection.
		if (invoked_cmd != null && !invoked_cmd.equals("") && !invoked_cmd.equals("doAction"))
		{
			// getDeclaredMethod searches only methods declared directly on the runtime class and
			// needs exactly one BusinessContext parameter. For example, cmd=tableList calls
			// tableList(aContext), while an unknown name throws NoSuchMethodException. In a
			// subclass, only methods declared in that subclass are found.
			Method method = this.getClass().getDeclaredMethod(invoked_cmd, 
					new Class[]{BusinessContext.class});
			// An exception thrown by the command comes out of invoke wrapped in
			// InvocationTargetException.
			method.invoke(this, new Object[]{aContext});
		}
		else
		{
			// A missing or empty cmd gives an error result instead of an exception.
			aContext.makeErrorResult(getMessageRecordFactory().
					findEmbedMessage("COMSVC0001", "command"));
		}
	}
    
    /**
     * SqlMapManager Service의 Service Name을 가져온다.
     * @return SqlMapManager Service의 Service Name.
     */
    public ServiceName getSqlMapManagerServiceName()
    {
        return mSqlMapManagerServiceName;
    }

    /**
     * SqlMapManager Service의 Service Name을 설정한다.
     * @param serviceName SqlMapManager의 Service Name
     */
    public void setSqlMapManagerServiceName(ServiceName serviceName)
    {
        mSqlMapManagerServiceName = serviceName;
    }

    /**
     * DatabaseExecutor Service의 Service Name을 가져온다.
     * @return DatabaseExecutor Service의 Service Name.
     */
    public ServiceName getDBExecutorServiceName()
    {
        return mDBExecutorServiceName;
    }

    /**
     * DatabaseExecutor Service의 Service Name을 설정한다.
     * @param serviceName Database Executor Service Name
     */
    public void setDBExecutorServiceName(ServiceName serviceName)
    {
    	this.mDBExecutorServiceName = serviceName;
    }

    /**
     * DB Connectors
     * @return
     */
    public String[] getJdbcConnectionServiceNames()
    {
    	return this.mJdbcConnectionServiceName;
    }
    
    /**
     * DB List
     * @param names
     */
    public void setJdbcConnectionServiceNames(String[] names)
    {
    	this.mJdbcConnectionServiceName = names;
    }
    
    /**
     * DB 리스트를 가져온다.
     * @param context
     * @throws Exception
     */
    public void dbList(BusinessContext context) throws Exception
    {
    	// Builds a fresh dataset with one row per configured connection entry, so row i always
    	// matches entry i.
    	Dataset list = new Dataset("ds_dbList");
		list.addColumn("jdbcFactoryName", (short) 1, 100);
		list.addColumn("jdbcFactory", (short) 1, 100);
		list.addColumn("actionName", (short) 1, 100);
		int idx = 0;
		// The connection name array must be set first; the loop reads its length directly.
		for (int i=0; i<mJdbcConnectionServiceName.length; i++)
		{
			list.appendRow();
			int ptr;
			
			// The entry is split at the first "=": "ORA=jdbc/ora" gives name "ORA" and factory
			// "jdbc/ora". An entry without "=" puts the whole text in both columns.
			if (mJdbcConnectionServiceName[i] != null && (ptr = mJdbcConnectionServiceName[i].indexOf("=")) != -1)
			{
				list.setColumn(i, "jdbcFactoryName", mJdbcConnectionServiceName[i].substring(0, ptr));
				list.setColumn(i, "jdbcFactory", mJdbcConnectionServiceName[i].substring(ptr+1));
			}
			else
			{
				list.setColumn(i, "jdbcFactoryName", mJdbcConnectionServiceName[i]);
				list.setColumn(i, "jdbcFactory", mJdbcConnectionServiceName[i]);
			}
		}	
		context.addOutputDataset(list);
    }

    /**
     * USER 리스트 조회
     * @param context
     * @throws Exception
     */
    public void userList(BusinessContext context) throws Exception
    {
    	/* SQL Execute 정보 확인 */
    	ServiceNameEditor editor = new ServiceNameEditor();
    	// The "service" variable holds the text form of a ServiceName; ServiceNameEditor parses it
    	// and the factory is looked up by that name. The other query commands use the same steps.
    	editor.setAsText(context.getInputVariable("service"));
    	JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());
    	
		// The user query runs with no bind values, and the result is renamed so the client finds
		// it as ds_userList.
		Dataset userList = mDBExcutor.select(factory, mUserSelectSql);
		userList.setId("ds_userList");
		context.addOutputDataset(userList);
    }
    
    /**
     * TABLE 리스트 조회
     * @param context
     * @throws Exception
     */
    public void tableList(BusinessContext context) throws Exception
    {
    	/* SQL Execute 정보 확인 */
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());

    	List params = new ArrayList();
    	// The owner is the only bind value, so the table query must have exactly one placeholder.
    	params.add(context.getInputVariable("owner"));
		Dataset tableList = mDBExcutor.select(factory, mTableSelectSql, params);
		tableList.setId("ds_tableList");
		context.addOutputDataset(tableList);
    }

    /**
     * VIEW 리스트 조회
     * @param context
     * @throws Exception
     */
    public void viewList(BusinessContext context) throws Exception
    {
    	/* SQL Execute 정보 확인 */
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());

    	List params = new ArrayList();
    	params.add(context.getInputVariable("owner"));
		// Same flow as tableList, using the view query and the output name ds_viewList.
		Dataset tableList = mDBExcutor.select(factory, mViewSelectSql, params);
		tableList.setId("ds_viewList");
		context.addOutputDataset(tableList);
    }

    /**
     * PROCEDURE 리스트 조회
     * @param context
     * @throws Exception
     */
    public void procedureList(BusinessContext context) throws Exception
    {
    	/* SQL Execute 정보 확인 */
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());

    	List params = new ArrayList();
    	params.add(context.getInputVariable("owner"));
		// The default procedure query selects both PROCEDURE and FUNCTION objects, so functions
		// appear here and in funcList.
		Dataset tableList = mDBExcutor.select(factory, mProcedureSql, params);
		tableList.setId("ds_procList");
		context.addOutputDataset(tableList);
    }

    /**
     * FUNCTION 리스트 조회
     * @param context
     * @throws Exception
     */
    public void funcList(BusinessContext context) throws Exception
    {
    	/* SQL Execute 정보 확인 */
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());

    	List params = new ArrayList();
    	params.add(context.getInputVariable("owner"));
		// Uses the function query, which selects only valid FUNCTION objects of the given owner.
		Dataset tableList = mDBExcutor.select(factory, mFunctionSql, params);
		tableList.setId("ds_funcList");
		context.addOutputDataset(tableList);
    }
    
    /**
     * 화면에서 특정 테이블이 선택된 경우 해당 테이블의 상세 정보를 조회한다.
     * @param context
     * @throws Exception
     */
    public void columnList(BusinessContext context) throws Exception
    {
    	/* SQL Execute 정보 확인 */
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());

    	// When no column query is configured, the executor reads the table metadata using
    	// tableName exactly as sent. Otherwise the custom query fills the template below.
    	if (mColumnSelectSql == null)
    	{
	    	Dataset columndataset = mDBExcutor.selectTableMetaData(factory, context.getInputVariable("tableName"));
			columndataset.setId("ds_columnList");
			context.addOutputDataset(columndataset);
    	}
    	else
    	{
	    	/* Column 정보를 표시할 판을 만들고, 해당 방식에 맞는 정보를 별도 쿼리를 이용하여 조회함 */
	    	Dataset columndataset = DatasetCreatorUtility.makeColumnDatasetTemplate();    	
	    	String objectName = context.getInputVariable("tableName");
	    	// Only the text after the first dot is kept: "SCOTT.EMP" becomes "EMP" and "A.B.C"
	    	// becomes "B.C". The owner therefore never reaches the custom query.
	    	if (objectName.indexOf(".") != -1)
	    	{
	    		objectName = objectName.substring(objectName.indexOf(".") + 1);
	    	}
	    	List params = new ArrayList();
	    	params.add(objectName);

	    	// The custom query must return the aliases TABNAME, COLNAME, TYPENAME and LENGTH,
	    	// which the loop reads by name.
	    	Dataset result = mDBExcutor.select(factory, mColumnSelectSql, params);
	    	for (int i=0; i<result.getRowCount(); i++)
	    	{
	    		columndataset.appendRow();
	    		columndataset.setColumn(i, "tableName", result.getColumnAsString(i, "TABNAME"));
	    		columndataset.setColumn(i, "columnName", result.getColumnAsString(i, "COLNAME"));
	    		// The numeric type comes from SqlUtility.getSqlType applied to TYPENAME, and the
	    		// raw type name is kept in the next column.
	    		columndataset.setColumn(i, "columnType", SqlUtility.getSqlType(result.getColumnAsString(i, "TYPENAME")));
	    		columndataset.setColumn(i, "columnTypeName", result.getColumnAsString(i, "TYPENAME"));
	    		columndataset.setColumn(i, "columnSize", result.getColumnAsString(i, "LENGTH"));
	    		// On this path pk_YN is always "0" and select_YN always "1" for each row.
	    		columndataset.setColumn(i, "pk_YN", "0");
	    		columndataset.setColumn(i, "select_YN", "1");
	    	}
	    	columndataset.setId("ds_columnList");
	    	context.addOutputDataset(columndataset);
    	}
    }
    
    /**
     * 화면에서 PROCEDURE나 FUNCTION이 선택된 경우 해당 객체의 아규먼트 정보를 조회한다.
     * @param context
     * @throws Exception
     */
    public void argumentList(BusinessContext context) throws Exception
    {
    	/* SQL Execute 정보 확인 */
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());

    	/* Column 정보를 표시할 판을 만들고, 해당 방식에 맞는 정보를 별도 쿼리를 이용하여 조회함 */
    	Dataset columndataset = DatasetCreatorUtility.makeColumnDatasetTemplate();    	
    	String objectName = context.getInputVariable("objName");
    	// As in columnList, an owner prefix such as "SCOTT.PROC_A" is cut to "PROC_A", and a null
    	// objName throws NullPointerException.
    	if (objectName.indexOf(".") != -1)
    	{
    		objectName = objectName.substring(objectName.indexOf(".") + 1);
    	}
    	List params = new ArrayList();
    	params.add(objectName);

    	// The default query keeps only arguments whose PACKAGE_NAME is null and orders them by
    	// POSITION, so rows follow argument order. It filters on the object name alone, with no
    	// owner.
    	Dataset result = mDBExcutor.select(factory, mArgumentSelectSql, params);
    	String columnName = "";
    	
    	/*
    	 * pk_YN에는 IN_OUT 구분을, select_YN에는 아규먼트 위치(A_POS)를 담는다.
    	 */
    	for (int i=0; i<result.getRowCount(); i++)
    	{
    		columndataset.appendRow();
    		columndataset.setColumn(i, "tableName", result.getColumnAsString(i, "TABNAME"));
    		columndataset.setColumn(i, "columnName", result.getColumnAsString(i, "COLNAME"));
    		columndataset.setColumn(i, "columnType", SqlUtility.getSqlType(result.getColumnAsString(i, "TYPENAME")));
    		columndataset.setColumn(i, "columnTypeName", result.getColumnAsString(i, "TYPENAME"));
    		// Here LENGTH is read as an integer, while columnList stores it as a string.
    		columndataset.setColumn(i, "columnSize", result.getColumnAsInteger(i, "LENGTH"));
    		columndataset.setColumn(i, "pk_YN", result.getColumnAsString(i, "IN_OUT"));
    		columndataset.setColumn(i, "select_YN", result.getColumnAsString(i, "A_POS"));
    	}
    	columndataset.setId("ds_argList");
    	context.addOutputDataset(columndataset);
    }
    
    /**
     * SQL Map Group/Record 생성, 변경, 삭제 ... 단수건작업
     * @param context
     * @throws Exception
     */
	public void saveSql(BusinessContext context) throws Exception
	{
		// subCmd is a two-letter code: the first letter is C, U or D for create, update or delete,
		// and the second is R for a record or G for a group.
		String subCmd = context.getInputVariable("subCmd");
		Dataset info = context.getInputDataset("ds_sqlInfo");

		SqlMapGroupInfo groupinfo = null;
		SqlMapRecordInfo recordinfo = null;
		// charAt(1) needs at least two characters, and a null subCmd throws here. Record input is
		// read from the whole input dataset list, while group input comes only from ds_sqlInfo.
		if (subCmd.charAt(1) == 'R')
		{
			recordinfo = new SqlMapRecordInfo();
			recordinfo.loadData(context.getInputDatasetList());
		}
		else
		{
			groupinfo = new SqlMapGroupInfo();
			groupinfo.loadData(info);
		}
		
		try
		{
			// A code that matches no branch still loads its info and reaches the success result
			// without changing anything.
			if (subCmd.equals("CR") == true)
			{
				mSqlMapManager.addSqlMapRecord(recordinfo);
			}
			else if (subCmd.equals("CG") == true)
			{
				mSqlMapManager.addSqlMapGroup(groupinfo);
			}
			else if (subCmd.equals("UG") == true)
			{
				mSqlMapManager.changeSqlMapGroup(groupinfo);
			}
			else if (subCmd.equals("DG") == true)
			{
				// A group is deleted by its name alone.
				mSqlMapManager.deleteSqlMapGroup(groupinfo.getGroupName());
			}
			else if (subCmd.equals("UR") == true)
			{
				mSqlMapManager.changeSqlMapRecord(recordinfo);
			}
			else if (subCmd.equals("DR") == true)
			{
				// A record is located by its group and its old SQL name.
				mSqlMapManager.deleteSqlMapRecord(recordinfo.getGroupName(), recordinfo.getOldSqlName());
			}
		}
		catch(SqlMapNameDuplicateException ex)
		{
			// Only the duplicate-name exception becomes an error result; any other exception
			// propagates to doAction's caller.
			ex.printStackTrace(System.out);
			String message = ex.getMessage();
			
			if (message == null)
			{
				// A null message becomes empty, so the error text ends with "[]".
				message = "";
			}
			context.makeErrorResult("동일한 명칭의 SqlMap이 이미 존재합니다.[" + message + "]");
			return;
		}
		context.makeSuccessResult("처리를 완료했습니다.");
	}

	/**
	 * SQL을 데이터베이스로 보내서 실행한다.
	 * @param context
	 * @throws Exception
	 */
	public void sqlExecute(BusinessContext context) throws Exception
	{
    	// Each ds_param row's paramValue becomes a bind value in row order: rows "A" and "B" bind
    	// to the first and second placeholders.
    	Dataset paramInfo = context.getInputDataset("ds_param");
    	List params = new ArrayList();
    	for (int i=0; i<paramInfo.getRowCount(); i++)
    	{
    		params.add(paramInfo.getColumnAsObject(i, "paramValue"));
    	}
    	Dataset sqlInfo = context.getInputDataset("ds_sqlInfo");

    	/* SQL Execute 정보 확인 */
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());
    	// Only row 0 of ds_sqlInfo is read, for both the type and the executable SQL text.
    	String sqlType = sqlInfo.getColumnAsString(0, "sqlType");
    	String sql = sqlInfo.getColumnAsString(0, "executableSql");
    	
    	// Only the exact lowercase "select" takes the query path; any other sqlType is executed as
    	// a statement.
    	if (sqlType.equals("select"))
    	{
        	// selectWithMetaData can return several datasets, and each is added to the output in
        	// order.
        	DatasetList datasets = mDBExcutor.selectWithMetaData(factory, sql, params);
    		for (int i=0; i<datasets.size(); i++)
    		{
    			context.addOutputDataset(datasets.getDataset(i));
    		}
    	}
    	else
    	{
        	mDBExcutor.execute(factory, sql, params);
        	// After the statement runs, the metadata of the table that
        	// DatasetCreatorUtility.getTableName takes from sqlType and the SQL is returned.
        	Dataset result = mDBExcutor.selectTableMetaData(factory, 
        			DatasetCreatorUtility.getTableName(sqlType, sql));
        	context.addOutputDataset(result);
    	}
	}	
	
    /**
     * SqlMapGroup List를 반환한다.
     * @param context
     * @throws Exception
     */
    public void sqlGroupList(BusinessContext context)
    	throws Exception
    {
		// The group list is built from the groupName variable and sent as ds_groupList.
		context.addOutputDataset("ds_groupList",
				DatasetCreatorUtility.makeSqlGroupList(context.getInputVariable("groupName")));
    }

    /**
     * sqlName List를 반환한다.
     * @param context
     * @throws Exception
     */
    public void sqlList(BusinessContext context)
		throws Exception
    {
    	// An unknown group gives an error result and no datasets.
    	SqlMapGroup group = SqlMapManagerUtility.findSqlMapGroup(context.getInputVariable("groupName"));
    	if (group == null)
    	{
    		context.makeErrorResult("해당하는 그룹 정보가 존재하지 않습니다.");
    		return;
    	}
		context.addOutputDataset(DatasetCreatorUtility.makeSqlMapList(group));
    }
    
    /**
     * SQL간략정보만을 보여준다.
     * @param context
     * @throws Exception
     */
    public void sqlView(BusinessContext context)
    	throws Exception
    {
    	// NN is row 0, the row of the dataset from makeSqlDataset that receives the statement
    	// text.
    	final int NN = 0;
    	String sql = context.getInputVariable("sqlName");

    	// An empty name gives an error result, and a null name throws NullPointerException.
    	if (sql.equals(""))
    	{
    		context.makeErrorResult("조회한 SQL Name이 존재하지 않습니다.");
    		return;
    	}
    	
    	SqlMapRecord record = SqlMapManagerUtility.getSqlRecord(sql);
    	if (record == null)
    	{
    		context.makeErrorResult("해당하는 Sql 정보가 존재하지 않습니다.");
    		return;
    	}
    	Dataset fixed = DatasetCreatorUtility.makeSqlDataset(record);
    	
    	String stmt = SqlMapManagerUtility.getSqlMapFileContents(record);
    	// "<statement>" has 11 characters, so the offset 12 also drops the one character right
    	// after the opening tag.
    	stmt = stmt.substring(stmt.indexOf("<statement>") + 12,
    			stmt.indexOf("</statement>"));
    	
    	// Only the first CDATA section is used; the text between "<![CDATA[" and the first "]]>"
    	// is taken as is.
    	int start = stmt.indexOf("<![CDATA[");
    	int end = stmt.indexOf("]]>");
    	String statement = "";
    	
    	if (start != -1)
    	{
    		statement = stmt.substring(start + "<![CDATA[".length(), end);
    	}	

    	/* Entity 처리 */
    	else
    	{
    		// Without CDATA, entities are decoded. "&lt;&gt;" is replaced before "&lt;", because
    		// otherwise it would become "<&gt;" and stay that way. A lone "&gt;" is left
    		// unchanged.
    		statement = stmt;
    		statement = StringOperator.replaceString(statement, "&lt;&gt;", "<>");
    		statement = StringOperator.replaceString(statement, "&lt;=", "<=");
    		statement = StringOperator.replaceString(statement, "&gt;=", ">=");
    		statement = StringOperator.replaceString(statement, "&lt;", "<");
    	}
    	fixed.setColumn(NN, "statement", statement);
    	
		context.addOutputDataset(fixed);
		
		// The record's input and output column lists are sent as separate datasets, ds_inColList
		// and ds_outColList.
		Dataset inCol = DatasetCreatorUtility.makeColumnDataset(record.getInputColumns());
		inCol.setId("ds_inColList");
		context.addOutputDataset(inCol);

		Dataset outCol = DatasetCreatorUtility.makeColumnDataset(record.getOutputColumns());
		outCol.setId("ds_outColList");
		context.addOutputDataset(outCol);
    }

    /**
     * SQL을 테스트한다.
     * @param context
     * @throws Exception
     */
    public void testSql(BusinessContext context)
    	throws Exception
    {
    	/* SQL Execute 정보 확인 */
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService((ServiceName) editor.getValue());
    	
		// The executor runs the named SqlMap against the chosen connection using every input
		// dataset, and its result dataset is returned unchanged.
		context.addOutputDataset(mDBExcutor.testSqlMap(factory, 
				context.getInputVariable("sqlName"),
				context.getInputDatasetList()));
    }

    /**
     * Builds the same two column datasets as sqlView but passes the record's default input and
     * output names to makeColumnDataset. It sends no statement dataset.
     */
    public void sqlColumnList(BusinessContext context)
    	throws ServletException, IOException
	{
    	String sql = context.getInputVariable("sqlName");

    	if (sql.equals(""))
    	{
    		context.makeErrorResult("Sql 정보가 존재하지 않습니다.");
    		return;
    	}
    	
    	// A name that matches no record gives an error result instead of empty datasets.
    	SqlMapRecord record = SqlMapManagerUtility.getSqlRecord(sql);
    	if (record == null)
    	{
    		context.makeErrorResult("해당하는 Sql 정보가 존재하지 않습니다.");
    		return;
    	}
		Dataset inCol = DatasetCreatorUtility.makeColumnDataset(record.getInputColumns(), record.getDefaultInputName());
		inCol.setId("ds_inColList");
		context.addOutputDataset(inCol);

		Dataset outCol = DatasetCreatorUtility.makeColumnDataset(record.getOutputColumns(), record.getDefaultOutputName());
		outCol.setId("ds_outColList");
		context.addOutputDataset(outCol);
    }
    
    /**
     * @return Returns the mUserSelectSql.
     */
    public String getUserSelectSql()
    {
        return mUserSelectSql;
    }
    /**
     * @param userSelectSql The mUserSelectSql to set.
     */
    public void setUserSelectSql(String userSelectSql)
    {
        // userList runs this query with no bind values, so a replacement must have no
        // placeholders.
        this.mUserSelectSql = userSelectSql;
    }

    /**
     * @return Returns the mTableSelectSql.
     */
    public String getTableSelectSql()
    {
        return mTableSelectSql;
    }
    /**
     * @param mTableSelectSql The mTableSelectSql to set.
     */
    public void setTableSelectSql(String mTableSelectSql)
    {
        // tableList binds one owner value, so a replacement must take exactly one placeholder.
        this.mTableSelectSql = mTableSelectSql;
    }

    /**
     * @return Returns the mViewSelectSql.
     */
    public String getViewSelectSql()
    {
        return mViewSelectSql;
    }
    /**
     * @param mViewSelectSql The mViewSelectSql to set.
     */
    public void setViewSelectSql(String mViewSelectSql)
    {
        // viewList binds one owner value, the same as the table query.
        this.mViewSelectSql = mViewSelectSql;
    }

    /**
     * @return Returns the mColumnSelectSql.
     */
    public String getColumnSelectSql()
    {
        return mColumnSelectSql;
    }
    /**
     * @param mColumnSelectSql The mColumnSelectSql to set.
     */
    public void setColumnSelectSql(String mColumnSelectSql)
    {
        // A non-null value switches columnList to the custom path, which binds the object name
        // without its owner and reads TABNAME, COLNAME, TYPENAME and LENGTH.
        this.mColumnSelectSql = mColumnSelectSql;
    }

    /**
     * @param procedureSql The procedure list selection SQL to set.
     */
    public void setProcedureSelectSql(String procedureSql)
    {
        // procedureList binds one owner value and returns the rows to the client as they come.
        this.mProcedureSql = procedureSql;
    }

    /**
     * @return Returns the procedure list selection SQL.
     */
    public String getProcedureSelectSql()
    {
        return mProcedureSql;
    }

    /**
     * @param mFunctionSql The function list selection SQL to set.
     */
    public void setFunctionSelectSql(String mFunctionSql)
    {
        // funcList binds one owner value, the same as the procedure query.
        this.mFunctionSql = mFunctionSql;
    }

    /**
     * @return Returns the function list selection SQL.
     */
    public String getFunctionSelectSql()
    {
        return mFunctionSql;
    }
    
    /**
     * 아규먼트 리스트를 조회할 SQL을 설정한다.
     * @param sql
     */
    public void setArgumentSelectSql(String sql)
    {
    	// argumentList binds the object name and reads TABNAME, COLNAME, TYPENAME, LENGTH as an
    	// integer, IN_OUT and A_POS, so a replacement needs all six aliases.
    	this.mArgumentSelectSql = sql;
    }
    
    /**
     * 아규먼트 리스트를 조회할 SQL을 가져온다.
     * @return
     */
    public String getArgumentelectSql()
    {
    	return this.mArgumentSelectSql;
    }
}
