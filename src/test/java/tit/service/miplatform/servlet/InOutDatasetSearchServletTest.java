/*
 * Starts the web test server, fetches the layout answer for one SQL map with a GET to
 * InOutDatasetSearchServlet and parses it into a DOM. The server is stopped in a finally before
 * any assertion runs. XPath checks then read the INPUT and OUTPUT dataset elements under the
 * class2 root: their ids, their column counts and one column's type in each.
 */
package tit.service.miplatform.servlet;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jetty.server.Server;
import org.junit.Test;
import org.w3c.dom.Document;

import tit.WebTestServer;

/** InOutDatasetSearchServlet as web.xml maps it, over the example SQL maps. */
public class InOutDatasetSearchServletTest
{
   /** DBM_GET_IOLAYOUT answers the input and output column datasets of the TARGET SQL map. */
   @Test
   public void answersTheInAndOutDatasetsOfASqlMap() throws Exception
   {
      Server server = WebTestServer.start();
      Document doc;
      try (InputStream in = new URL(WebTestServer.url(server,
            "/InOutDatasetSearchServlet?SERVICE_ID=DBM_GET_IOLAYOUT&TARGET=emp:selectEmp")).openStream())
      {
         doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      }
      finally
      {
         server.stop();
      }
      // The answer was read in full inside the try, so the checks can run safely after the server
      // is stopped.
      XPath x = XPathFactory.newInstance().newXPath();
      assertEquals("ds_cond", x.evaluate("/class2/dataset[@io='INPUT']/@id", doc));
      assertEquals("3", x.evaluate("count(/class2/dataset[@io='INPUT']/colinfo)", doc));
      assertEquals("INT", x.evaluate("/class2/dataset[@io='INPUT']/colinfo[@id='DEPTNO']/@type", doc));
      assertEquals("ds_emp", x.evaluate("/class2/dataset[@io='OUTPUT']/@id", doc));
      assertEquals("6", x.evaluate("count(/class2/dataset[@io='OUTPUT']/colinfo)", doc));
      assertEquals("DATE", x.evaluate("/class2/dataset[@io='OUTPUT']/colinfo[@id='HIREDATE']/@type", doc));
   }
}
