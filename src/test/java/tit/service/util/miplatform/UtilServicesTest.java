/*
 * Exercises the util.miplatform services declared in the example definition against the example
 * database. The definition is loaded once for the class, and after each test the
 * TransactionManager rolls back and closes, undoing that test's writes. Rows are built with emp
 * and read back by department with dept, which queries through DefaultDBService. The tests cover
 * SaveService with DefaultDBService's query and CSV stream, NotBatchMultiExecuteService's flagged
 * insert with keys, and ResourceUtility's message and domain reading.
 */
package tit.service.util.miplatform;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.Collections;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import tit.base.ServiceManagerFactory;
import tit.service.resource.TransactionManager;

/** the util.miplatform services as the example definition declares them, on the example database. */
public class UtilServicesTest
{
   private static final String DEF = "src/main/resources/example/service.xml";

   private static DefaultDBServiceImpl db;

   @BeforeClass
   public static void load()
   {
      assertTrue(ServiceManagerFactory.loadManager(DEF));
      db = (DefaultDBServiceImpl) ServiceManagerFactory.getServiceObject("DefaultDBService");
   }

   @AfterClass
   public static void unload()
   {
      ServiceManagerFactory.unloadManager(DEF);
   }

   /** Every test's changes stay in its own transaction and are undone. */
   @After
   public void rollback() throws Exception
   {
      // Rollback comes before close, so the changes are discarded and not kept.
      TransactionManager.rollback();
      TransactionManager.close();
   }

   /** ds_emp rows (all inserted) of "EMPNO,ENAME,JOB,DEPTNO[,FLAG]" values. */
   static Dataset emp(String... rows)
   {
      // Columns follow the order of cols; a shorter row leaves the later columns unset, and
      // String.split drops trailing empty fields, while an inner empty field such as JOB in
      // "0,A,,45,I" is stored as "".
      Dataset ds = new Dataset("ds_emp");
      String[] cols = {"EMPNO", "ENAME", "JOB", "DEPTNO", "FLAG"};
      for (String c : cols)
         ds.addColumn(c, 1, 20);
      for (String r : rows)
      {
         int row = ds.appendRow();
         String[] v = r.split(",");
         for (int i = 0; i < v.length; i++)
            ds.setColumn(row, cols[i], v[i]);
      }
      return ds;
   }

   static Dataset dept(int deptno) throws Exception
   {
      // Reuses the emp:selectEmp map with only the DEPTNO condition set.
      return db.query("emp:selectEmp", Collections.singletonMap("DEPTNO", deptno));
   }

   /** SaveService saves a Dataset by row status; DefaultDBService queries and streams SQL maps. */
   @Test
   public void saveServiceSavesAndDbServiceQueries() throws Exception
   {
      SaveService save = (SaveService) ServiceManagerFactory.getServiceObject("SaveService");
      // Both rows are new, so only the insert map runs. Department 44 keeps the rows apart from
      // the example data.
      save.save(emp("8401,HANK,CLERK,44", "8402,IRIS,CLERK,44"), "emp:insertEmp", "emp:updateEmp", "emp:deleteEmp");
      Dataset rows = dept(44);
      assertEquals(2, rows.getRowCount());
      assertEquals("IRIS", rows.getColumnAsString(1, "ENAME"));
      StringWriter csv = new StringWriter();
      // The CSV stream writes the quoted column values of each matching row.
      db.queryStream(csv, "emp:selectEmp", Collections.singletonMap("DEPTNO", 44), 0);
      assertTrue(csv.toString(), csv.toString().contains("\"8402\",\"IRIS\",\"CLERK\""));
   }

   /** NotBatchMultiExecuteService inserts the flagged rows under keys from the key query, raised by the increment (at least 1). */
   @Test
   public void notBatchServiceKeysFlaggedRows() throws Exception
   {
      NotBatchMultiExecuteService service = (NotBatchMultiExecuteService) ServiceManagerFactory.getServiceObject("NotBatchMultiExecuteService");
      // The key query's value before the insert; the inserted keys are expected to start here.
      int next = db.query("emp:selectEmpKey").getColumnAsInteger(0, 0);
      DatasetList list = new DatasetList();
      list.addDataset(emp("0,A,,45,I", "0,B,,45,U", "0,C,,45,I"));
      // Increment 0 is raised to 1, so A gets next and C gets next + 1; the returned ds_key lists
      // these two keys.
      Dataset key = service.executeByFlag("mi:insertEmpKey", list, null, "FLAG", "I", "emp:selectEmpKey", 0);
      assertEquals("ds_key", key.getId());
      assertEquals(2, key.getRowCount());
      assertEquals(next + 1, key.getColumnAsInteger(1, 0).intValue());
      Dataset rows = dept(45);
      // Only A and C reach department 45, and B is left out.
      assertEquals("A,C", rows.getColumnAsString(0, "ENAME") + "," + rows.getColumnAsString(1, "ENAME"));
      assertEquals(next, rows.getColumnAsInteger(0, "EMPNO").intValue());
   }

   /** ResourceUtility reads the messages of res.def and copies res.xml. */
   @Test
   public void resourceUtilityReadsTheResourceFiles()
   {
      Dataset msg = ResourceUtility.readMsg();
      assertEquals("gds_message", msg.getId());
      assertEquals("MSG_SAVE_OK", msg.getColumnAsString(0, "MSG_ID"));
      assertEquals("Saved.", msg.getColumnAsString(0, "MSG_DESC"));
      StringWriter out = new StringWriter();
      // The copy of res.xml goes to the writer, so the test looks for an EMPNO domain in it.
      ResourceUtility.readDomain(out, "tit/service/util/res", ResourceUtility.ENGLISH);
      assertTrue(out.toString(), out.toString().contains("<domain id=\"EMPNO\""));
   }
}
