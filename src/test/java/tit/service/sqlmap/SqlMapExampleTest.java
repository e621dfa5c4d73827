/*
 * Runs the SQL map layer end to end against the example service definition, loaded once for the
 * class and unloaded after all tests. Requests go through DatabaseExecutor.testSqlMap with
 * DatasetLists built by the ds and list helpers, which SqlMapRulesTest also imports. The tests
 * cover a query's typed result, dynamic conditions, an insert-update-delete round trip that leaves
 * the table as found, and the code master read from the table.
 */
package tit.service.sqlmap;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;

import tit.base.ServiceManagerFactory;
import tit.service.util.DatabaseExecutor;
import tit.service.util.code.CodeMaster;

/** the SQL map layer, through the example definition's services. */
public class SqlMapExampleTest
{
   /**
    * Relative path, resolved against the working directory the tests run from.
    */
   private static final String DEF = "src/main/resources/example/service.xml";

   private static DatabaseExecutor db;

   @BeforeClass
   public static void load()
   {
      assertTrue(ServiceManagerFactory.loadManager(DEF));
      db = (DatabaseExecutor) ServiceManagerFactory.getServiceObject("DatabaseExecutorService");
   }

   @AfterClass
   public static void unload()
   {
      ServiceManagerFactory.unloadManager(DEF);
   }

   /**
    * Builds a one-row Dataset; every column is added with type code 1 and size 20. Non-null values
    * are stored through toString and null stays null. row needs at least as many values as cols
    * names, or indexing throws.
    */
   static Dataset ds(String id, String cols, Object... row)
   {
      Dataset ds = new Dataset(id);
      String[] names = cols.split(",");
      for (String n : names)
         ds.addColumn(n, (short) 1, 20);
      ds.appendRow();
      for (int i = 0; i < names.length; i++)
         ds.setColumn(0, names[i], row[i] == null ? null : row[i].toString());
      return ds;
   }

   static DatasetList list(Dataset... sets)
   {
      DatasetList list = new DatasetList();
      for (Dataset d : sets)
         list.addDataset(d);
      return list;
   }

   /** A query SQL map returns the example rows as a Dataset with typed columns. */
   @Test
   public void queryReturnsTypedRows() throws Exception
   {
      // The (Object) cast makes null a single varargs element instead of a null array, so ENAME is
      // present but empty and sets no filter.
      Dataset emp = db.testSqlMap("emp:selectEmp", list(ds("ds_cond", "ENAME", (Object) null)));
      assertEquals("ds_emp", emp.getId());
      // At least four rows, so extra rows in the table do not fail the test; the first row is
      // asserted to be SMITH.
      assertTrue(emp.getRowCount() >= 4);
      assertEquals("SMITH", emp.getColumnAsString(0, "ENAME"));
      assertEquals(7369, emp.getColumnAsInteger(0, "EMPNO").intValue());
      assertEquals(800.0, emp.getColumnAsDouble(0, "SAL"), 0);
      assertEquals("19801217", emp.getColumnAsString(0, "HIREDATE"));
      // Expected column type codes by position, in the order the Dataset reports them.
      int[] types = {2, 1, 1, 4, 8, 2};
      for (int i = 0; i < types.length; i++)
         assertEquals(types[i], emp.getColumnInfo(i).getColumnType());
   }

   /** Dynamic paragraphs add or drop their SQL by the parameters given. */
   @Test
   public void dynamicParagraphsFollowParameters() throws Exception
   {
      // DEPTNO alone keeps its condition and MINSAL's is dropped, giving both rows of department
      // 20; adding MINSAL 1000 narrows this to JONES.
      Dataset dept20 = db.testSqlMap("emp:selectEmp", list(ds("ds_cond", "DEPTNO,MINSAL", 20, null)));
      assertEquals(2, dept20.getRowCount());
      Dataset rich = db.testSqlMap("emp:selectEmp", list(ds("ds_cond", "DEPTNO,MINSAL", 20, 1000)));
      assertEquals(1, rich.getRowCount());
      assertEquals("JONES", rich.getColumnAsString(0, "ENAME"));
   }

   /** Insert, update and delete SQL maps change the table and commit. */
   @Test
   public void dmlChangesTheTable() throws Exception
   {
      // The key query supplies an unused EMPNO, so the insert does not clash with existing rows.
      String key = db.testSqlMap("emp:selectEmpKey", null).getColumnAsString(0, "EMPNO");
      assertNull(db.testSqlMap("emp:insertEmp",
            list(ds("ds_emp", "EMPNO,ENAME,JOB,SAL,HIREDATE,DEPTNO", key, "SCOTT", "ANALYST", "3000", "19870419", 20))));
      assertEquals(1, db.select("SELECT * FROM EMP WHERE EMPNO = " + key).getRowCount());
      // The update row has no HIREDATE column, and the check below shows the stored hire date is
      // left as it was.
      db.testSqlMap("emp:updateEmp", list(ds("ds_emp", "EMPNO,ENAME,JOB,SAL,DEPTNO", key, "SCOTT", "ANALYST", "3100", 30)));
      Dataset row = db.select("SELECT SAL, DEPTNO, HIREDATE FROM EMP WHERE EMPNO = " + key);
      assertEquals(3100.0, row.getColumnAsDouble(0, "SAL"), 0);
      assertEquals("19870419", row.getColumnAsString(0, "HIREDATE"));
      // Deleting the same key returns the table to its earlier row count.
      db.testSqlMap("emp:deleteEmp", list(ds("ds_emp", "EMPNO", key)));
      assertEquals(0, db.select("SELECT * FROM EMP WHERE EMPNO = " + key).getRowCount());
   }

   /** MemoryCodeMasterService serves the codes read from the table. */
   @Test
   public void codeMasterServesCodes()
   {
      Dataset codes = ((CodeMaster) ServiceManagerFactory.getServiceObject("CodeMasterService")).searchAllCode();
      // The table's codes come back as four rows, with the first one in group DEPT.
      assertEquals(4, codes.getRowCount());
      assertEquals("DEPT", codes.getColumnAsString(0, "CODE_GROUP"));
      assertEquals("Accounting", codes.getColumnAsString(0, "CODE_NAME"));
   }
}
