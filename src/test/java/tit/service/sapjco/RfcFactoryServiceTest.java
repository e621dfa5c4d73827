/*
 * Tests the RFC factory against a definition written for each test. load writes a temp XML file
 * with three JCo connection services, each with an RFC factory service that points at it by its
 * sap# name, and then loads it. unload closes the TransactionManager's resources before unloading
 * the definition. factory looks up a factory by service name, and row builds a one-row Dataset
 * from name/value pairs. The tests run Z_ECHO_CUSTOMER to check value conversion, structures,
 * tables, pooling and a logon error.
 */
package tit.service.sapjco;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.tobesoft.platform.data.Dataset;

import tit.base.ServiceManagerFactory;
import tit.service.resource.TransactionManager;
import tit.service.resource.sapjco.JcoConnectionFactoryService;

public class RfcFactoryServiceTest
{
   private File mDef;

   /** A pooled factory of one client (Rfc), an unpooled one (RfcDirect) and one with bad logon data (RfcBad). */
   @Before
   public void load() throws Exception
   {
      mDef = File.createTempFile("sapjco", ".xml");
      mDef.deleteOnExit();
      Files.writeString(mDef.toPath(), "<server><manager name='sap'>"
            + connection("Jco", "100", "<attribute name='PoolName'>T_POOL</attribute><attribute name='MaxPoolCnt'>1</attribute>")
            + connection("JcoDirect", "100", "<attribute name='Pool'>false</attribute>")
            + connection("JcoBad", "1", "<attribute name='PoolName'>T_BAD</attribute>")
            + "</manager></server>");
      // loadManager returns true only when the definition loads. A false result stops every test
      // here.
      assertTrue(ServiceManagerFactory.loadManager(mDef.getPath()));
   }

   private static String connection(String name, String client, String more)
   {
      // Each call writes two services. For example, "JcoDirect" gives a connection named JcoDirect
      // and an RFC factory RfcDirect whose JcoConnectionServiceName is sap#JcoDirect.
      return "<service name='" + name + "' code='" + JcoConnectionFactoryService.class.getName() + "'>"
            + "<attribute name='ClientId'>" + client + "</attribute><attribute name='HostName'>127.0.0.1</attribute>"
            + "<attribute name='UserId'>U</attribute><attribute name='Password'>P</attribute>" + more + "</service>"
            + "<service name='" + name.replace("Jco", "Rfc") + "' code='" + RfcFactoryService.class.getName() + "'>"
            + "<attribute name='JcoConnectionServiceName'>sap#" + name + "</attribute></service>";
   }

   @After
   public void unload() throws Exception
   {
      // Closing first releases any client a test left open, so the unload does not leave pooled
      // clients taken.
      TransactionManager.close();
      ServiceManagerFactory.unloadManager(mDef.getPath());
   }

   private static RfcFactory factory(String name) throws Exception
   {
      return (RfcFactory) ServiceManagerFactory.getService(name);
   }

   private static Dataset row(String... nameValue)
   {
      // Every pair goes into row 0; row("ID", "7", "NAME", "Lee") gives one row with ID 7 and NAME
      // Lee. An odd count of arguments throws at the last name.
      Dataset ds = new Dataset();
      ds.appendRow();
      for (int i = 0; i < nameValue.length; i += 2)
         ds.setColumn(0, nameValue[i], nameValue[i + 1]);
      return ds;
   }

   /** the factory's Rfc runs Z_ECHO_CUSTOMER and gives its export values and tables as datasets; an unknown function gives its error. */
   @Test
   public void runsFunctionFromDefinition() throws Exception
   {
      Rfc rfc = factory("Rfc").createRfc("Z_ECHO_CUSTOMER");
      // CITY and ZIP sit beside the scalar imports, and they come back as export-row fields. ZIP
      // "4524" returns zero-padded as "04524".
      rfc.setImportParameterFromDataset(row("I_NAME", "Kim", "I_COUNT", "12", "CITY", "Seoul", "ZIP", "4524"));
      Dataset in = row("ID", "7", "NAME", "Lee");
      // The second row sets only NAME. The output still has two rows, and the first ID comes back
      // padded to ten digits.
      in.appendRow();
      in.setColumn(1, "NAME", "Park");
      rfc.setJcoTableFromDataset(in, "T_CUSTOMER_IN");
      rfc.execute();

      Dataset out = rfc.getDatasetFromExportParameter();
      assertEquals(1, out.getRowCount());
      assertEquals("Kim", out.getColumnAsString(0, "E_NAME"));
      assertEquals(12, (int) out.getColumnAsInteger(0, "E_COUNT"));
      assertEquals("Seoul", out.getColumnAsString(0, "CITY"));
      assertEquals("04524", out.getColumnAsString(0, "ZIP"));
      Dataset table = rfc.getDatasetFromJcoTable("T_CUSTOMER_OUT");
      assertEquals(2, table.getRowCount());
      assertEquals("0000000007", table.getColumnAsString(0, "ID"));
      assertEquals("Park", table.getColumnAsString(1, "NAME"));

      try
      {
         // An unknown function fails in createRfc itself, before any execute.
         factory("Rfc").createRfc("Z_NO_SUCH");
         fail();
      }
      catch (RfcException expected)
      {
         assertEquals("RFC Function Name[Z_NO_SUCH] is invalid.", expected.getMessage());
      }
   }

