package tit.service.miplatform.base;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.tobesoft.platform.data.Dataset;

import tit.WebTestServer;
import tit.base.ServiceManagerFactory;
import tit.service.resource.TransactionManager;

/** W6: baseAction of the example definition through MainServlet, and the rules its rows rest on. */
public class DefaultMiplatformActionTest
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

   /** Posts datasets to baseAction and returns the answer. */
   static Document post(String... datasets) throws Exception
   {
      HttpURLConnection c = (HttpURLConnection) new URL(
            WebTestServer.url(server, "/MainServlet?actionName=baseAction&cmd=execute")).openConnection();
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      try (OutputStream out = c.getOutputStream())
      {
         out.write(("<data>" + String.join("", datasets) + "</data>").getBytes(StandardCharsets.UTF_8));
      }
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(c.getInputStream().readAllBytes()));
   }

   /** A dataset of text columns; a row "+v,v" is inserted, "-v,v" deleted, "v,v" unchanged; empty cells are left out. */
   static String ds(String id, String cols, String... rows)
   {
      StringBuilder b = new StringBuilder("<dataset id='" + id + "'>");
      String[] names = cols.split(",");
      for (String n : names)
         b.append("<column id='").append(n).append("' type='1' size='50'/>");
      for (String r : rows)
      {
         char st = r.charAt(0);
         b.append(st == '+' ? "<row status='insert'>" : st == '-' ? "<row status='delete'>" : "<row>");
         String[] v = (st == '+' || st == '-' ? r.substring(1) : r).split(",", -1);
         for (int i = 0; i < names.length; i++)
            if (!v[i].isEmpty())
               b.append("<c id='").append(names[i]).append("'>").append(v[i]).append("</c>");
         b.append("</row>");
      }
      return b.append("</dataset>").toString();
   }

   static String get(Document doc, String xpath) throws Exception
   {
      return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
   }

   /** The cell of a row (from 1) of an answered dataset. */
   static String cell(Document doc, String ds, int row, String col) throws Exception
   {
      return get(doc, "/data/dataset[@id='" + ds + "']/row[" + row + "]/c[@id='" + col + "']");
   }

   /** The example rows of one department, as a query row of baseAction answers them. */
   static Document dept(String deptno) throws Exception
   {
      return post(ds("ds_cmd", "SQL_ID", "emp:selectEmp"), ds("ds_cond", "DEPTNO", deptno));
   }

   static void delete(String... empnos) throws Exception
   {
      for (int i = 0; i < empnos.length; i++)
         empnos[i] = "-" + empnos[i] + ",,,,";
      post(ds("ds_cmd", SAVE, "S,,,emp:deleteEmp"), ds("ds_emp", EMP, empnos));
   }

   /**
    * W6: the ds_cmd rows run in order (a save, rows of a procedure keyed by a key query, then a
    * query that sees them) and come back with their status.
    */
   @Test
   public void commandRowsRunAndComeBackWithTheirStatus() throws Exception
   {
      Document doc = post(ds("ds_cmd", SAVE + ",SQL_ID,KEY_SQL_ID", "S,emp:insertEmp,emp:updateEmp,emp:deleteEmp,,",
            "M,,,,emp:addEmp,emp:selectEmpKey", ",,,,emp:selectEmp,"),
            ds("ds_emp", EMP, "+8101,ADAMS,CLERK,1100,41", "+8102,FORD,ANALYST,3000,41"),
            ds("ds_new", "ENAME,DEPTNO", "JAMES,41", "MILLER,41"),
            ds("ds_cond", "DEPTNO", "41"));
      String key = cell(doc, "ds_emp", 3, "EMPNO");
      String key2 = cell(doc, "ds_emp", 4, "EMPNO");
      try
      {
         for (int row = 1; row <= 3; row++)
            assertEquals("Y", cell(doc, "ds_cmd", row, "EXEC"));
         assertEquals("2", cell(doc, "ds_cmd", 2, "EXEC_CNT"));
         assertEquals("4", cell(doc, "ds_cmd", 3, "EXEC_CNT"));
         assertEquals("MILLER", cell(doc, "ds_emp", 4, "ENAME"));
         assertEquals(Integer.parseInt(key) + 1, Integer.parseInt(key2));
      }
      finally
      {
         delete("8101", "8102", key, key2);
      }
      assertEquals("0", cell(dept("41"), "ds_cmd", 1, "EXEC_CNT"));
   }

   /**
    * M rows of a record that must change one row, run row by row: error type 1 notes the failed
    * rows and goes on, 2 keeps the rows done before the failure, none undoes them.
    */
   @Test
   public void errorTypeDecidesPerRow() throws Exception
   {
      post(ds("ds_cmd", SAVE, "S,emp:insertEmp,,"), ds("ds_emp", EMP, "+8201,WARD,SALESMAN,1250,42"));
      try
      {
         Document doc = post(ds("ds_cmd", "TYPE,SQL_ID,EXEC_TYPE", "M,emp:updateSal,N1"),
               ds("ds_sal", "EMPNO,SAL", "8201,1500", "8299,1"));
         assertEquals("F", cell(doc, "ds_cmd", 1, "FAIL"));
         assertEquals("fail index:1", cell(doc, "ds_cmd", 1, "FAIL_MSG"));
         assertEquals("1", cell(doc, "ds_cmd", 1, "MSG"));
         assertEquals("1500", cell(dept("42"), "ds_emp", 1, "SAL"));

         doc = post(ds("ds_cmd", "TYPE,SQL_ID,EXEC_TYPE", "M,emp:updateSal,N2"), ds("ds_sal", "EMPNO,SAL", "8201,2000", "8299,1"));
         assertEquals("-999999999", get(doc, "/data/var[@id='ErrorCode']"));
         post(ds("ds_cmd", "TYPE,SQL_ID,EXEC_TYPE", "M,emp:updateSal,N"), ds("ds_sal", "EMPNO,SAL", "8201,3000", "8299,1"));
         assertEquals("2000", cell(dept("42"), "ds_emp", 1, "SAL"));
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
      post(ds("ds_cmd", SAVE, "S,emp:insertEmp,,"), ds("ds_emp", EMP, "+8301,MARTIN,SALESMAN,1250,43"));
      try
      {
         Document doc = post(ds("ds_cmd", "TYPE,SQL_ID,INSERT_SQL_ID,UPDATE_SQL_ID", "AS,emp:findEmp,emp:insertEmp,emp:updateEmp"),
               ds("ds_emp", EMP, "8301,MARTIN,MANAGER,1250,43", "8302,TURNER,SALESMAN,1500,43"));
         assertEquals("0:F,1:N,", cell(doc, "ds_cmd", 1, "MSG"));
         doc = dept("43");
         assertEquals("MANAGER", cell(doc, "ds_emp", 1, "JOB"));
         assertEquals("TURNER", cell(doc, "ds_emp", 2, "ENAME"));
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
