package tit.service.xplatform;

import static org.junit.Assert.*;
import static tit.service.miplatform.MultiTxActionTest.dept99;
import static tit.service.xplatform.XplatformMainServletTest.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** through XplatformMainServlet: a request's ds_cmd rows land or fail together in one JTA UserTransaction. */
public class XMultiTxActionTest
{
   /** Two new EMP rows (department 99), the input of emp:insertEmp (TYPE M: a row each). */
   static final String ROWS = ds("ds_emp", EMP, "9101,TX1,99", "9102,TX2,99") + cond("99");

   @BeforeClass
   public static void startServer() throws Exception
   {
      XplatformMainServletTest.start();
   }

   @AfterClass
   public static void stopServer() throws Exception
   {
      XplatformMainServletTest.stop();
   }

   @After
   public void restore() throws Exception
   {
      dept99(true);
   }

   /** The insert row (BIZ_NAME xJtaBiz) and the select row (the action's BizName) share the transaction; both rows land. */
   @Test
   public void rowsCommitTogether() throws Exception
   {
      Document doc = post("xMultiTxAction", ds("ds_cmd", "SQL_ID,TYPE,BIZ_NAME", "emp:insertEmp,M,xJtaBiz", "emp:selectEmp,,") + ROWS);
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals("9101:TX1,9102:TX2", emps(doc, "ds_emp"));
      assertEquals(2, dept99(false));
   }

   /** An after-select row (service afterXJtaBiz) inserts the rows it does not find, and answers what it did. */
   @Test
   public void afterSelectRowAnswersItsResult() throws Exception
   {
      Document doc = post("xMultiTxAction", ds("ds_cmd", "TYPE,SQL_ID,UPDATE_SQL_ID,INSERT_SQL_ID", "AS,mi:selectEmpNo,emp:updateEmp,emp:insertEmp") + ROWS);
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals("N", cell(doc, "ds_return", 2, "MSG_CODE"));
      assertEquals(2, dept99(false));
   }

   /** A later row failing (the same rows again: duplicate keys) rolls the first row back and answers the error. */
   @Test
   public void laterRowFailureLeavesNone() throws Exception
   {
      Document doc = post("xMultiTxAction", ds("ds_cmd", "SQL_ID,TYPE", "emp:insertEmp,M", "emp:insertEmp,M") + ROWS);
      assertNotEquals("0", var(doc, "ErrorCode"));
      assertTrue(var(doc, "ErrorMsg"), var(doc, "ErrorMsg").contains("9101"));
      assertEquals(0, dept99(false));
   }
}
