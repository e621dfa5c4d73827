/*
 * Runs the JCo action end to end through the web test server. A class-level server and the example
 * request body, read once from the resources tree, are shared by both tests. post sends XML to
 * MainServlet with a query string and returns the answer text, and get parses that text and
 * evaluates one XPath expression to a string. The first test checks the dataset answer, the CSV
 * form and the error for an unknown function. The second builds its own ds_jco rows to check which
 * rows are followed.
 */
package tit.service.miplatform.jco;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import tit.WebTestServer;

/** through MainServlet as web.xml and the example definition join it, with the example request. */
public class DefaultJcoActionTest
{
   private static Server server;
   private static String example;

   @BeforeClass
   public static void start() throws Exception
   {
      server = WebTestServer.start();
      // Both tests post the exact file the project ships, so a change to request.xml changes what
      // they must expect.
      example = Files.readString(Path.of("src/main/resources/example/jco/request.xml"));
   }

   @AfterClass
   public static void stop() throws Exception
   {
      server.stop();
   }

   private static String post(String query, String body) throws Exception
   {
      HttpURLConnection c = (HttpURLConnection) new URL(WebTestServer.url(server, "/MainServlet?" + query)).openConnection();
      c.setDoOutput(true);
      // The declared UTF-8 charset matches the bytes written below, so the server decodes the body
      // the same way it was encoded.
      c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      try (OutputStream out = c.getOutputStream())
      {
         out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      // A 4xx or 5xx status makes getInputStream throw, so a server error fails the test before
      // any XPath check.
      return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
   }

   private static String get(String xml, String xpath) throws Exception
   {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
      // String evaluation returns the text of the first matching node, and the number text for
      // count(), so a count of 2 comes back as "2".
      return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
   }

   /** the ds_jco request runs the function and returns export values and tables as datasets, or as CSV with cvs=y; an unknown function gives its error. */
   @Test
   public void runsFunctionForClient() throws Exception
   {
      // An empty query posts the example as it stands. The later calls differ only in the query
      // parameter they add.
      String xml = post("", example);
      String out = "//dataset[@id='ds_out']";
      // concat joins the four export cells with '|', so a single assertion covers all of them. ZIP
      // keeps its leading zero as "04524".
      assertEquals("Kim|12|Seoul|04524", get(xml, "concat(" + out + "//c[@id='E_NAME'],'|'," + out + "//c[@id='E_COUNT'],'|',"
            + out + "//c[@id='CITY'],'|'," + out + "//c[@id='ZIP'])"));
      assertEquals("2", get(xml, out + "/column[@id='E_COUNT']/@type"));
      String table = "//dataset[@id='ds_customer_out']";
      assertEquals("2", get(xml, "count(" + table + "/row)"));
      assertEquals("Park", get(xml, table + "/row[2]/c[@id='NAME']"));
      assertEquals("4", get(xml, table + "/column[@id='CREDIT']/@type"));
      assertEquals("20240115000000", get(xml, table + "/row[1]/c[@id='JOINED']"));

      // The expected JOINED cells come from Date.toString of the parsed day, which uses the JVM's
      // default time zone. The CSV line therefore depends on the machine that runs the test.
      SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
      // Lines are joined with the platform separator, and a trailing separator follows the last
      // row.
      String sep = System.lineSeparator();
      assertEquals(String.join(sep, "CSV:UTF-8", "dataset:ds_out",
            "E_NAME:STRING(40),E_COUNT:INT(4),CITY:STRING(20),ZIP:STRING(5)", "\"Kim\",\"12\",\"Seoul\",\"04524\"",
            "dataset:T_CUSTOMER_OUT", "ID:STRING(10),NAME:STRING(40),CREDIT:DECIMAL(255),JOINED:STRING(8)",
            "\"0000000007\",\"Lee\",\"1234.50\",\"" + day.parse("20240115") + "\"",
            "\"0000000008\",\"Park\",\"99.00\",\"" + day.parse("20231231") + "\"") + sep,
            post("cvs=y", example));

      // The rfc parameter replaces the example's function name, so the error text names Z_NO_SUCH.
      String error = post("rfc=Z_NO_SUCH", example);
      assertEquals("-999999999", get(error, "/data/var[@id='ErrorCode']"));
      assertEquals("RFC Function Name[Z_NO_SUCH] is invalid.", get(error, "/data/var[@id='ErrorMsg']"));
   }

   /** Rows of ds_jco for another function are skipped; an empty table comes back with its columns, an unknown one empty. */
   @Test
   public void followsTheDsJcoRows() throws Exception
   {
      // The ds_other row names another function, ds_none is an input table with columns but no
      // rows, and ds_x asks for the table T_NONE, which the function lacks.
      String xml = post("actionName=jcoAction&cmd=execute&rfc=Z_ECHO_CUSTOMER", "<data><dataset id='ds_jco'>"
            + "<column id='ds'/><column id='rfc'/><column id='type'/><column id='table'/>"
            + row("ds_in", "Z_ECHO_CUSTOMER", "is", "") + row("ds_other", "Z_OTHER", "is", "")
            + row("ds_none", "Z_ECHO_CUSTOMER", "it", "T_CUSTOMER_IN") + row("ds_out", "Z_ECHO_CUSTOMER", "os", "")
            + row("ds_t", "Z_ECHO_CUSTOMER", "ot", "T_CUSTOMER_OUT") + row("ds_x", "Z_ECHO_CUSTOMER", "ot", "T_NONE") + "</dataset>"
            + "<dataset id='ds_in'><column id='I_NAME'/><row><c id='I_NAME'>Choi</c></row></dataset>"
            + "<dataset id='ds_other'><column id='I_NAME'/><row><c id='I_NAME'>Wrong</c></row></dataset>"
            + "<dataset id='ds_none'><column id='ID'/></dataset></data>");
      // The E_NAME value comes from ds_in, which shows that the "Wrong" row of ds_other was never
      // applied.
      assertEquals("Choi", get(xml, "//dataset[@id='ds_out']//c[@id='E_NAME']"));
      // The result is four columns and no rows: an empty input table still returns the output
      // table's full layout.
      assertEquals("4|0", get(xml, "concat(count(//dataset[@id='ds_t']/column),'|',count(//dataset[@id='ds_t']/row))"));
      // ds_x appears exactly once but has no child elements, so an unknown table answers an empty
      // dataset rather than an error.
      assertEquals("1|0", get(xml, "concat(count(//dataset[@id='ds_x']),'|',count(//dataset[@id='ds_x']/*))"));
   }

   /**
    * For scalar rows (types is and os) the table cell is the empty string.
    */
   private static String row(String ds, String rfc, String type, String table)
   {
      return "<row><c id='ds'>" + ds + "</c><c id='rfc'>" + rfc + "</c><c id='type'>" + type + "</c><c id='table'>" + table + "</c></row>";
   }
}
