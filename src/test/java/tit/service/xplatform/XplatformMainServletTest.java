package tit.service.xplatform;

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

import tit.WebTestServer;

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
      byte[] answer = send("actionName=" + action + "&cmd=execute", body);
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

   /** W11 query: a ds_cmd row naming a select comes back as its output dataset with ErrorCode 0. */
   @Test
   public void queryReturnsRows() throws Exception
   {
      Document doc = post("xEmpAction", ds("ds_cmd", "SQL_ID", "emp:selectEmp") + ds("ds_cond", "DEPTNO:3", "20"));
      assertEquals("0", var(doc, "ErrorCode"));
      assertEquals(2, rows(doc, "ds_emp"));
      assertEquals("SMITH", cell(doc, "ds_emp", 1, "ENAME"));
      assertEquals("19801217", cell(doc, "ds_emp", 1, "HIREDATE"));
   }
}
