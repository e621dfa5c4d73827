/*
 * Pins down the SQL map rules, mostly on requests built straight from inline <query> XML rather
 * than from the map files. The request helper parses the XML into a FileSqlMapRecord, and the sql
 * helper normalizes the generated text for comparison. The tests cover bind order and sources,
 * conditional paragraphs, IN-list expansion, lookup failures, rollback after an error, CSV output
 * and its write errors, and the statement-keeping executor. The example definition is loaded once
 * for the class, and its database connections come from DefaultJdbcFactoryService.
 */
package tit.service.sqlmap;

import static org.junit.Assert.*;
import static tit.service.sqlmap.SqlMapExampleTest.ds;
import static tit.service.sqlmap.SqlMapExampleTest.list;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tobesoft.platform.data.Dataset;

import tit.base.ServiceManagerFactory;
import tit.service.resource.jdbc.JdbcConnectionFactory;
import tit.service.sqlmap.dataset.DatasetSqlRequestImpl;
import tit.service.util.DatabaseExecutor;

/** The rules the SQL map jobs rest on: binding, paragraphs, IN lists, lookups, errors, executors. */
public class SqlMapRulesTest
{
   private static final String DEF = "src/main/resources/example/service.xml";

   @BeforeClass
   public static void load()
   {
      assertTrue(ServiceManagerFactory.loadManager(DEF));
   }

   @AfterClass
   public static void unload()
   {
      ServiceManagerFactory.unloadManager(DEF);
   }

