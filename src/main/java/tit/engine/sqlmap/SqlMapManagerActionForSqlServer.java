/*
 * Answers SQL-map manager commands for SQL Server, dispatching the "cmd" input to a same-named
 * method through reflection. Instead of JDBC metadata, the table, view, procedure, function,
 * column and argument listings run SQL templates through the inherited mDBExcutor. The "owner"
 * input names a database; quoteName wraps it in brackets, and it is pasted into the template where
 * "?" or "#" stands. Column and argument listings then copy the catalog rows into the shared
 * column dataset template. The setters replace templates, which changes every later call.
 */
package tit.engine.sqlmap;

import com.tobesoft.platform.data.Dataset;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.BusinessContext;
import tit.engine.util.DatasetCreatorUtility;
import tit.service.resource.jdbc.JdbcConnectionFactory;
import tit.service.sqlmap.SqlUtility;
import tit.util.StringOperator;

public class SqlMapManagerActionForSqlServer extends SqlMapManagerAction{
	
    /**
     * Lists the databases on the server under the alias USER_NAME.
     */
    protected 	String 	       mUserSelectSql = "SELECT NAME AS USER_NAME " +
                                                    " FROM SYSDATABASES " +
                                                    " ORDER BY NAME";

    /**
     * The "?" here is not a bind parameter: tableList replaces it with the bracketed database
     * name, giving a three-part name such as [sales]..SYSOBJECTS, and TYPE 'U' keeps user tables
     * only.
     */
    protected String mTableSelectSql ="SELECT NAME AS TABLE_NAME FROM ?..SYSOBJECTS WHERE TYPE = 'U' ORDER BY NAME";

    /**
     * Same shape as the table template, with TYPE 'V' selecting views.
     */
    protected String mViewSelectSql ="SELECT NAME AS TABLE_NAME FROM ?..SYSOBJECTS WHERE TYPE = 'V' ORDER BY NAME"; 
    
    /**
     * Both "#" markers take the bracketed database name, while "?" stays a real JDBC parameter
     * that columnList binds to the table name.
     */
    protected String mColumnSelectSql = "SELECT C.NAME AS COLNAME, TYPE_NAME(C.XTYPE) AS TYPENAME, C.LENGTH AS LENGTH FROM #..SYSCOLUMNS C, #..SYSOBJECTS T WHERE T.TYPE = 'U' AND T.ID = C.ID AND T.NAME = ? ";
    

    /**
     * Actions Method
     */
    public void doAction(BusinessContext context) throws Exception
    {
    	context.setCharset(mChartset);
    	String command = context.getInputVariable("cmd");	
        // A null, empty or "doAction" command gets the COMSVC0001 error; getDeclaredMethod sees
        // only methods declared in this class, which is why the inherited commands are redeclared
        // below.
        if (command != null && !command.equals("") && !command.equals("doAction")){

            Method 	sqlMapMethod = this.getClass()
            						  .getDeclaredMethod(command, new Class[]{BusinessContext.class});
            
            sqlMapMethod.invoke(this, new Object[]{context});   
            
    	 }
        else {
            context.makeErrorResult(this.getMessageRecordFactory().findEmbedMessage(
            							"COMSVC0001",
            						   	"command"));
        }	

    }
    
	/**
	 * 사용자(스키마) 목록
	 */

	public void userList(BusinessContext context) throws Exception{	
    	super.userList(context);
	}

	/**
	 * 테이블 목록
	 */
	public void tableList(BusinessContext context) throws Exception{
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	ServiceName serviceName = (ServiceName)editor.getValue();

    	JdbcConnectionFactory factory = (JdbcConnectionFactory)ServiceManagerFactory.getService(serviceName);
		// With owner "sales" the query becomes "SELECT NAME AS TABLE_NAME FROM [sales]..SYSOBJECTS
		// WHERE TYPE = 'U' ORDER BY NAME", which mDBExcutor runs on a connection from the factory.
		String sql = StringOperator.replaceString(mTableSelectSql, "?", quoteName(context.getInputVariable("owner")));
    	Dataset ds_tableList = mDBExcutor.select(factory, sql);

    	ds_tableList.setId("ds_tableList");
    	
    	context.addOutputDataset(ds_tableList);
	}
	
	/**
	 * 뷰테이블 목록
	 */
	public void viewList(BusinessContext context) throws Exception{
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	ServiceName serviceName = (ServiceName)editor.getValue();

    	JdbcConnectionFactory factory = (JdbcConnectionFactory)ServiceManagerFactory.getService(serviceName);
		String sql = StringOperator.replaceString(mViewSelectSql, "?", quoteName(context.getInputVariable("owner")));
    	Dataset ds_viewList = mDBExcutor.select(factory, sql);

    	ds_viewList.setId("ds_viewList");
    	
    	context.addOutputDataset(ds_viewList);
	}
	
