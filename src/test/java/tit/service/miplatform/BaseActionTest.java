package tit.service.miplatform;

import static org.junit.Assert.*;
import static tit.service.miplatform.MainServletTest.ds;
import static tit.service.miplatform.MainServletTest.get;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.tobesoft.platform.data.Dataset;

import tit.WebTestServer;
import tit.base.ServiceManagerFactory;
import tit.service.miplatform.base.DefaultMiplatformService;
import tit.service.miplatform.base.ServiceExecuteStatus;
import tit.service.resource.TransactionManager;

/** baseAction (the base pipeline) of the example definition through MainServlet, and its rules. */
public class BaseActionTest
{
   private static final String SAVE = "TYPE,INSERT_SQL_ID,UPDATE_SQL_ID,DELETE_SQL_ID";
   private static final String EMP = "EMPNO,ENAME,JOB,SAL,DEPTNO";

   private static Server server;

   @BeforeClass
   public static void start() throws Exception
   {
      server = WebTestServer.start();
   }

   @AfterClass
   public static void stop() throws Exception
   {
      server.stop();
   }

   static Document run(String... datasets) throws Exception
   {
      return MainServletTest.post(server, "actionName=baseAction&cmd=execute", null, String.join("", datasets));
   }

   /** The cell of a row (from 1) of an answered dataset. */
   static String cell(Document doc, String ds, int row, String col) throws Exception
   {
      return get(doc, "/data/dataset[@id='" + ds + "']/row[" + row + "]/c[@id='" + col + "']");
   }

   /** The EMP rows of a department, as a query row of baseAction answers them. */
   static Document dept(int deptno) throws Exception
   {
      return run(MainServletTest.QUERY, MainServletTest.cond(deptno));
   }

   static void delete(String... empnos) throws Exception
   {
      for (int i = 0; i < empnos.length; i++)
         empnos[i] = "delete|" + empnos[i];
      run(ds("ds_cmd", SAVE, "S,,,emp:deleteEmp"), ds("ds_emp", "EMPNO", empnos));
   }

   /**
    * the ds_cmd rows run in order (a save row by row and procedure calls, both keyed by a key
    * query and stepping by 1 where KEY_INCREMENT is empty, then a query that sees them all) and come
    * back with their status columns.
    */
   @Test
   public void commandRowsRunAndComeBackWithTheirStatus() throws Exception
   {
      Document doc = run(ds("ds_cmd", "TYPE,SQL_ID,INSERT_SQL_ID,KEY_SQL_ID,KEY_INCREMENT,EXEC_TYPE",
            "S,,mi:insertEmpKey,emp:selectEmpKey,,N", "M,mi:addEmp,,emp:selectEmpKey,,", ",emp:selectEmp,,,,"),
            ds("ds_emp", "ENAME,JOB,SAL,DEPTNO", "insert|ADAMS,CLERK,1100,41", "insert|FORD,ANALYST,3000,41"),
            ds("ds_new", "ENAME,DEPTNO", "JAMES,41", "MILLER,41"),
            MainServletTest.cond(41));
      String[] keys = MainServletTest.col(doc, "ds_emp", "EMPNO").split(",");
      try
      {
         assertEquals("Y,Y,Y", MainServletTest.col(doc, "ds_cmd", "EXEC"));
         assertEquals(",2,4", MainServletTest.col(doc, "ds_cmd", "EXEC_CNT"));
         assertEquals("ADAMS,FORD,JAMES,MILLER", MainServletTest.col(doc, "ds_emp", "ENAME"));
         assertEquals(Integer.parseInt(keys[0]) + 3, Integer.parseInt(keys[3]));
      }
      finally
      {
         delete(keys);
      }
      assertEquals("0", cell(dept(41), "ds_cmd", 1, "EXEC_CNT"));
   }