   /** A request over a record parsed from its file text. */
   static SimpleSqlRequest request(SimpleSqlRequest req, boolean dynamic, String statement, String input) throws Exception
   {
      // default-name='in' names the object that bare #name# parameters such as #JOB# read from.
      String xml = "<query dynamic='" + dynamic + "'><statement>" + statement + "</statement><input default-name='in'>"
            + input + "</input></query>";
      FileSqlMapRecord record = new FileSqlMapRecord();
      record.importData(null, "t", DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
      req.setSqlRecord(record);
      return req;
   }

   static String sql(SqlRequest req)
   {
      // Drops everything up to the first newline and collapses whitespace runs to one space; with
      // no newline, indexOf gives -1 and substring(0) keeps the whole text.
      return req.getSql().substring(req.getSql().indexOf('\n') + 1).replaceAll("\\s+", " ").trim();
   }

   /** #name# binds in order from its own object, obj.col, or the default input; \# and -- text stay literal. */
   @Test
   public void parametersBindInOrder() throws Exception
   {
      // The static and dynamic forms must give identical SQL and binds.
      for (boolean dynamic : new boolean[] {false, true})
      {
         // In Java source, "\\#" is the text \#, which must come out as a literal # rather than
         // start a parameter.
         SqlRequest req = request(new SimpleSqlRequest(), dynamic,
               "SELECT 'US$ \\#' FROM EMP WHERE ENAME = #p.ENAME# AND JOB = #JOB# AND SAL = #SAL# -- #c#", "");
         req.addParamObject("p", Collections.singletonMap("ENAME", "KING"));
         req.addParamObject("in", Collections.singletonMap("JOB", "PRESIDENT"));
         // SAL is taken from its own object, and the assertion below shows the empty string is
         // bound as null.
         req.addParamObject("SAL", "");
         assertEquals("SELECT 'US$ #' FROM EMP WHERE ENAME = ? AND JOB = ? AND SAL = ? -- #c#", sql(req));
         assertEquals(3, req.getParamSize());
         assertEquals(Arrays.asList("KING", "PRESIDENT", null),
               Arrays.asList(req.getParamValue(0), req.getParamValue(1), req.getParamValue(2)));
      }
      // a Dataset binds the current row, typed by its column
      DatasetSqlRequestImpl req = (DatasetSqlRequestImpl) request(new DatasetSqlRequestImpl(), false,
            "DELETE FROM EMP WHERE EMPNO = #EMPNO#", "<col name='EMPNO' type='INTEGER'/>");
      Dataset in = new Dataset();
      in.addColumn("EMPNO", (short) 2, 10);
      // Two rows, EMPNO 1 and 2; binding follows the row set by setRowIndex.
      in.setColumn(in.appendRow(), "EMPNO", 1);
      in.setColumn(in.appendRow(), "EMPNO", 2);
      req.addParamObject("in", in);
      // Index 1 is the second row, so #EMPNO# binds 2, with the type declared in the input column.
      req.setRowIndex(1);
      assertEquals(Integer.valueOf(2), req.getParamValue(0));
      assertEquals(java.sql.Types.INTEGER, req.getParamType(0));
   }

   /** Each condition tag keeps its SQL only when its test holds; children of a dropped tag go too. */
   @Test
   public void paragraphsFollowTheirConditions() throws Exception
   {
      // n is never given, so isNull on n always holds and A is always present; only v varies.
      String st = "X <isNull col='n'>A</isNull> <isNotNull col='v'>B</isNotNull> <isEqual col='v' value='5'>C</isEqual>"
            + " <isNotEqual col='v' value='6'>D</isNotEqual> <isGreaterThan col='v' value='4'>E</isGreaterThan>"
            + " <isLessThan col='v' value='10'>F</isLessThan> <isGreaterEqual col='v' value='5'>G</isGreaterEqual>"
            + " <isLessEqual col='v' value='4'>H</isLessEqual>"
            + " <isBetween col='v' start='1' end='9'>I <isNull col='v'>J</isNull></isBetween>"
            + " <isNull col='v'>K <isNotNull col='v'>L</isNotNull></isNull>";
      String[][] cases = {{"5", "X A B C D E F G I"}, {"5.0", "X A B C D E F G I"}, {"12", "X A B D E G"},
            {"", "X A D K"}};
      for (String[] c : cases)
      {
         SqlRequest req = request(new SimpleSqlRequest(), true, st, "");
         req.addParamObject("v", c[0]);
         assertEquals(c[0], c[1], sql(req));
      }
   }

   /** #$name# expands to one bind per value of an array, a List or a Dataset column. */
   @Test
   public void inListsExpand() throws Exception
   {
      Dataset ids = new Dataset();
      ids.addColumn("ID", (short) 1, 10);
      ids.setColumn(ids.appendRow(), "ID", "7369");
      ids.setColumn(ids.appendRow(), "ID", "7499");
      // The same two keys as an array, a List and a Dataset column.
      Object[] values = {new String[] {"7369", "7499"}, Arrays.asList("7369", "7499"), ids};
      JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService("DefaultJdbcFactoryService");
      // Each connection closes after the loop through try-with-resources.
      try (Connection con = factory.makeConnection(""))
      {
         for (Object v : values)
         {
            SqlRequest req = request(new DatasetSqlRequestImpl(), true,
                  "SELECT ENAME FROM EMP WHERE EMPNO IN (" + (v == ids ? "#$ids.ID#" : "#$ids#") + ") ORDER BY 1", "");
            req.addParamObject("ids", v);
            assertEquals("SELECT ENAME FROM EMP WHERE EMPNO IN (?,?) ORDER BY 1", sql(req));
            Dataset out = (Dataset) SqlExecutorFactory.getSqlExecutor(con, SqlExecutorFactory.DATASET).query(req).getResultObject();
            assertEquals(2, out.getRowCount());
            // ORDER BY 1 sorts by ENAME, which puts SMITH in the second row.
            assertEquals("SMITH", out.getColumnAsString(1, "ENAME"));
         }
      }
   }

   /** An unknown record or group: lookups give null, requests and runs throw. */
   @Test
   public void missingRecordOrGroup() throws Exception
   {
      // "group:id" finds a record in one string; the two-argument form and an unknown group both
      // give null.
      assertNotNull(SqlMapManagerUtility.getSqlRecord("emp:selectEmp"));
      assertNull(SqlMapManagerUtility.getSqlRecord("emp", "noSuch"));
      assertNull(SqlMapManagerUtility.getSqlRecord("noGroup:selectEmp"));
      assertNull(SqlMapManagerUtility.findSqlMapGroup("noGroup"));
      // The emp group of the example definition holds five records.
      assertEquals(5, SqlMapManagerUtility.findSqlMapGroup("emp").size());
      try
      {
         SqlMapManagerUtility.makeSqlRequestForDataset("emp:noSuch");
         fail();
      }
      catch (SqlMapRecordNotFoundException expected)
      {
      }
      try
      {
         SqlMapManagerUtility.makeSqlRequest("noGroup:selectEmp");
         fail();
      }
      catch (SqlMapGroupNotFoundException expected)
      {
      }
   }

   /** A failing SQL map throws SQLException and leaves the table as it was. */
   @Test
   public void sqlErrorRollsBack() throws Exception
   {
      DatabaseExecutor db = (DatabaseExecutor) ServiceManagerFactory.getService("DatabaseExecutorService");
      int before = db.select("SELECT * FROM EMP").getRowCount();
      try
      {
         // 7369 is already in the table, so the insert fails on the duplicate key and must leave
         // the row count as it was.
         db.testSqlMap("emp:insertEmp", list(ds("ds_emp", "EMPNO,ENAME", 7369, "DUP")));
         fail();
      }
      catch (SQLException expected)
      {
      }
      assertEquals(before, db.select("SELECT * FROM EMP").getRowCount());
   }

   /**
    * CSV: a binary column is typed binary and written as Base64 (XPlatform); a writer that fails
    * makes either executor's query throw.
    */
   @Test
   public void csvWritesBinaryAndThrowsOnWriteErrors() throws Exception
   {
      // The type code used for binary columns in the CSV output.
      assertEquals(9, SqlUtility.getMiType(Types.VARBINARY));
      JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService("DefaultJdbcFactoryService");
      try (Connection con = factory.makeConnection(""))
      {
         // Fully qualified because the imported DatasetSqlRequestImpl is the one from the dataset
         // package.
         tit.service.sqlmap.xplatform.DatasetSqlRequestImpl x = (tit.service.sqlmap.xplatform.DatasetSqlRequestImpl)
               request(new tit.service.sqlmap.xplatform.DatasetSqlRequestImpl(), false, "SELECT X'CAFE' AS B", "");
         x.setCsvMode(true);
         StringWriter out = new StringWriter();
         x.setCsvWriter(out);
         new tit.service.sqlmap.xplatform.DatasetSqlExecutor(con).query(x);
         // X'CAFE' is the bytes 0xCA 0xFE, which Base64-encode to "yv4=", the last value written
         // before the trailing blank line.
         assertTrue(out.toString(), out.toString().contains("B:12(") && out.toString().endsWith("\nyv4=\n\n"));
         // Closing the BufferedWriter makes any later write on it throw IOException; closing the
         // StringWriter underneath has no effect.
         Writer closed = new BufferedWriter(out);
         closed.close();
         x.setCsvWriter(closed);
         DatasetSqlRequestImpl mi = (DatasetSqlRequestImpl) request(new DatasetSqlRequestImpl(), false, "SELECT 1 AS N", "");
         mi.setCsvMode(true);
         mi.setCsvWriter(closed);
         // Both executors must turn the writer failure into an SQLException.
         for (SqlRequest req : new SqlRequest[] {x, mi})
            try
            {
               (req == x ? new tit.service.sqlmap.xplatform.DatasetSqlExecutor(con) : new tit.service.sqlmap.dataset.DatasetSqlExecutor(con)).query(req);
               fail();
            }
            catch (SQLException expected)
            {
            }
      }
   }

   /** The statement-keeping executor runs each record's own SQL. */
   @Test
   public void notCloseExecutorRunsEachRecord() throws Exception
   {
      JdbcConnectionFactory factory = (JdbcConnectionFactory) ServiceManagerFactory.getService("DefaultJdbcFactoryService");
      try (Connection con = factory.makeConnection(""))
      {
         // The NOT_CLOSE executor is reused across requests; switching from insert to delete and
         // back must run each record's own SQL, one row each time.
         SqlExecutor ex = SqlExecutorFactory.getSqlExecutor(con, SqlExecutorFactory.NOT_CLOSE);
         SqlRequest insert = SqlMapManagerUtility.makeSqlRequestForDataset("emp:insertEmp");
         insert.addParamObject("ds_emp", ds("ds_emp", "EMPNO,ENAME", 9001, "TEMP"));
         SqlRequest delete = SqlMapManagerUtility.makeSqlRequestForDataset("emp:deleteEmp");
         delete.addParamObject("ds_emp", ds("ds_emp", "EMPNO", 9001));
         assertEquals(1, ex.execute(insert));
         assertEquals(1, ex.execute(delete));
         assertEquals(1, ex.execute(insert));
         // Undoes the connection's uncommitted work before try-with-resources closes it.
         con.rollback();
      }
   }
}