	/**
	 * 프로시져 목록
	 */
	public void procedureList(BusinessContext context) throws Exception{
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	ServiceName serviceName = (ServiceName)editor.getValue();

    	JdbcConnectionFactory factory = (JdbcConnectionFactory)ServiceManagerFactory.getService(serviceName);
		// mProcedureSql and mFunctionSql are inherited templates whose "?" is replaced by the
		// bracketed owner in the same way, so a replacement template must keep that marker.
		String sql = StringOperator.replaceString(mProcedureSql, "?", quoteName(context.getInputVariable("owner"))); 

    	Dataset ds_procList = mDBExcutor.select(factory, sql);
    	ds_procList.setId("ds_procList");
    	context.addOutputDataset(ds_procList);
	}
	/**
	 * Funcion 목록
	 */
	public void functionList(BusinessContext context) throws Exception{
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	ServiceName serviceName = (ServiceName)editor.getValue();

    	JdbcConnectionFactory factory = (JdbcConnectionFactory)ServiceManagerFactory.getService(serviceName);
		String sql = StringOperator.replaceString(mFunctionSql, "?", quoteName(context.getInputVariable("owner"))); 

    	Dataset ds_funcList = mDBExcutor.select(factory, sql);
    	ds_funcList.setId("ds_funcList");
    	context.addOutputDataset(ds_funcList);
	}	
		
    public void columnList(BusinessContext context) throws Exception        {
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	ServiceName serviceName = (ServiceName)editor.getValue();
    	JdbcConnectionFactory factory = (JdbcConnectionFactory)ServiceManagerFactory.getService(serviceName);

    	// The "#" substitution runs twice, once for each "#" in the column template, with the
    	// inner call's result as the input of the outer one.
    	String sql  = StringOperator.replaceString(StringOperator.replaceString(mColumnSelectSql, "#", 
    									quoteName(context.getInputVariable("owner"))), "#", 
    									quoteName(context.getInputVariable("owner")));

    	Dataset ds_columnList = DatasetCreatorUtility.makeColumnDatasetTemplate();

		String tableName 	= context.getInputVariable("tableName");

    	// Keeps only the part after the first dot, so "dbo.ORDERS" becomes "ORDERS" and "a.b.c"
    	// becomes "b.c"; the tableName input must be present, as a null value fails here.
    	if (tableName.indexOf(".")!=-1)tableName = tableName.substring(tableName.indexOf(".")+1);
        
	    // The table name is bound to the template's "?" as a parameter rather than pasted into the
	    // SQL text.
	    List args = new ArrayList();
		args.add(tableName);

	    Dataset ds_sysColumn = mDBExcutor.select(factory,sql,args);

	    // Each catalog row becomes one row of the template; pk_YN is always "0" and select_YN
	    // always "1", since this query reads no key information.
	    for (int i=0; i<ds_sysColumn.getRowCount(); i++){
    	  	ds_columnList.appendRow();
	    	ds_columnList.setColumn(i,"tableName",tableName);
	    	ds_columnList.setColumn(i,"columnName",ds_sysColumn.getColumnAsString(i,"COLNAME"));
	    	ds_columnList.setColumn(i,"columnType",SqlUtility.getSqlType(ds_sysColumn.getColumnAsString(i,"TYPENAME")));
	    	ds_columnList.setColumn(i,"columnTypeName",ds_sysColumn.getColumnAsString(i,"TYPENAME"));
	    	ds_columnList.setColumn(i,"columnSize",ds_sysColumn.getColumnAsString(i,"LENGTH"));
	    	ds_columnList.setColumn(i,"pk_YN","0");
	    	ds_columnList.setColumn(i,"select_YN","1");
	    }

    	ds_columnList.setId("ds_columnList");
        context.addOutputDataset(ds_columnList);
    }
    