   /**
    * M rows (and S rows by flag column) of a record that must change one row, run row by row: error
    * type 1 notes the failed rows and goes on, 2 keeps the rows done before the failure, none undoes them.
    */
   @Test
   public void errorTypeDecidesPerRow() throws Exception
   {
      run(ds("ds_cmd", SAVE, "S,emp:insertEmp,,"), ds("ds_emp", EMP, "insert|8201,WARD,SALESMAN,1250,42"));
      try
      {
         String m = "TYPE,SQL_ID,EXEC_TYPE";
         Document doc = run(ds("ds_cmd", m, "M,mi:updateSal,N1"), ds("ds_sal", "EMPNO,SAL", "8201,1500", "8299,1"));
         assertEquals("F", cell(doc, "ds_cmd", 1, "FAIL"));
         assertEquals("fail index:1", cell(doc, "ds_cmd", 1, "FAIL_MSG"));
         assertEquals("1", cell(doc, "ds_cmd", 1, "MSG"));
         assertEquals("1500", cell(dept(42), "ds_emp", 1, "SAL"));

         doc = run(ds("ds_cmd", m, "M,mi:updateSal,N2"), ds("ds_sal", "EMPNO,SAL", "8201,2000", "8299,1"));
         assertEquals("-999999999", MainServletTest.var(doc, "ErrorCode"));
         run(ds("ds_cmd", m, "M,mi:updateSal,N"), ds("ds_sal", "EMPNO,SAL", "8201,3000", "8299,1"));
         assertEquals("2000", cell(dept(42), "ds_emp", 1, "SAL"));
         // a save by flag column notes its failed rows in MSG too
         doc = run(ds("ds_cmd", "TYPE,UPDATE_SQL_ID,SAVE_FLAG_COLUMN,EXEC_TYPE", "S,mi:updateSal,FLAG,N1"), ds("ds_sal", "EMPNO,SAL,FLAG", "8299,1,U", "8201,2500,U"));
         assertEquals("0", cell(doc, "ds_cmd", 1, "MSG"));
         assertEquals("2500", cell(dept(42), "ds_emp", 1, "SAL"));
      }
      finally
      {
         delete("8201");
      }
   }

   /** TYPE AS: a row the select finds runs UPDATE_SQL_ID, a row it does not find INSERT_SQL_ID. */
   @Test
   public void afterSelectUpdatesFoundRowsAndInsertsTheOthers() throws Exception
   {
      run(ds("ds_cmd", SAVE, "S,emp:insertEmp,,"), ds("ds_emp", EMP, "insert|8301,MARTIN,SALESMAN,1250,43"));
      try
      {
         Document doc = run(ds("ds_cmd", "TYPE,SQL_ID,INSERT_SQL_ID,UPDATE_SQL_ID", "AS,mi:selectEmpNo,emp:insertEmp,emp:updateEmp"),
               ds("ds_emp", EMP, "8301,MARTIN,MANAGER,1250,43", "8302,TURNER,SALESMAN,1500,43"));
         assertEquals("0:F,1:N,", cell(doc, "ds_cmd", 1, "MSG"));
         doc = dept(43);
         assertEquals("MANAGER,SALESMAN", MainServletTest.col(doc, "ds_emp", "JOB"));
         assertEquals("MARTIN,TURNER", MainServletTest.col(doc, "ds_emp", "ENAME"));
      }
      finally
      {
         delete("8301", "8302");
      }
   }

   /** A status made without a business context runs the commands that need no input. */
   @Test
   public void statusWithoutContextRunsCommands() throws Exception
   {
      Dataset cmd = new Dataset("ds_cmd");
      cmd.addColumn("SQL_ID", 1, 50);
      cmd.setColumn(cmd.appendRow(), "SQL_ID", "emp:selectEmpKey");
      ServiceExecuteStatus status = new ServiceExecuteStatus(cmd);
      status.next();
      try
      {
         Dataset key = ((DefaultMiplatformService) ServiceManagerFactory.getServiceObject("baseBiz")).executeService(status);
         assertEquals("ds_key", key.getId());
      }
      finally
      {
         TransactionManager.close();
      }
      assertEquals("1", cmd.getColumnAsString(0, "EXEC_CNT"));
      assertNull(status.next());
   }
}
