/*
 * Answers SQL-map manager commands against an AS/400 DB2 source, choosing the handler by the "cmd"
 * input through reflection. The catalog listings open a JDBC connection from the factory
 * registered under the "service" input, read DatabaseMetaData, turn the ResultSet into a Dataset
 * with DatasetResultSet, give it the id the client expects and add it to the context output. Each
 * listing closes its connection in a finally block, so a failed metadata call still releases it.
 * The remaining commands hand the call to SqlMapManagerAction unchanged.
 */
package tit.engine.sqlmap;

import com.tobesoft.platform.data.Dataset;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import javax.servlet.ServletException;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.BusinessContext;
import tit.service.resource.jdbc.JdbcConnectionFactory;
import tit.service.sqlmap.dataset.DatasetResultSet;

public class SqlMapManagerActionForAS400DB2 extends SqlMapManagerAction    {

    /**
     * Actions Method
     */
    public void doAction(BusinessContext context) throws Exception  {
    	// Sets the response charset from the inherited mChartset field before dispatch.
    	context.setCharset(mChartset);
    	String command = context.getInputVariable("cmd");				
        // "doAction" is refused so a request cannot make the dispatcher call itself, and a null or
        // empty command falls through to the COMSVC0001 error result.
        if (command != null && !command.equals("") && !command.equals("doAction")){
            // getDeclaredMethod sees only methods declared on the runtime class itself, which is
            // why this class redeclares the inherited commands; an unknown name throws
            // NoSuchMethodException, and an exception from the handler arrives wrapped in
            // InvocationTargetException.
            Method sqlMapMethod = this.getClass()
            						  .getDeclaredMethod(command, new Class[]{BusinessContext.class});
            sqlMapMethod.invoke(this, new Object[]{context});   
    	 }
        else {
            context.makeErrorResult(this.getMessageRecordFactory().findEmbedMessage(
            							"COMSVC0001",
            						   	"command"));
        }	
    }
	
	public void userList(BusinessContext context) throws Exception{
		// Connection으로 직접 할경우
    	ServiceNameEditor editor = new ServiceNameEditor();
    	// The "service" input is a service name in text form; the editor parses it, and the
    	// manager factory returns the JDBC connection factory registered under it.
    	editor.setAsText(context.getInputVariable("service"));
    	ServiceName serviceName = (ServiceName)editor.getValue();
    	JdbcConnectionFactory factory = (JdbcConnectionFactory)ServiceManagerFactory.getService(serviceName);
    	Connection conn = factory.makeConnection("");
		try {
		DatabaseMetaData meta  = conn.getMetaData();
	
		// getSchemas returns one row per schema with its name in TABLE_SCHEM, and those names
		// serve as the user list.
		ResultSet  rs = meta.getSchemas();

    	DatasetResultSet  rsObject = new DatasetResultSet();
    	rsObject.parseResultSet(rs);
    	
		Dataset     resultDS = (Dataset)rsObject.getResultObject();
		Dataset     ds_userList = new Dataset("ds_userList");		
		// The new dataset starts with no rows, so the i-th appendRow creates row i and
		// setColumn(i, ...) fills the row just added; three schemas, for example, give rows 0, 1
		// and 2.
		ds_userList.addColumn("USER_NAME",(short) 1,100);
    	for (int i=0;i<resultDS.getRowCount();i++)    {
			ds_userList.appendRow();
			ds_userList.setColumn(i,"USER_NAME",resultDS.getColumnAsString(i,"TABLE_SCHEM"));
		}
    	context.addOutputDataset(ds_userList);
		} finally {
		conn.close();
		}
	}
	public void tableList(BusinessContext context) throws Exception{
		// Connection으로 직접 할경우
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	ServiceName serviceName = (ServiceName)editor.getValue();
    	JdbcConnectionFactory factory = (JdbcConnectionFactory)ServiceManagerFactory.getService(serviceName);
    	Connection conn = factory.makeConnection("");
		try {
		DatabaseMetaData meta  = conn.getMetaData();
		// Limits the metadata lookup to plain tables; the schema pattern comes from the "owner"
		// input and "%" matches every table name.
		String[]  att ={"TABLE"};
		ResultSet rs = meta.getTables(this.getUserSelectSql(), context.getInputVariable("owner"),"%",att);
    	DatasetResultSet  rsObject = new DatasetResultSet();
    	rsObject.parseResultSet(rs);
		Dataset     ds_tableList = (Dataset)rsObject.getResultObject();
		// Renames the converted dataset so the client finds it as ds_tableList.
		ds_tableList.setId("ds_tableList");
    	context.addOutputDataset(ds_tableList);
		} finally {
		conn.close();
		}
	}
	
