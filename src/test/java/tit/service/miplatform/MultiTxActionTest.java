package tit.service.miplatform;

import static org.junit.Assert.*;
import static tit.service.miplatform.MainServletTest.*;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import tit.base.ServiceManagerFactory;
import tit.service.resource.jdbc.JdbcConnectionFactory;

/**
 * W13 through MainServlet with the example definition: the ds_cmd rows of a request run inside
 * one JTA UserTransaction (Narayana, bound by WEB-INF/jetty-env.xml), so they land or fail together.
 */
public class MultiTxActionTest
{
   /** Two new EMP rows (department 99), the input of emp:insertEmp (TYPE M: a row each). */
   static final String EMP = "<dataset id='ds_emp'><column id='EMPNO' type='2' size='10'/><column id='ENAME' type='1' size='20'/>"
         + "<column id='DEPTNO' type='2' size='10'/><row><c id='EMPNO'>9101</c><c id='ENAME'>TX1</c><c id='DEPTNO'>99</c></row>"
         + "<row><c id='EMPNO'>9102</c><c id='ENAME'>TX2</c><c id='DEPTNO'>99</c></row></dataset>"
         + "<dataset id='ds_cond'><column id='DEPTNO' type='2' size='10'/><row><c id='DEPTNO'>99</c></row></dataset>";

   @BeforeClass
   public static void startServer() throws Exception
   {
      MainServletTest.start();
   }

   @AfterClass
   public static void stopServer() throws Exception
   {
      MainServletTest.stop();
   }

   /** Rows of department 99 in EMP, deleting them when delete is set. */
   static int dept99(boolean delete) throws Exception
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
      Document doc = post("actionName=multiTxAction&cmd=execute", cmd("SQL_ID,TYPE,BIZ_NAME", "emp:insertEmp,M,jtaBiz", "emp:selectEmp,,") + EMP);
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals(2, rows(doc, "ds_emp").getLength());
      assertEquals(2, dept99(false));
   }

   /** A later row failing (the same rows again: duplicate keys) rolls the first row back and answers the error. */
   @Test
   public void laterRowFailureLeavesNone() throws Exception
   {
      Document doc = post("actionName=multiTxAction&cmd=execute", cmd("SQL_ID,TYPE,BIZ_NAME", "emp:insertEmp,M,jtaBiz", "emp:insertEmp,M,jtaBiz") + EMP);
      assertNotEquals("0", var(doc, "ErrorCode"));
      assertTrue(var(doc, "ErrorMsg"), var(doc, "ErrorMsg").contains("9101"));
      assertEquals(0, dept99(false));
   }

   /** A JTA action takes its UserTransaction from JTAFactoryService: a failing request leaves nothing, a good one lands. */
   @Test
   public void jtaActionCommitsOrRollsBack() throws Exception
   {
      Document doc = post("actionName=jtaAction&cmd=execute", cmd("SQL_ID,TYPE", "emp:insertEmp,M", "emp:insertEmp,M") + EMP);
      assertNotEquals("0", var(doc, "ErrorCode"));
      assertEquals(0, dept99(false));
      doc = post("actionName=jtaAction&cmd=execute", cmd("SQL_ID,TYPE", "emp:insertEmp,M") + EMP);
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals(2, dept99(false));
   }
}
