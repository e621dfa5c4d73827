package tit.service.miplatform;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import tit.WebTestServer;
import tit.base.ServiceManagerFactory;
import tit.service.miplatform.servlet.MainServlet;

/**
 * The MiPlatform jobs through MainServlet as web.xml and the example definition join it. Rows the
 * tests add stay in departments 40-70, so the example rows keep their values.
 */
public class MainServletTest
{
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

   /** Posts the stand-in's XML (the datasets of a &lt;data&gt; body) to MainServlet. */
   static HttpURLConnection send(Server s, String query, String agent, String body) throws Exception
   {
      HttpURLConnection c = (HttpURLConnection) new URL(WebTestServer.url(s, "/MainServlet?" + query)).openConnection();
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      if (agent != null)
         c.setRequestProperty("User-Agent", agent);
      try (OutputStream out = c.getOutputStream())
      {
         out.write(("<data>" + body + "</data>").getBytes(StandardCharsets.UTF_8));
      }
      return c;
   }

   static Document post(Server s, String query, String agent, String body) throws Exception
   {
      byte[] answer = send(s, query, agent, body).getInputStream().readAllBytes();
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(answer));
   }

   /** Runs the ds_cmd rows through the example action. */
   static Document run(String... datasets) throws Exception
   {
      return post(server, "actionName=empAction&cmd=execute", null, String.join("", datasets));
   }

   static String get(Document doc, String xpath) throws Exception
   {
      return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
   }

   static String var(Document doc, String id) throws Exception
   {
      return get(doc, "/data/var[@id='" + id + "']");
   }

   /** The values of one column, row by row, joined with ",". */
   static String col(Document doc, String ds, String col) throws Exception
   {
      StringBuilder b = new StringBuilder();
      int n = Integer.parseInt(get(doc, "count(/data/dataset[@id='" + ds + "']/row)"));
      for (int i = 1; i <= n; i++)
         b.append(i > 1 ? "," : "").append(get(doc, "/data/dataset[@id='" + ds + "']/row[" + i + "]/c[@id='" + col + "']"));
      return b.toString();
   }

   /**
    * A dataset: cols "NAME[:type],..." (type 1 if none), each row "v,v" with an optional
    * "status|" ahead; an empty value is a missing cell.
    */
   static String ds(String id, String cols, String... rows)
   {
      StringBuilder b = new StringBuilder("<dataset id='" + id + "'>");
      String[] names = cols.split(",");
      for (int i = 0; i < names.length; i++)
      {
         String[] nt = (names[i] + ":1").split(":");
         names[i] = nt[0];
         b.append("<column id='" + nt[0] + "' type='" + nt[1] + "' size='50'/>");
      }
      for (String r : rows)
      {
         int bar = r.indexOf('|');
         b.append(bar < 0 ? "<row>" : "<row status='" + r.substring(0, bar) + "'>");
         String[] v = r.substring(bar + 1).split(",", -1);
         for (int i = 0; i < v.length; i++)
            if (!v[i].isEmpty())
               b.append("<c id='" + names[i] + "'>" + v[i] + "</c>");
         b.append("</row>");
      }
      return b.append("</dataset>").toString();
   }

   static String cond(int deptno)
   {
      return ds("ds_cond", "DEPTNO:2", "" + deptno);
   }

   static final String QUERY = ds("ds_cmd", "SQL_ID", "emp:selectEmp");

   /** a query SQL map named by ds_cmd comes back as its output dataset with ErrorCode 0; PAGE_NO and PAGE_SIZE give one page of it. */
   @Test
   public void queryReturnsRows() throws Exception
   {
      Document doc = run(QUERY, cond(20));
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals("SMITH,JONES", col(doc, "ds_emp", "ENAME"));
      assertEquals("JONES", col(run(ds("ds_cmd", "SQL_ID,PAGE_NO:2,PAGE_SIZE:2", "emp:selectEmp,2,1"), cond(20)), "ds_emp", "ENAME"));
   }

   /**
    * TYPE S: inserted rows get keys from KEY_SQL_ID (KEY_INCREMENT apart), updated and deleted
    * rows run their SQL maps, unchanged rows none; a callback command returns the table's rows.
    */
   @Test
   public void saveByRowStatus() throws Exception
   {
      String save = "TYPE,INSERT_SQL_ID,UPDATE_SQL_ID,DELETE_SQL_ID,KEY_SQL_ID,KEY_INCREMENT,CALLBACK_SQL_ID";
      String ids = "S,mi:insertEmpKey,emp:updateEmp,emp:deleteEmp";
      String cols = "EMPNO:2,ENAME,SAL:4,DEPTNO:2";
      Document doc = run(ds("ds_cmd", save, ids + ",emp:selectEmpKey,5,"),
            ds("ds_emp", cols, "insert|,S1,100,40", "insert|,S2,200,40", "insert|,S3,300,40"));
      assertEquals("0", var(doc, "ErrorCode"));
      String[] keys = col(doc, "ds_key", "EMPNO").split(",");
      int k = Integer.parseInt(keys[0]);
      assertArrayEquals(new String[] {"" + k, "" + (k + 5), "" + (k + 10)}, keys);

      doc = run(ds("ds_cmd", save, ids + ",,,", "S,,,,,,emp:selectEmp"), cond(40),
            ds("ds_emp", cols, "update|" + k + ",S1,150,40", "delete|" + (k + 5), (k + 10) + ",CHANGED,0,40"));
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals(k + "," + (k + 10), col(doc, "ds_emp", "EMPNO"));
      assertEquals("150,300", col(doc, "ds_emp", "SAL"));
   }

   /** TYPE M: SQL_ID runs for every row with keys KEY_INCREMENT apart, then the callback query. */
   @Test
   public void multiRowWithKeys() throws Exception
   {
      Document doc = run(ds("ds_cmd", "TYPE,SQL_ID,KEY_SQL_ID,KEY_INCREMENT,CALLBACK_SQL_ID", "M,mi:insertEmpKey,emp:selectEmpKey,10,emp:selectEmp"),
            cond(50), ds("ds_emp", "ENAME,DEPTNO:2", "M1,50", "M2,50", "M3,50"));
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals("M1,M2,M3", col(doc, "ds_emp", "ENAME"));
      int k = Integer.parseInt(col(doc, "ds_emp", "EMPNO").split(",")[0]);
      assertEquals(k + "," + (k + 10) + "," + (k + 20), col(doc, "ds_emp", "EMPNO"));
   }

   /** CSV streams the rows as text; CSV_ZIP sends two header bytes and the same text deflated. */
   @Test
   public void csvAndCsvZip() throws Exception
   {
      String csv = new String(send(server, "actionName=empAction&cmd=execute", null, ds("ds_cmd", "SQL_ID,TYPE", "emp:selectEmp,CSV") + cond(20))
            .getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(csv, csv.startsWith("CSV:UTF-8\ndataset:ds_emp\nEMPNO:INT"));
      assertTrue(csv, csv.contains("\"7369\",\"SMITH\"") && csv.contains("\"7566\",\"JONES\""));
      byte[] zip = send(server, "actionName=empAction&cmd=execute", null, ds("ds_cmd", "SQL_ID,TYPE", "emp:selectEmp,CSV_ZIP") + cond(20))
            .getInputStream().readAllBytes();
      assertEquals(-83, (zip[0] << 8) | (zip[1] & 0xff));
      assertEquals(csv, new String(new InflaterInputStream(new ByteArrayInputStream(zip, 2, zip.length - 2)).readAllBytes(), StandardCharsets.UTF_8));
   }

   /**
    * TYPE AS: per row, SQL_ID finds the row or not; found rows run UPDATE_SQL_ID, the others
    * INSERT_SQL_ID. When one of them is a query, the main query runs once and the chosen query's
    * rows come back.
    */
   @Test
   public void afterSelect() throws Exception
   {
      String as = "TYPE,SQL_ID,UPDATE_SQL_ID,INSERT_SQL_ID";
      Document doc = run(ds("ds_cmd", as, "AS,mi:selectEmpNo,emp:updateEmp,emp:insertEmp"),
            ds("ds_emp", "EMPNO:2,ENAME,JOB,SAL:4,DEPTNO:2", "7369,SMITH,CLERK,800,20", "8601,NEW,CLERK,700,60"));
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals("F,N", col(doc, "ds_return", "MSG_CODE"));
      assertEquals("8601", col(run(QUERY, cond(60)), "ds_emp", "EMPNO"));

      String select = ds("ds_cmd", as, "AS,mi:selectEmpNo,emp:selectEmp,emp:selectEmpKey");
      assertEquals("SMITH,JONES", col(run(select, cond(20), ds("ds_emp", "EMPNO:2", "7566")), "ds_emp", "ENAME"));
      assertNotEquals("", col(run(select, ds("ds_emp", "EMPNO:2", "1")), "ds_key", "EMPNO"));
   }

   /**
    * an action named in ActionFactoryService's Services is made per request. A factory without
    * Services, and a Config that has no files, leave dispatch working.
    */
   @Test
   public void factoryActions() throws Exception
   {
      File def = File.createTempFile("service", ".xml");
      def.deleteOnExit();
      Files.writeString(def.toPath(), "<server><manager name='rules'>"
            + "<service name='NoServices' code='tit.service.business.BusinessFactoryService'/>"
            + "<service name='Config' code='tit.service.business.config.FileConfigService'/>"
            + "<service name='traceAction' code='tit.service.miplatform.action.DefaultActionService'><attribute name='ConfigServiceName'>rules#Config</attribute>"
            + "</service></manager></server>");
      assertTrue(ServiceManagerFactory.loadManager(def.getPath()));
      try
      {
         Document doc = post(server, "actionName=defaultAction&cmd=execute", null, QUERY + cond(20));
         assertEquals("0", var(doc, "ErrorCode"));
         assertEquals("SMITH,JONES", col(doc, "ds_emp", "ENAME"));
         doc = post(server, "actionName=traceAction&cmd=execute", null, QUERY + cond(20));
         assertEquals(var(doc, "ErrorMsg"), "0", var(doc, "ErrorCode"));
      }
      finally
      {
         ServiceManagerFactory.unloadManager(def.getPath());
      }
   }

   /**
    * an empty or unknown actionName and a failing SQL give error results (the SQL's codes with
    * ERROR_TRACE_FIELDS "sql", the message with "message", the stack with "trace"), write an error
    * record through the example's error category and roll the request back; REQUIRED_USER_AGENT turns away clients that are not MiPlatform.
    */
   @Test
   public void errorResults() throws Exception
   {
      Document doc = post(server, "cmd=execute", null, QUERY);
      assertEquals("-999999999", var(doc, "ErrorCode"));
      assertEquals("actionName is not found.", var(doc, "ErrorMsg"));
      assertEquals("-999999999", var(run(ds("ds_cmd", "SQL_ID", "emp:nothing")), "ErrorCode"));
      assertEquals("-999999999", var(post(server, "actionName=nothing&cmd=execute", null, QUERY), "ErrorCode"));

      String failing = ds("ds_cmd", "TYPE,SQL_ID,INSERT_SQL_ID,KEY_SQL_ID", "S,,mi:insertEmpKey,emp:selectEmpKey", ",emp:insertEmp,,")
            + ds("ds_emp", "EMPNO:2,ENAME,DEPTNO:2", "insert|7369,E1,70");
      String logId = "err" + System.nanoTime();
      GreenMail smtp = new GreenMail(new ServerSetup(2525, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
      smtp.start();
      try
      {
         doc = post(server, "actionName=empAction&cmd=execute&titLogId=" + logId, null, failing);
         assertTrue(smtp.waitForIncomingEmail(5000, 1));
         assertTrue(GreenMailUtil.getBody(smtp.getReceivedMessages()[0]).startsWith(logId + "  execute org.h2.jdbc."));
      }
      finally
      {
         smtp.stop();
      }
      assertEquals("-999999999", var(doc, "ErrorCode"));
      assertTrue(java.nio.file.Files.readString(java.nio.file.Path.of("target/work/log/error.log")).contains(logId));
      assertEquals("23505", var(doc, "errorSqlCode"));
      assertTrue(var(doc, "ErrorMsg").contains("PRIMARY KEY"));
      assertTrue(var(doc, "errorTrace").contains("SQLException"));
      assertEquals("", col(run(QUERY, cond(70)), "ds_emp", "EMPNO"));

      Server own = new Server(new InetSocketAddress("127.0.0.1", 0));
      ServletContextHandler context = new ServletContextHandler();
      ServletHolder holder = context.addServlet(MainServlet.class, "/MainServlet/*");
      holder.setInitParameter("REQUIRED_USER_AGENT", "true");
      holder.setInitParameter("ERROR_TRACE_FIELDS", "sql;proctm");
      own.setHandler(context);
      own.start();
      try
      {
         assertEquals(400, send(own, "actionName=empAction&cmd=execute", null, QUERY).getResponseCode());
         doc = post(own, "actionName=empAction&cmd=execute", "MiPlatform 3.3", failing);
         assertEquals("23505", var(doc, "errorSqlStatus"));
         assertEquals("", var(doc, "ErrorMsg"));
         assertEquals(0, Integer.parseInt(get(doc, "count(/data/var[@id='errorTrace'])")));
         assertTrue(Integer.parseInt(var(doc, "fsp_proctm")) >= 0);
      }
      finally
      {
         own.stop();
      }
   }
}