    public void argumentList(BusinessContext context) throws Exception    {
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	ServiceName serviceName = (ServiceName)editor.getValue();
    	
    	JdbcConnectionFactory factory = (JdbcConnectionFactory)ServiceManagerFactory.getService(serviceName);

    	// The argument template comes from the inherited mArgumentSelectSql, so it must contain
    	// the "#" markers and return the TABNAME, COLNAME, TYPENAME, LENGTH, IN_OUT and A_POS
    	// columns read below.
    	String sql  = StringOperator.replaceString(StringOperator.replaceString(this.mArgumentSelectSql, "#", 
    									quoteName(context.getInputVariable("owner"))), "#", 
    									quoteName(context.getInputVariable("owner")));

    	Dataset ds_columnList = DatasetCreatorUtility.makeColumnDatasetTemplate();

		String objName 	= context.getInputVariable("objName");

    	// Same prefix stripping as in columnList, here on the "objName" input.
    	if (objName.indexOf(".")!=-1)objName = objName.substring(objName.indexOf(".")+1);
        
	    List args = new ArrayList();
		args.add(objName);

	    Dataset ds_sysColumn = mDBExcutor.select(factory,sql,args);
    	String inout = "";    	

	    for (int i=0; i<ds_sysColumn.getRowCount(); i++){
    	  	ds_columnList.appendRow();
	    	ds_columnList.setColumn(i,"tableName",ds_sysColumn.getColumnAsString(i,"TABNAME"));
	    	ds_columnList.setColumn(i,"columnName",ds_sysColumn.getColumnAsString(i,"COLNAME"));
	    	ds_columnList.setColumn(i,"columnType",SqlUtility.getSqlType(ds_sysColumn.getColumnAsString(i,"TYPENAME")));
	    	ds_columnList.setColumn(i,"columnTypeName",ds_sysColumn.getColumnAsString(i,"TYPENAME"));
	    	ds_columnList.setColumn(i,"columnSize",ds_sysColumn.getColumnAsString(i,"LENGTH"));
	    	inout = ds_sysColumn.getColumnAsString(i,"IN_OUT");
    		ds_columnList.setColumn(i,"pk_YN",inout);  //Input인지 output인지
	    	ds_columnList.setColumn(i,"select_YN",ds_sysColumn.getColumnAsString(i,"A_POS")); //순서
	    }

    	// The rows reuse the column dataset template but go out under the id ds_argList.
    	ds_columnList.setId("ds_argList");
        context.addOutputDataset(ds_columnList);
    }	 
    
    public void dbList(BusinessContext context) throws Exception    {
    	super.dbList(context);
    }
    
    public void sqlGroupList(BusinessContext context) throws Exception    {
    	super.sqlGroupList(context);
    
    }
	
    public void saveSql(BusinessContext context) throws Exception    {
    	super.saveSql(context);
    }

    public void sqlExecute(BusinessContext context) throws Exception    {
    	super.sqlExecute(context);
    }
	
    public void sqlList(BusinessContext context) throws Exception    {
    	super.sqlList(context);
    }

    public void sqlView(BusinessContext context) throws Exception    {
    	super.sqlView(context);
    }

    public void testSql(BusinessContext context) throws Exception{
    	super.testSql(context);
    }	
	
	public void sqlColumnList(BusinessContext context) throws ServletException, IOException    {
    	super.sqlColumnList(context);
	}
	
	/**
	 * These accessors expose or replace the templates; a new template must keep the "?" or "#"
	 * markers that the listing methods substitute.
	 */
	public String getTableSelectSql() {
		return this.mTableSelectSql;
	}
	
	public void setTableSelectSql(String pTableSelectSql) {
		mTableSelectSql = pTableSelectSql;
	}

	public String getViewSelectSql() {
		return this.mViewSelectSql;
	}
	
	public void setViewSelectSql(String pViewSelectSql) {
		mViewSelectSql = pViewSelectSql;
	}
	
	public String getColumnSelectSql() {
		return this.mColumnSelectSql;
	}
	
	public void setColumnSelectSql(String pColumnSelectSql) {
		mColumnSelectSql = pColumnSelectSql;
	}


	public void setProcedureSelectSql(String sql) {
	    this.mProcedureSql= sql;
	}
	
	public String getProcedureSelectSql(){
	    return this.mProcedureSql;
	}	

	public void setFunctionSelectSql(String sql) {
	    this.mFunctionSql= sql;
	}
	
	public String getFunctionSelectSql(){
	    return this.mFunctionSql;
	}	


	public void setArgumentSelectSql(String value)
	{
		mArgumentSelectSql=value;
	}
	public String getArgumentelectSql()
	{
		return mArgumentSelectSql;
	}

	/**
	 * Wraps a name in square brackets and doubles each "]", so "a]b" becomes "[a]]b]" and stays
	 * one bracketed identifier; null is returned as is.
	 */
	private static String quoteName(String name) {
		if (name == null) {
			return name;
		}
		return "[" + StringOperator.replaceString(name, "]", "]]") + "]";
	}
}
