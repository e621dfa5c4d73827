/*
 * Runs the SQL map admin, performance and server info actions over HTTP against the web app, and
 * tests MemoryPerformanceManagerService directly. start copies the example SQL maps into a temp
 * directory. It then loads a definition that points a file SQL map factory, a manager and two
 * admin actions at that copy, so record creates, updates and deletes never touch the source files.
 * stop unloads the definition and deletes the copy. Requests go through send, which wraps bare
 * datasets in a data element, and answers are read with XPath.
 */
package tit.engine;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import tit.WebTestServer;
import tit.base.ServiceManagerFactory;
import tit.service.performance.MemoryPerformanceManagerService;
import tit.service.performance.PerformanceRecord;

/**
 * SQL map admin and monitoring through MainServlet as web.xml and the example definition join
 * them. The admin edits a temp copy of the example SQL maps: a small definition of its own declares a SQL
 * map factory, SqlMapManagerService (default Charset euc-kr) and adminAction on that copy.
 */
public class EngineActionsTest
{
   /**
    * Query prefix for adminAction against DefaultJdbcFactoryService; the command name is appended,
    * as in ADMIN + "sqlList&groupName=emp".
    */
   private static final String ADMIN = "actionName=adminAction&service=DefaultJdbcFactoryService&cmd=";

   /**
    * Column names of ds_sqlInfo, in the order in which the record strings below give their values.
    */
   private static final String SQL_INFO = "groupName|sqlName|oldSqlName|sqlType|description|statement|dynamic|monitoring|inDsName|outDsName";

   private static Server server;

   private static Path dir;

   private static String definition;

   @BeforeClass
   public static void start() throws Exception
   {
      server = WebTestServer.start();
      dir = Files.createTempDirectory("sqlmap");
      Path example = Path.of("src/main/resources/example");
      // Files.walk visits a directory before its contents, and copying a directory creates it
      // empty, so each file's parent exists by the time the file is copied. Relativizing against
      // example keeps the sqlmap/ prefix inside dir.
      try (Stream<Path> files = Files.walk(example.resolve("sqlmap")))
      {
         for (Path p : (Iterable<Path>) files::iterator)
            Files.copy(p, dir.resolve(example.relativize(p).toString()));
      }
      Files.copy(example.resolve("sqlmap-config.xml"), dir.resolve("sqlmap-config.xml"));
      // The factory and the manager get the same two paths, so the records the manager writes are
      // the ones the factory reads.
      String paths = "<attribute name='SqlMapDirPath'>" + dir + "/sqlmap</attribute><attribute name='ServiceConfigUrl'>" + dir
            + "/sqlmap-config.xml</attribute>";
      Path def = dir.resolve("admin.xml");
      // lockedAdmin has a login user and password set, which adminCommandsNeedTheLogin uses; the
      // other three services make up the editable SQL map stack.
      Files.writeString(def, "<server><manager name='admintest'>"
            + "<service name='AdminSqlMapFactory' code='tit.service.sqlmap.FileSqlMapFactoryService'>" + paths
            + "<attribute name='FileCheckInterval'>0</attribute></service>"
            + "<service name='AdminSqlMapManager' code='tit.engine.sqlmap.SqlMapManagerService'>" + paths + "</service>"
            + "<service name='adminAction' code='tit.engine.sqlmap.SqlMapManagerAction'>"
            + "<attribute name='SqlMapManagerServiceName'>admintest#AdminSqlMapManager</attribute>"
            + "<attribute name='DBExecutorServiceName'>DatabaseExecutorService</attribute></service>"
            + "<service name='lockedAdmin' code='tit.engine.sqlmap.MultiSqlMapManagerAction'><attribute name='SqlmapUser'>admin</attribute>"
            + "<attribute name='SqlmapPwd'>secret</attribute><attribute name='JdbcConnectionServiceNames'>H2=DefaultJdbcFactoryService</attribute>"
            + "<attribute name='SqlManagerActionNames'>sqlMapAction</attribute></service></manager></server>");
      definition = def.toString();
      // True here means every service of this definition loaded.
      assertTrue(ServiceManagerFactory.loadManager(definition));
   }

   @AfterClass
   public static void stop() throws Exception
   {
      // Unloads before stopping the server, then deletes in reverse path order so files go before
      // the directories that hold them.
      ServiceManagerFactory.unloadManager(definition);
      server.stop();
      try (Stream<Path> files = Files.walk(dir))
      {
         files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
   }

   /** Posts the stand-in's XML (a whole document, or datasets put in &lt;data&gt;) and returns the answer's document. */
   private static Document post(String query, String body) throws Exception
   {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(send(query, body, null).getInputStream().readAllBytes()));
   }

