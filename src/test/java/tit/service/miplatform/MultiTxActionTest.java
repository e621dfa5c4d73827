package tit.service.miplatform;

import static org.junit.Assert.*;
import static tit.service.miplatform.MainServletTest.*;

import java.sql.Connection;
import java.sql.ResultSet;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import tit.WebTestServer;
import tit.base.ServiceManagerFactory;
import tit.service.resource.jdbc.JdbcConnectionFactory;

/**
 * through MainServlet with the example definition: the ds_cmd rows of a request run inside
 * one JTA UserTransaction (Narayana, bound by WEB-INF/jetty-env.xml), so they land or fail together.
 */
public class MultiTxActionTest
{
   /** Two new EMP rows (department 99), the input of emp:insertEmp (TYPE M: a row each). */
   static final String EMP = ds("ds_emp", "EMPNO:2,ENAME,DEPTNO:2", "9101,TX1,99", "9102,TX2,99") + cond(99);

   private static Server server;

   @BeforeClass
   public static void startServer() throws Exception
   {
      server = WebTestServer.start();
   }

   @AfterClass
   public static void stopServer() throws Exception
   {
      server.stop();
   }

   /** Rows of department 99 in EMP, deleting them when delete is set. */
   public static int dept99(boolean delete) throws Exception
   {
      try (Connection c = ((JdbcConnectionFactory) ServiceManagerFactory.getServiceObject("DefaultJdbcFactoryService")).makeConnection(""))
      {
         ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM EMP WHERE DEPTNO = 99");
         rs.next();
         int n = rs.getInt(1);
         if (delete)
            c.createStatement().executeUpdate("DELETE FROM EMP WHERE DEPTNO = 99");
         c.commit();
         return n;
      }
   }

   @After
   public void restore() throws Exception
   {
      dept99(true);
   }

   /** The insert row (BIZ_NAME jtaBiz) and the select row (the action's BizName) share the transaction; both rows land. */
   @Test
   public void rowsCommitTogether() throws Exception
   {
      Document doc = post(server, "actionName=multiTxAction&cmd=execute", null, ds("ds_cmd", "SQL_ID,TYPE,BIZ_NAME", "emp:insertEmp,M,jtaBiz", "emp:selectEmp,,") + EMP);
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals("9101,9102", col(doc, "ds_emp", "EMPNO"));
      assertEquals(2, dept99(false));
   }

   /** An after-select row (BIZ_NAME jtaBiz: service afterJtaBiz) inserts the rows it does not find, and answers what it did. */
   @Test
   public void afterSelectRowAnswersItsResult() throws Exception
   {
      Document doc = post(server, "actionName=multiTxAction&cmd=execute", null, ds("ds_cmd", "TYPE,SQL_ID,UPDATE_SQL_ID,INSERT_SQL_ID,BIZ_NAME", "AS,mi:selectEmpNo,emp:updateEmp,emp:insertEmp,jtaBiz") + EMP);
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals("N,N", col(doc, "ds_return", "MSG_CODE"));
      assertEquals(2, dept99(false));
   }

   /** A later row failing (the same rows again: duplicate keys) rolls the first row back and answers the error. */
   @Test
   public void laterRowFailureLeavesNone() throws Exception
   {
      Document doc = post(server, "actionName=multiTxAction&cmd=execute", null, ds("ds_cmd", "SQL_ID,TYPE,BIZ_NAME", "emp:insertEmp,M,jtaBiz", "emp:insertEmp,M,jtaBiz") + EMP);
      assertNotEquals("0", var(doc, "ErrorCode"));
      assertTrue(var(doc, "ErrorMsg"), var(doc, "ErrorMsg").contains("9101"));
      assertEquals(0, dept99(false));
   }

   /** A JTA action takes its UserTransaction from JTAFactoryService: a failing request leaves nothing, a good one lands. */
   @Test
   public void jtaActionCommitsOrRollsBack() throws Exception
   {
      Document doc = post(server, "actionName=jtaAction&cmd=execute", null, ds("ds_cmd", "SQL_ID,TYPE", "emp:insertEmp,M", "emp:insertEmp,M") + EMP);
      assertNotEquals("0", var(doc, "ErrorCode"));
      assertEquals(0, dept99(false));
      doc = post(server, "actionName=jtaAction&cmd=execute", null, ds("ds_cmd", "SQL_ID,TYPE", "emp:insertEmp,M") + EMP);
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals(2, dept99(false));
   }
}
