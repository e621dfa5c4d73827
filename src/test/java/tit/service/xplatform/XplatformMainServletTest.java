package tit.service.xplatform;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;

import tit.WebTestServer;
import tit.base.ServiceManagerFactory;
import tit.service.resource.TransactionManager;
import tit.service.xplatform.service.SqlExecuteService;

/** The XPlatform jobs through XplatformMainServlet as web.xml and the example definition join it. */
public class XplatformMainServletTest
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

   /** Posts a stand-in XML body (the parts inside &lt;data&gt;) and returns the raw answer. */
   static byte[] send(String query, String body) throws Exception
   {
      HttpURLConnection c = (HttpURLConnection) new URL(WebTestServer.url(server, "/XplatformMainServlet?" + query)).openConnection();
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      try (OutputStream out = c.getOutputStream())
      {
         out.write(("<data>" + body + "</data>").getBytes(StandardCharsets.UTF_8));
      }
      return c.getInputStream().readAllBytes();
   }

   static Document post(String action, String body) throws Exception
   {
      return parse(send("actionName=" + action + "&cmd=execute", body));
   }

   static Document parse(byte[] answer) throws Exception
   {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(answer));
   }

   static String get(Document doc, String xpath) throws Exception
   {
      return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
   }

   static String var(Document doc, String id) throws Exception
   {
      return get(doc, "/data/var[@id='" + id + "']");
   }

   /** Cell col of row n (1-based) of dataset ds in the answer. */
   static String cell(Document doc, String ds, int n, String col) throws Exception
   {
      return get(doc, "/data/dataset[@id='" + ds + "']/row[" + n + "]/v[@id='" + col + "']");
   }

   static int rows(Document doc, String ds) throws Exception
   {
      return Integer.parseInt(get(doc, "count(/data/dataset[@id='" + ds + "']/row)"));
   }

   /** The rows of dataset ds in the answer as "EMPNO:ENAME,EMPNO:ENAME". */
   static String emps(Document doc, String ds) throws Exception
   {
      StringBuilder b = new StringBuilder();
      for (int n = 1; n <= rows(doc, ds); n++)
         b.append(n > 1 ? "," : "").append(cell(doc, ds, n, "EMPNO")).append(':').append(cell(doc, ds, n, "ENAME"));
      return b.toString();
   }

   static final String EMP = "EMPNO:3,ENAME,DEPTNO:3";

   static String cond(String dept)
   {
      return ds("ds_cond", "DEPTNO:3", dept);
   }

   /**
    * A dataset: cols is "COL:type,COL" (type 2 when left out); each row is "v,v", or
    * "insert|v,v", "update|v,v", "delete|v,v" for a changed row.
    */
   static String ds(String id, String cols, String... rows)
   {
      StringBuilder b = new StringBuilder("<dataset id='" + id + "'>");
      String[] names = cols.split(",");
      for (int i = 0; i < names.length; i++)
      {
         String[] n = names[i].split(":");
         names[i] = n[0];
         b.append("<col id='").append(n[0]).append("' type='").append(n.length > 1 ? n[1] : "2").append("'/>");
      }
      for (String r : rows)
      {
         int bar = r.indexOf('|');
         b.append(bar < 0 ? "<row>" : "<row type='" + r.substring(0, bar) + "'>");
         String[] v = r.substring(bar + 1).split(",", -1);
         for (int i = 0; i < names.length; i++)
            if (!v[i].isEmpty())
               b.append("<v id='").append(names[i]).append("'>").append(v[i]).append("</v>");
         b.append("</row>");
      }
      return b.append("</dataset>").toString();
   }

   /** query: a ds_cmd row naming a select comes back as its output dataset with ErrorCode 0. */
   @Test
   public void queryReturnsRows() throws Exception
   {
      Document doc = post("xEmpAction", ds("ds_cmd", "SQL_ID", "emp:selectEmp") + cond("20"));
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals("7369:SMITH,7566:JONES", emps(doc, "ds_emp"));
      assertEquals("19801217", cell(doc, "ds_emp", 1, "HIREDATE"));
   }

   /**
    * save: TYPE S inserts the inserted rows under keys from KEY_SQL_ID, KEY_INCREMENT apart,
    * updates the updated ones and deletes the removed ones; a callback query answers the rows.
    */
   @Test
   public void saveAppliesRowStates() throws Exception
   {
      String save = "TYPE,INSERT_SQL_ID,UPDATE_SQL_ID,DELETE_SQL_ID,KEY_SQL_ID,KEY_INCREMENT:3,CALLBACK_SQL_ID";
      Document doc = post("xEmpAction", ds("ds_cmd", save, "S,mi:insertEmpKey,,,emp:selectEmpKey,5,")
            + ds("ds_emp", EMP, "insert|,A,11", "insert|,B,11", "insert|,C,11"));
      int key = Integer.parseInt(cell(doc, "ds_key", 1, "EMPNO"));
      assertEquals(String.valueOf(key + 10), cell(doc, "ds_key", 3, "EMPNO"));
      doc = post("xEmpAction", ds("ds_cmd", save, "S,,emp:updateEmp,emp:deleteEmp,,,emp:selectEmp")
            + ds("ds_emp", EMP, "update|" + key + ",A2,11", "delete|" + (key + 5) + ",B,11") + cond("11"));
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals(key + ":A2," + (key + 10) + ":C", emps(doc, "ds_emp"));
   }

   /** TYPE M: every ds_emp row is inserted under a key from KEY_SQL_ID, KEY_INCREMENT apart; the keys come back as ds_key. */
   @Test
   public void multiRowInsertsUnderGeneratedKeys() throws Exception
   {
      insertsUnderKeys("xEmpAction", "mi:insertEmpKey", "ds_emp", "12");
   }

   /** The same through the NotBatch business service, also for a procedure record (mi:addEmp). */
   @Test
   public void notBatchMultiRowInsertsUnderGeneratedKeys() throws Exception
   {
      insertsUnderKeys("xEmpNotBatchAction", "mi:insertEmpKey", "ds_emp", "13");
      insertsUnderKeys("xEmpNotBatchAction", "mi:addEmp", "ds_new", "18");
   }

   static void insertsUnderKeys(String action, String sqlId, String input, String dept) throws Exception
   {
      Document doc = post(action, ds("ds_cmd", "TYPE,SQL_ID,KEY_SQL_ID,KEY_INCREMENT:3",
            "M," + sqlId + ",emp:selectEmpKey,5", ",emp:selectEmp,,")
            + ds(input, "ENAME,DEPTNO:3", "K1," + dept, "K2," + dept, "K3," + dept) + cond(dept));
      assertEquals("0", var(doc, "ErrorCode"));
      int key = Integer.parseInt(cell(doc, "ds_key", 1, "EMPNO"));
      assertEquals(String.valueOf(key + 10), cell(doc, "ds_key", 3, "EMPNO"));
      assertEquals(key + ":K1," + (key + 5) + ":K2," + (key + 10) + ":K3", emps(doc, "ds_emp"));
   }

   /** CSV: TYPE CSV streams the rows as CSV text; CSV_ZIP sends the same text deflated after the bytes FF AD. */
   @Test
   public void csvStreamsRows() throws Exception
   {
      String csv = new String(send("actionName=xEmpAction&cmd=execute", ds("ds_cmd", "TYPE,SQL_ID", "CSV,emp:selectEmp") + cond("10")), StandardCharsets.UTF_8);
      assertTrue(csv, csv.startsWith("CSV:UTF-8"));
      assertTrue(csv, csv.contains("\"7839\",\"KING\",\"PRESIDENT\",\"5000.0\""));
      byte[] zip = send("actionName=xEmpAction&cmd=execute", ds("ds_cmd", "TYPE,SQL_ID", "CSV_ZIP,emp:selectEmp") + cond("10"));
      assertEquals(0xFFAD, (zip[0] & 0xFF) << 8 | zip[1] & 0xFF);
      assertEquals(csv, new String(new InflaterInputStream(new ByteArrayInputStream(zip, 2, zip.length - 2)).readAllBytes(), StandardCharsets.UTF_8));
   }

   /** TYPE AS: each ds_emp row is looked up; found rows are updated, the others inserted, and ds_return tells which. */
   @Test
   public void afterSelectUpdatesFoundRowsInsertsTheOthers() throws Exception
   {
      String as = ds("ds_cmd", "TYPE,SQL_ID,UPDATE_SQL_ID,INSERT_SQL_ID", "AS,mi:selectEmpNo,emp:updateEmp,emp:insertEmp", ",emp:selectEmp,,");
      post("xEmpAction", as + ds("ds_emp", EMP, "7431,A,14") + cond("14"));
      Document doc = post("xEmpAction", as + ds("ds_emp", EMP, "7431,A2,14", "7432,B,14") + cond("14"));
      assertEquals("F", cell(doc, "ds_return", 1, "MSG_CODE"));
      assertEquals("N", cell(doc, "ds_return", 2, "MSG_CODE"));
      assertEquals("7431:A2,7432:B", emps(doc, "ds_emp"));
   }

   /**
    * the base action runs each ds_cmd row through xBaseBiz, or afterXBaseBiz for TYPE AS, and
    * returns ds_cmd with its status columns and the saved keys.
    */
   @Test
   public void basePipelineReportsStatusInCommandDataset() throws Exception
   {
      String as = "AS,mi:selectEmpNo,emp:updateEmp,emp:insertEmp,,";
      Document doc = post("xBaseAction", ds("ds_cmd", "TYPE,SQL_ID,UPDATE_SQL_ID,INSERT_SQL_ID,KEY_SQL_ID,KEY_INCREMENT:3",
            as, as, "S,,,mi:insertEmpKey,emp:selectEmpKey,5", "M,mi:addEmp,,,emp:selectEmpKey,", ",emp:selectEmp,,,,")
            + ds("ds_emp", EMP, "insert|7441,D,15", "insert|7442,E,15", "insert|7443,F,15")
            + ds("ds_new", "ENAME,DEPTNO:3", "XAMES,15", "XILLER,15") + cond("15"));
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals("0:N,1:N,2:N,", cell(doc, "ds_cmd", 1, "MSG"));
      assertEquals("0:F,1:F,2:F,", cell(doc, "ds_cmd", 2, "MSG"));
      int key = Integer.parseInt(cell(doc, "ds_emp", 4, "EMPNO"));
      assertEquals("7441:D,7442:E,7443:F," + key + ":D," + (key + 5) + ":E," + (key + 10) + ":F,"
            + (key + 11) + ":XAMES," + (key + 12) + ":XILLER", emps(doc, "ds_emp"));
      assertEquals("Y 2", cell(doc, "ds_cmd", 4, "EXEC") + " " + cell(doc, "ds_cmd", 4, "EXEC_CNT"));
      assertEquals("Y", cell(doc, "ds_cmd", 5, "EXEC"));
      assertEquals("8", cell(doc, "ds_cmd", 5, "EXEC_CNT"));
   }

   /** the base pipeline's save run row by row (EXEC_TYPE N) gives each inserted row its own key, KEY_INCREMENT apart, and notes failed rows. */
   @Test
   public void baseSaveRowByRowStepsTheKey() throws Exception
   {
      Document doc = post("xBaseAction", ds("ds_cmd", "TYPE,SQL_ID,INSERT_SQL_ID,KEY_SQL_ID,KEY_INCREMENT:3,EXEC_TYPE",
            "S,,mi:insertEmpKey,emp:selectEmpKey,5,N", ",emp:selectEmp,,,,")
            + ds("ds_emp", EMP, "insert|,G,17", "insert|,H,17", "insert|,I,17") + cond("17"));
      assertEquals("0", var(doc, "ErrorCode"));
      int key = Integer.parseInt(cell(doc, "ds_emp", 1, "EMPNO"));
      assertEquals(key + ":G," + (key + 5) + ":H," + (key + 10) + ":I", emps(doc, "ds_emp"));
      // by flag column with error type 1, a row that fails is noted in MSG and the others run
      doc = post("xBaseAction", ds("ds_cmd", "TYPE,UPDATE_SQL_ID,SAVE_FLAG_COLUMN,EXEC_TYPE", "S,mi:updateSal,FLAG,N1")
            + ds("ds_sal", "EMPNO:3,SAL:3,FLAG", "1,1,U", key + ",900,U"));
      assertEquals("0", cell(doc, "ds_cmd", 1, "MSG"));
   }

   /** A failing command rolls back the request's earlier ones and answers ErrorCode -999999999 with the cause; so does a missing actionName. */
   @Test
   public void errorRollsBackAndAnswersErrorCode() throws Exception
   {
      Document doc = post("xEmpAction", ds("ds_cmd", "TYPE,INSERT_SQL_ID", "S,emp:insertEmp", "S,emp:insertEmp") + ds("ds_emp", EMP, "insert|7451,E,16"));
      assertEquals("-999999999", var(doc, "ErrorCode"));
      assertTrue(var(doc, "ErrorMsg"), var(doc, "ErrorMsg").contains("PRIMARY KEY"));
      assertEquals(0, rows(post("xEmpAction", ds("ds_cmd", "SQL_ID", "emp:selectEmp") + cond("16")), "ds_emp"));
      Document none = parse(send("cmd=execute", ""));
      assertEquals("-999999999 actionName is not found.", var(none, "ErrorCode") + " " + var(none, "ErrorMsg"));
   }

   /** Paging: PAGE_NO and PAGE_SIZE give that page of the rows, and page 1 carries the row count in _T_CNT. */
   @Test
   public void pagingReturnsThePage() throws Exception
   {
      Document doc = post("xEmpAction", ds("ds_cmd", "SQL_ID,PAGE_NO:3,PAGE_SIZE:3", "emp:selectEmp,1,1", "emp:selectEmp,2,1") + cond("20"));
      assertEquals("SMITH 2|JONES", get(doc, "concat(/data/dataset[1]/row/v[@id='ENAME'], ' ', /data/dataset[1]/row/v[@id='_T_CNT'], '|', /data/dataset[2]/row/v[@id='ENAME'])"));
      assertEquals("1 1", get(doc, "concat(count(/data/dataset[1]/row), ' ', count(/data/dataset[2]/row))"));
   }

   /** SqlExecuteService (for business code): runs each ds_sql row's SQL, returns TYPE S results under OUT_DS_NAME and marks RESULT. */
   @Test
   public void sqlExecuteServiceRunsRawSql() throws Exception
   {
      DataSet sql = new DataSet("ds_sql");
      sql.set(sql.newRow(), "SQL", "SELECT ENAME FROM EMP WHERE EMPNO = 7839");
      sql.set(0, "TYPE", "S");
      sql.set(0, "OUT_DS_NAME", "ds_king");
      sql.set(sql.newRow(), "SQL", "UPDATE EMP SET ENAME = ENAME WHERE EMPNO = -1");
      sql.set(1, "MIN_COUNT", 1);
      try
      {
         DataSetList out = ((SqlExecuteService) ServiceManagerFactory.getServiceObject("xSqlExecuteService")).execute(sql, true, true);
         assertEquals("KING", out.get("ds_king").getString(0, "ENAME"));
         assertEquals("S", sql.getString(0, "RESULT"));
         assertEquals("E", sql.getString(1, "RESULT"));
      }
      finally
      {
         TransactionManager.close();
      }
   }
}