   /** Posts as post does, with the session cookie if one is given; returns the connection. */
   private static HttpURLConnection send(String query, String body, String cookie) throws Exception
   {
      HttpURLConnection c = (HttpURLConnection) new URL(WebTestServer.url(server, "/MainServlet?" + query)).openConnection();
      if (cookie != null)
         c.setRequestProperty("Cookie", cookie);
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      try (OutputStream out = c.getOutputStream())
      {
         // A body that starts with an XML declaration, such as record.xml, is sent as is. Anything
         // else is put inside data, so "" becomes an empty data element.
         out.write((body.startsWith("<?xml") ? body : "<data>" + body + "</data>").getBytes(StandardCharsets.UTF_8));
      }
      return c;
   }

   private static String get(Document doc, String xpath) throws Exception
   {
      // Evaluates to a string, so count() answers come back as text such as "2".
      return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
   }

   /** A dataset of string columns; cols and each row are "|"-separated. */
   private static String ds(String id, String cols, String... rows)
   {
      StringBuilder b = new StringBuilder("<dataset id='" + id + "'>");
      String[] names = cols.split("\\|");
      for (String n : names)
         b.append("<column id='").append(n).append("' size='4000'/>");
      for (String r : rows)
      {
         b.append("<row>");
         // The limit -1 keeps trailing empty fields: "CLERK|" gives CLERK and an empty MAXSAL
         // instead of one element and an index error.
         String[] v = r.split("\\|", -1);
         for (int i = 0; i < names.length; i++)
            b.append("<c id='").append(names[i]).append("'>").append(v[i].replace("&", "&amp;").replace("<", "&lt;")).append("</c>");
         b.append("</row>");
      }
      return b.append("</dataset>").toString();
   }

   private static String cond(String job, String maxSal)
   {
      return ds("ds_cond", "JOB|MAXSAL", job + "|" + maxSal);
   }

   /**
    * Input column description for JOB and MAXSAL, matching the two columns that cond sends.
    */
   private static final String IN_COLS = ds("ds_inColList", "columnName|columnSize|columnTypeName", "JOB|20|VARCHAR", "MAXSAL|10|DECIMAL");

   /** With SqlmapUser set, sqlMapAdmin's commands answer only a session whose login succeeded, whatever flags the client sends. */
   @Test
   public void adminCommandsNeedTheLogin() throws Exception
   {
      String list = "//dataset[@id='ds_dbList']/row/c[@id='actionName']";
      // Without a login the answer is -200, even though the client claims that no login is needed.
      assertEquals("-200", get(post("actionName=lockedAdmin&cmd=dbList&g_needLogin=N", ""), "//var[@id='ErrorCode']"));
      // Keeps only the name=value part of the session cookie for later requests.
      String cookie = send("actionName=lockedAdmin&cmd=login", ds("ds_login", "USER_ID|PWD", "admin|secret"), null).getHeaderField("Set-Cookie").split(";")[0];
      HttpURLConnection c = send("actionName=lockedAdmin&cmd=dbList", "", cookie);
      assertEquals("sqlMapAction", get(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(c.getInputStream()), list));
   }

   /** groups, records and a record's SQL and columns; a new record file that the next query runs; a SQL run; table metadata. */
   @Test
   public void adminBrowsesCreatesAndRuns() throws Exception
   {
      // sqlMapAdmin comes from the web app's own definition and lists sqlMapAction.
      assertEquals("sqlMapAction", get(post("actionName=sqlMapAdmin&cmd=dbList", ""), "//dataset[@id='ds_dbList']/row/c[@id='actionName']"));
      // The example emp group reports monitoring true, and serverInfoAndPerformance expects its
      // queries to be timed.
      assertEquals("true", get(post(ADMIN + "sqlGroupList", ""), "//row[c[@id='groupName']='emp']/c[@id='monitoring']"));
      assertEquals("1", get(post(ADMIN + "sqlList&groupName=emp", ""), "count(//row[c='selectEmp'])"));

      Document view = post(ADMIN + "sqlView&sqlName=emp:selectEmp", "");
      assertTrue(get(view, "//dataset[@id='ds_sqlInfo']/row/c[@id='statement']").startsWith("SELECT EMPNO, ENAME"));
      // selectEmp declares three input columns.
      assertEquals("3", get(view, "count(//dataset[@id='ds_inColList']/row)"));
      view = post(ADMIN + "sqlView&sqlName=emp:selectEmpKey", "");
      assertTrue(get(view, "//c[@id='statement']").startsWith("SELECT COALESCE"));

      // record.xml is a whole document, so send posts it without the data wrapper. The query after
      // it runs emp:selectByJob with an empty MAXSAL and gets SMITH.
      Document saved = post(ADMIN + "saveSql&subCmd=CR", Files.readString(Path.of("src/main/resources/example/admin/record.xml")));
      assertEquals("0", get(saved, "//var[@id='ErrorCode']"));
      assertEquals("SMITH", get(post(ADMIN + "testSql&sqlName=emp:selectByJob", cond("CLERK", "")), "//dataset[@id='ds_emp']/row/c[@id='ENAME']"));

      // The SQL's single ? takes the one ds_param row, 20, and the run returns two rows.
      Document run = post(ADMIN + "sqlExecute", ds("ds_sqlInfo", "sqlType|executableSql", "select|SELECT ENAME FROM EMP WHERE DEPTNO = ?")
            + ds("ds_param", "paramValue", "20"));
      assertEquals("2", get(run, "count(//dataset[@id='ds_list']/row)"));

      Document meta = post(ADMIN + "columnList&tableName=EMP", "");
      assertEquals("6", get(meta, "count(//dataset[@id='ds_columnList']/row)"));
      // EMPNO is flagged as a key column, with pk_YN 1.
      assertEquals("1", get(meta, "//row[c[@id='columnName']='EMPNO']/c[@id='pk_YN']"));
   }

