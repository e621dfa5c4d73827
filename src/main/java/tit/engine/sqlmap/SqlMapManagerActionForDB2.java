/*
 * Answers SQL-map manager commands for DB2 by dispatching the "cmd" input to a same-named method
 * through reflection, with each command passed unchanged to SqlMapManagerAction.
 */
package tit.engine.sqlmap;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;

import tit.biz.BusinessContext;

/**
 * SqlMapManger 	Action Class
 */
public class SqlMapManagerActionForDB2 extends SqlMapManagerAction    {
	
    /**
     * Column query against the SYSCAT.COLUMNS catalog that aliases TBNAME to TABNAME and NAME to
     * COLNAME; its single "?" parameter takes the table name.
     */
    private 	String 		mColumnSql      = "SELECT TBNAME TABNAME, NAME COLNAME, TYPENAME, LENGTH, NULLS " +
												  "FROM  SYSCAT.COLUMNS WHERE TBNAME = ?";   

    public SqlMapManagerActionForDB2()
    {
        super();
    }

    /**
     * Actions Method
     */
    public void doAction(BusinessContext context) throws Exception
    {
    	context.setCharset(mChartset);
    	String command = context.getInputVariable("cmd");				
        // A null, empty or "doAction" command yields the COMSVC0001 error instead of a reflective
        // call, which keeps the dispatcher from invoking itself.
        if (command != null && !command.equals("") && !command.equals("doAction")){

            // Reflection looks only at methods declared in this class, so each inherited command
            // needs a delegating override below; an unknown name throws NoSuchMethodException.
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
	/**
	 * 사용자(스키마) 목록
	 */

	public void userList(BusinessContext context) throws Exception{	
    	// Delegates unchanged; it is declared again only so the getDeclaredMethod lookup in
    	// doAction finds it, and the same holds for the overrides below.
    	super.userList(context);
	}

	/**
	 * 테이블 목록
	 */
	public void tableList(BusinessContext context) throws Exception{
    	super.tableList(context);
	}
	
	/**
	 * 뷰 목록
	 */
	public void viewList(BusinessContext context) throws Exception{
    	super.viewList(context);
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
	
	public void sqlColumnList(BusinessContext context) throws ServletException, IOException    {
    	super.sqlColumnList(context);
	}
	
}