	public void viewList(BusinessContext context) throws Exception{
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	ServiceName serviceName = (ServiceName)editor.getValue();
    	JdbcConnectionFactory factory = (JdbcConnectionFactory)ServiceManagerFactory.getService(serviceName);
    	Connection conn = factory.makeConnection("");
		try {
		DatabaseMetaData meta  = conn.getMetaData();
		// Same lookup as tableList but with type VIEW, so only the views of the owner schema come
		// back.
		String[]  att ={"VIEW"};
		ResultSet rs = meta.getTables(this.getUserSelectSql(), context.getInputVariable("owner"),"%",att);
    	DatasetResultSet  rsObject = new DatasetResultSet();
    	rsObject.parseResultSet(rs);
		Dataset     ds_viewList = (Dataset)rsObject.getResultObject();
		ds_viewList.setId("ds_viewList");
    	context.addOutputDataset(ds_viewList);
		} finally {
		conn.close();
		}
	}
	
	public void procedureList(BusinessContext context) throws Exception{
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	ServiceName serviceName = (ServiceName)editor.getValue();
    	JdbcConnectionFactory factory = (JdbcConnectionFactory)ServiceManagerFactory.getService(serviceName);
    	Connection conn = factory.makeConnection("");
		try {
		DatabaseMetaData meta  = conn.getMetaData();
		// Lists every procedure of the owner schema, keeping the columns that
		// DatabaseMetaData.getProcedures defines.
		ResultSet rs = meta.getProcedures(this.getUserSelectSql(), context.getInputVariable("owner"),"%");
    	DatasetResultSet  rsObject = new DatasetResultSet();
    	rsObject.parseResultSet(rs);
		Dataset     ds_procList = (Dataset)rsObject.getResultObject();
		ds_procList.setId("ds_procList");
    	context.addOutputDataset(ds_procList);
		} finally {
		conn.close();
		}
	}

	public void functionList(BusinessContext context) throws Exception{
    	ServiceNameEditor editor = new ServiceNameEditor();
    	editor.setAsText(context.getInputVariable("service"));
    	ServiceName serviceName = (ServiceName)editor.getValue();
    	JdbcConnectionFactory factory = (JdbcConnectionFactory)ServiceManagerFactory.getService(serviceName);
    	Connection conn = factory.makeConnection("");
		try {
		DatabaseMetaData meta  = conn.getMetaData();
		ResultSet rs = meta.getFunctions(this.getUserSelectSql(), context.getInputVariable("owner"),"%");
    	DatasetResultSet  rsObject = new DatasetResultSet();
    	rsObject.parseResultSet(rs);
		Dataset     ds_funcList = (Dataset)rsObject.getResultObject();
		ds_funcList.setId("ds_funcList");
    	context.addOutputDataset(ds_funcList);
		} finally {
		conn.close();
		}
	}
	
    /**
     * These overrides add no logic; they exist so the reflective lookup in doAction, which ignores
     * inherited methods, can find each command.
     */
    public void argumentList(BusinessContext context) throws Exception    {
    	super.argumentList(context);
    }	

    public void columnList(BusinessContext context) throws Exception        {
       super.columnList(context);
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
	
	/**
	 * Declares only ServletException and IOException, narrower than the other handlers.
	 */
	public void sqlColumnList(BusinessContext context) throws ServletException, IOException    {
    	super.sqlColumnList(context);
	}
}