   /**
    * The record file is written in the service's charset and read back by the factory; a second create
    * of the name fails; a modified (dynamic) file is reread by the next query; the monitoring flag of a
    * record in an unmonitored group has its runs timed; renaming it to a taken name fails and keeps it;
    * a deleted record is gone.
    */
   @Test
   public void recordFileWrittenAndReread() throws Exception
   {
      // Read against SQL_INFO: group code, name byJob with old name byJob, a select with a
      // description and a statement, dynamic 0, monitoring 1, input ds_cond and output ds_emp.
      String record = "code|byJob|byJob|select|직원 조회|SELECT ENAME FROM EMP WHERE JOB = #JOB# AND SAL <= #MAXSAL# ORDER BY ENAME|0|1|ds_cond|ds_emp";
      assertEquals("0", get(post(ADMIN + "saveSql&subCmd=CR", ds("ds_sqlInfo", SQL_INFO, record) + IN_COLS), "//var[@id='ErrorCode']"));
      // The group becomes a directory and the name becomes a file, written in euc-kr as the
      // definition's SqlMapManagerService does by default.
      assertTrue(Files.readString(dir.resolve("sqlmap/code/byJob.xml"), Charset.forName("euc-kr")).contains("직원 조회"));
      // A second CR of the same group and name fails, and the message ends with the qualified name
      // code:byJob.
      assertTrue(get(post(ADMIN + "saveSql&subCmd=CR", ds("ds_sqlInfo", SQL_INFO, record) + IN_COLS), "//var[@id='ErrorMsg']").endsWith("[SqlMapName : code:byJob]"));

      Document view = post(ADMIN + "sqlView&sqlName=code:byJob", "");
      assertEquals("직원 조회", get(view, "//c[@id='description']"));
      assertTrue(get(view, "//c[@id='statement']").contains("SAL <= #MAXSAL#"));
      // CLERK with MAXSAL 1000 finds one row. The count of 1 on the next line comes from
      // monitoring 1, although group code is not monitored.
      assertEquals("1", get(post(ADMIN + "testSql&sqlName=code:byJob", cond("CLERK", "1000")), "count(//dataset[@id='ds_emp']/row)"));
      assertEquals("1", get(post("actionName=performanceAction&cmd=getRecord&resName=code:byJob", ""), "//c[@id='count']"));

      Thread.sleep(20);
      // Flips dynamic to 1 and monitoring to 0, and wraps the salary test in isNotNull so it
      // applies only when MAXSAL has a value.
      String dynamic = record.replace("|0|1|", "|1|0|").replace("AND SAL <= #MAXSAL#", "<isNotNull col=\"MAXSAL\"> AND SAL <= #MAXSAL# </isNotNull>");
      assertEquals("0", get(post(ADMIN + "saveSql&subCmd=UR", ds("ds_sqlInfo", SQL_INFO, dynamic) + IN_COLS), "//var[@id='ErrorCode']"));
      // An empty MAXSAL drops the condition and SMITH comes back; MAXSAL 100 keeps the condition
      // and no row passes.
      assertEquals("SMITH", get(post(ADMIN + "testSql&sqlName=code:byJob", cond("CLERK", "")), "//dataset[@id='ds_emp']/row/c"));
      assertEquals("0", get(post(ADMIN + "testSql&sqlName=code:byJob", cond("CLERK", "100")), "count(//dataset[@id='ds_emp']/row)"));
      // New name selectCode with old name byJob: an update that renames the record to a name that
      // group code already has.
      String renamed = dynamic.replace("|byJob|byJob|", "|selectCode|byJob|");
      assertTrue(get(post(ADMIN + "saveSql&subCmd=UR", ds("ds_sqlInfo", SQL_INFO, renamed) + IN_COLS), "//var[@id='ErrorMsg']").endsWith("[SqlMapName : code:selectCode]"));
      // The failed rename leaves byJob readable with its description.
      assertEquals("직원 조회", get(post(ADMIN + "sqlView&sqlName=code:byJob", ""), "//c[@id='description']"));

      // DR deletes by the record's group and name, and the view then reports that the record is
      // not found.
      post(ADMIN + "saveSql&subCmd=DR", ds("ds_sqlInfo", SQL_INFO, record));
      assertEquals("해당하는 Sql 정보가 존재하지 않습니다.", get(post(ADMIN + "sqlView&sqlName=code:byJob", ""), "//var[@id='ErrorMsg']"));
   }

