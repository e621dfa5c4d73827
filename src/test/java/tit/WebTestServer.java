/*
 * Starts an embedded Jetty server for tests and builds request URLs against the port it actually
 * bound, so url works only after start has returned.
 */
package tit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Serves src/main/webapp as web.xml declares it, on a free loopback port; override descriptors
 * (test web.xml fragments) may add to it.
 */
public class WebTestServer
{
   public static Server start(String... overrideDescriptors) throws Exception
   {
      Server server = new Server();
      // No port is set, so Jetty binds a free one, and url reads it back.
      ServerConnector connector = new ServerConnector(server);
      connector.setHost("127.0.0.1");
      server.addConnector(connector);
      WebAppContext context = new WebAppContext("src/main/webapp", "/");
      // Lets the test classpath win over the web app's own classes, so tests see the same classes
      // and static state as the app.
      context.setParentLoaderPriority(true);
      // Makes a failing web app startup throw from server.start instead of leaving the context
      // unavailable.
      context.setThrowUnavailableOnStartupException(true);
      for (String descriptor : overrideDescriptors)
         context.addOverrideDescriptor(descriptor);
      server.setHandler(context);
      server.start();
      return server;
   }

   public static String url(Server server, String path)
   {
      // Reads the port from the first and only connector that start added.
      return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
   }
}