   /** Values convert by field type both ways; a structure flattens into the row; tables keep their columns when empty; each Rfc has its own parameters. */
   @Test
   public void convertsValuesStructuresAndTables() throws Exception
   {
      Rfc rfc = factory("Rfc").createRfc("Z_ECHO_CUSTOMER");
      // The non-numeric "x" for I_COUNT comes back as 0 below, and ZIP "77" comes back as "00077".
      rfc.setImportParameterFromDataset(row("I_COUNT", "x", "ZIP", "77"));
      // setImportValue sets I_NAME directly, without the dataset above; its value is then read
      // back through E_NAME.
      rfc.setImportValue("I_NAME", "Choi");
      Dataset in = row("CREDIT", "1234.5", "JOINED", "20240115");
      in.appendRow();
      rfc.setJcoTableFromDataset(in, "T_CUSTOMER_IN");
      // A table the function lacks is accepted without error, and its output has no columns.
      rfc.setJcoTableFromDataset(in, "T_NONE");
      rfc.execute();

      Dataset out = rfc.getDatasetFromExportParameter();
      assertEquals(4, out.getColumnCount());
      assertEquals("Choi", rfc.getExportValue("E_NAME"));
      assertEquals(40, out.getColumnInfo(out.getColumnIndex("E_NAME")).getColumnSize());
      assertEquals(4, out.getColumnInfo(out.getColumnIndex("E_COUNT")).getColumnType());
      assertEquals(0, (int) out.getColumnAsInteger(0, "E_COUNT"));
      assertEquals("00077", out.getColumnAsString(0, "ZIP"));

      Dataset table = rfc.getDatasetFromJcoTable("T_CUSTOMER_OUT");
      assertEquals(8, table.getColumnInfo(table.getColumnIndex("JOINED")).getColumnType());
      assertEquals(1, table.getColumnInfo(table.getColumnIndex("CREDIT")).getColumnType());
      assertEquals("1234.5", table.getColumnAsString(0, "CREDIT"));
      assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20240115"), table.getColumnAsObject(0, "JOINED"));
      // The empty second input row comes back with CREDIT "0" and JOINED null.
      assertEquals("0", table.getColumnAsString(1, "CREDIT"));
      assertNull(table.getColumnAsObject(1, "JOINED"));
      assertEquals(0, rfc.getDatasetFromJcoTable("T_NONE").getColumnCount());

      // A new Rfc from the same factory keeps nothing of the earlier imports. E_NAME is empty, and
      // the table keeps its four columns with no rows.
      Rfc fresh = factory("Rfc").createRfc("Z_ECHO_CUSTOMER");
      fresh.execute();
      assertEquals("", fresh.getExportValue("E_NAME"));
      Dataset empty = fresh.getDatasetFromJcoTable("T_CUSTOMER_OUT");
      assertEquals(4, empty.getColumnCount());
      assertEquals(0, empty.getRowCount());
   }

   /** An unpooled factory connects its own client; a closed resource gives its client back to the pool; bad logon data fails the Rfc. */
   @Test
   public void connectsUnpooledReleasesPooledAndRejectsBadLogon() throws Exception
   {
      Rfc direct = factory("RfcDirect").createRfc("Z_ECHO_CUSTOMER");
      // An Integer import comes back from getExportValue as an Integer, and that is what the boxed
      // 5 is compared with.
      direct.setImportValue("I_COUNT", 5);
      direct.execute();
      assertEquals(5, direct.getExportValue("E_COUNT"));
      TransactionManager.close();

      // The pool holds one client (MaxPoolCnt 1). The second run can have one only because close
      // at the end of the first run gave it back.
      for (int i = 0; i < 2; i++)
      {
         factory("Rfc").createRfc("Z_ECHO_CUSTOMER").execute();
         TransactionManager.close();
      }

      try
      {
         // Client id "1" has the wrong length, so the logon data is refused when the Rfc is
         // created.
         factory("RfcBad").createRfc("Z_ECHO_CUSTOMER");
         fail();
      }
      catch (RfcException expected)
      {
         // The actual message is passed as the assertion text, so a failure shows what came back.
         assertTrue(expected.getMessage(), expected.getMessage().contains("client must be 3 digits"));
      }
   }
}
