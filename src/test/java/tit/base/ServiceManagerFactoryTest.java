/*
 * Checks ServiceManagerFactory from two sides. The first test goes through a web app started by
 * WebTestServer, whose filter loads and unloads the example definition. The second uses a
 * temporary definition file whose services are Probe instances that keep each converted attribute.
 * Both tests unload in finally and then check that the services are gone and in state 5.
 */
package tit.base;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.SortedMap;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import tit.WebTestServer;
import tit.service.business.config.Config;

public class ServiceManagerFactoryTest
{
   /** the filter loads the example definition when the web app starts and unloads it when it stops. */
   @Test
   public void webApplicationLoadsAndUnloadsTheDefinition() throws Exception
   {
      Server server = WebTestServer.start();
      ServiceBase config;
      try
      {
         // While the server runs, the definition's properties and services are reachable through
         // the static factory in this JVM.
         assertEquals("target/work/", ServiceManagerFactory.getProperty("WORK_DIR"));
         config = (ServiceBase) ServiceManagerFactory.getServiceObject("ConfigService");
         assertEquals(3, config.getState());
         // The bare name and the default#-qualified name must resolve to the same object.
         assertSame(config, ServiceManagerFactory.getServiceObject(new ServiceName("default#ConfigService")));
         assertEquals("example", ((Config) config).getString("SITE_NAME"));
      }
      finally
      {
         // Stopping in finally keeps the server from outliving a failed assertion, and the checks
         // after it then see the unload.
         server.stop();
      }
      assertEquals(5, config.getState());
      assertNull(ServiceManagerFactory.getServiceObject("ConfigService"));
   }

   /**
    * Attributes are converted from text by their type; an unknown class or attribute fails only its service;
    * unloading a definition loaded twice destroys the services of both loads.
    */
   @Test
   public void definitionSetsAttributesAndReportsFailures() throws Exception
   {
      File file = File.createTempFile("service", ".xml");
      file.deleteOnExit();
      try (FileWriter out = new FileWriter(file))
      {
         // Expected conversions: ${P} becomes x and the quotes are dropped, giving xy. A backslash
         // keeps a comma inside one list item. A map entry splits at its first '=', so k2 maps to
         // v2=w. The padded count parses as 7, and an empty Map gives an empty map.
         out.write("<server><property name='P'>x</property><manager name='m'>"
               + "<service name='a' code='" + Probe.class.getName() + "'>"
               + "<attribute name='Text'>\"${P}y\"</attribute>"
               + "<attribute name='List'>a,b\\,c</attribute>"
               + "<attribute name='Map'>k1=v1\n k2=v2=w</attribute>"
               + "<attribute name='Count'> 7 </attribute>"
               + "<attribute name='Target'>m#b</attribute>"
               + "<attribute name='Props'>p=1\nq=2</attribute>"
               + "</service>"
               + "<service name='c' code='" + Probe.class.getName() + "'><attribute name='Map'></attribute></service>"
               + "<service name='bad' code='no.such.Service'/>"
               + "<service name='bad2' code='" + Probe.class.getName() + "'><attribute name='Nothing'>1</attribute></service>"
               + "</manager></server>");
      }
      // Returns false because bad and bad2 fail, yet the other services still load and start.
      assertFalse(ServiceManagerFactory.loadManager(file.getPath()));
      // a is found by its bare name although it lives in manager m.
      Probe probe = (Probe) ServiceManagerFactory.getService("a");
      try
      {
         assertEquals("xy", probe.text);
         assertArrayEquals(new String[] {"a", "b,c"}, probe.list);
         assertEquals("v1", probe.map.get("k1"));
         assertEquals("v2=w", probe.map.get("k2"));
         assertEquals(7, probe.count);
         assertEquals("m#b", probe.target.toString());
         assertEquals("2", probe.props.getProperty("q"));
         assertEquals(3, probe.getState());
         assertTrue(((Probe) ServiceManagerFactory.getService("m#c")).map.isEmpty());
         // A failed service is absent: getServiceObject answers null, while getService throws
         // ServiceNotFoundException.
         assertNull(ServiceManagerFactory.getServiceObject("bad"));
         assertNull(ServiceManagerFactory.getServiceObject("m#bad2"));
         try
         {
            ServiceManagerFactory.getService("bad");
            fail();
         }
         catch (ServiceNotFoundException expected)
         {
         }
         // Loading the same file a second time still reports false.
         assertFalse(ServiceManagerFactory.loadManager(file.getPath()));
      }
      finally
      {
         // One unload must remove the services of both loads, so below a is gone and its Probe is
         // in state 5.
         ServiceManagerFactory.unloadManager(file.getPath());
      }
      assertNull(ServiceManagerFactory.getServiceObject("a"));
      assertEquals(5, probe.getState());
   }

   /**
    * Each setter's parameter type decides how the attribute text is converted: String, String[],
    * SortedMap, int, ServiceName or Properties.
    */
   public static class Probe extends ServiceBase
   {
      String text;
      String[] list;
      SortedMap map;
      int count;
      ServiceName target;
      java.util.Properties props;

      public void setText(String text) { this.text = text; }
      public void setList(String[] list) { this.list = list; }
      public void setMap(SortedMap map) { this.map = map; }
      public void setCount(int count) { this.count = count; }
      public void setTarget(ServiceName target) { this.target = target; }
      public void setProps(java.util.Properties props) { this.props = props; }
   }
}