   /** the JVM and OS values; monitored SQL maps (group emp) timed and listed by a sort key, an unmonitored one (group code) left out. */
   @Test
   public void serverInfoAndPerformance() throws Exception
   {
      Document info = post("actionName=serverInfoAction", "");
      // The server info values must equal this JVM's own, since the server runs in the same
      // process.
      assertEquals(System.getProperty("java.version"), get(info, "//c[@id='JAVA_VERSION']"));
      assertEquals(System.getProperty("os.name"), get(info, "//c[@id='OS_NAME']"));
      assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), get(info, "//c[@id='AVAILABLE_PROCESSORS']"));

      // Clearing first makes the counts below depend only on these five runs. selectEmp runs three
      // times and selectEmpKey once. code:selectCode also runs once but is left out as
      // unmonitored, hence two rows.
      post("actionName=performanceAction&cmd=clear", "");
      for (String sql : new String[] {"emp:selectEmp", "emp:selectEmp", "emp:selectEmpKey", "emp:selectEmp", "code:selectCode"})
         post("actionName=empAction&cmd=execute", ds("ds_cmd", "SQL_ID", sql));
      Document list = post("actionName=performanceAction&cmd=list&sortKey=4&isDesc=true", "");
      assertEquals("2", get(list, "count(//row)"));
      // With sortKey 4 descending, the most-run record comes first: selectEmp, with 3.
      assertEquals("emp:selectEmp|3", get(list, "concat(//row[1]/c[@id='resName'],'|',//row[1]/c[@id='count'])"));
      // Key 0 descending puts selectEmpKey before selectEmp, the reverse order of their names.
      assertEquals("emp:selectEmpKey", get(post("actionName=performanceAction&cmd=list&sortKey=0&isDesc=true", ""), "//row[1]/c[@id='resName']"));

      Document rec = post("actionName=performanceAction&cmd=getRecord&resName=emp:selectEmp", "");
      long best = Long.parseLong(get(rec, "//c[@id='best']")), avg = Long.parseLong(get(rec, "//c[@id='avg']"));
      long worst = Long.parseLong(get(rec, "//c[@id='worst']"));
      // This ordering of the three times holds for any run, and a worst above zero shows that the
      // runs were timed.
      assertTrue(best + " " + avg + " " + worst, worst > 0 && best <= avg && avg <= worst);
   }

   /** Each sort key orders the records by its own value, ascending or (reverse) descending. */
   @Test
   public void sortKeys() throws Exception
   {
      MemoryPerformanceManagerService pm = new MemoryPerformanceManagerService();
      // Created and started by hand, outside any definition, before entry is called.
      pm.create();
      pm.start();
      // Times per name: a gets 1 and 97, b gets 50, c gets 10, 60 and 10. That gives best 1/50/10,
      // worst 97/50/60, average 49/50/26.7 and count 2/1/3.
      long[][] times = {{1, 97}, {50}, {10, 60, 10}};
      for (int i = 0; i < times.length; i++)
         for (long t : times[i])
            pm.entry("abc".substring(i, i + 1), t);
      // The ascending orders match: key 0 the names, key 1 best (a c b), key 2 worst (b c a), key
      // 3 average (c a b) and key 4 count (b a c).
      String[] expected = {"abc", "acb", "bca", "cab", "bac"};
      for (int key = 0; key < expected.length; key++)
      {
         assertEquals("key " + key, expected[key], names(pm, key, false));
         // No two records tie under any key, so the reversed order is exactly the reversed string.
         assertEquals("key " + key, new StringBuilder(expected[key]).reverse().toString(), names(pm, key, true));
      }
   }

   private static String names(MemoryPerformanceManagerService pm, int key, boolean reverse)
   {
      StringBuilder b = new StringBuilder();
      // toArray returns the records in key order, reversed when asked, and each one adds its
      // resource id.
      for (Object r : pm.toArray(key, reverse))
         b.append(((PerformanceRecord) r).getResourceId());
      return b.toString();
   }
}
