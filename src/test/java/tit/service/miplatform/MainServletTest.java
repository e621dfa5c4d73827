package tit.service.miplatform;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tit.WebTestServer;

/** The MiPlatform jobs through MainServlet as web.xml and the example definition join it. */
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

   /** Posts the stand-in's XML (a &lt;data&gt; body) and returns the answer's document. */
   static Document post(String query, String body) throws Exception
   {
      HttpURLConnection c = (HttpURLConnection) new URL(WebTestServer.url(server, "/MainServlet?" + query)).openConnection();
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      try (OutputStream out = c.getOutputStream())
      {
         out.write(("<data>" + body + "</data>").getBytes(StandardCharsets.UTF_8));
      }
      byte[] answer = c.getInputStream().readAllBytes();
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(answer));
   }

   static String get(Document doc, String xpath) throws Exception
   {
      return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
   }

   static NodeList rows(Document doc, String ds) throws Exception
   {
      return (NodeList) XPathFactory.newInstance().newXPath().evaluate("/data/dataset[@id='" + ds + "']/row", doc, XPathConstants.NODESET);
   }

   static String var(Document doc, String id) throws Exception
   {
      return get(doc, "/data/var[@id='" + id + "']");
   }

   /** A ds_cmd dataset of one row per command; cols is "COL,COL", each row "v,v". */
   static String cmd(String cols, String... rows)
   {
      StringBuilder b = new StringBuilder("<dataset id='ds_cmd'>");
      String[] names = cols.split(",");
      for (String n : names)
         b.append("<column id='").append(n).append("' type='1' size='50'/>");
      for (String r : rows)
      {
         b.append("<row>");
         String[] v = r.split(",", -1);
         for (int i = 0; i < names.length; i++)
            b.append("<c id='").append(names[i]).append("'>").append(v[i]).append("</c>");
         b.append("</row>");
      }
      return b.append("</dataset>").toString();
   }

   /** W2: a query SQL map named by ds_cmd comes back as its output dataset with ErrorCode 0. */
   @Test
   public void queryReturnsRows() throws Exception
   {
      Document doc = post("actionName=empAction&cmd=execute", cmd("SQL_ID", "emp:selectEmp")
            + "<dataset id='ds_cond'><column id='DEPTNO' type='2' size='10'/><row><c id='DEPTNO'>20</c></row></dataset>");
      assertEquals("0", var(doc, "ErrorCode"));
      NodeList emp = rows(doc, "ds_emp");
      assertEquals(2, emp.getLength());
      assertEquals("SMITH", get(doc, "/data/dataset[@id='ds_emp']/row[1]/c[@id='ENAME']"));
   }
}
