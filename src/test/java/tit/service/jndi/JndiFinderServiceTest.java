/*
 * Checks that JndiFinderService looks names up through the naming environment its definition
 * gives. The Environment sets the initial context factory to ActiveMQ's, and the Prefix
 * dynamicQueues/ goes before each name, so "EXAMPLE" is looked up as dynamicQueues/EXAMPLE and
 * comes back as a queue of that name. A typed lookup for another type fails with a
 * NamingException. The definition is unloaded in finally.
 */
package tit.service.jndi;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import javax.jms.Queue;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import org.junit.Test;

import tit.base.ServiceManagerFactory;

public class JndiFinderServiceTest
{
   /**
    * The Environment picks the naming provider (ActiveMQ's, whose dynamicQueues/ names make
    * queues), the Prefix goes before each name, and an object of another type is refused.
    */
   @Test
   public void looksUpWithItsEnvironmentAndPrefix() throws Exception
   {
      File file = File.createTempFile("service", ".xml");
      file.deleteOnExit();
      // Try-with-resources closes the writer, so the definition is fully on disk before it is
      // loaded.
      try (FileWriter out = new FileWriter(file))
      {
         out.write("<server><manager name='jndi'><service name='finder' code='" + JndiFinderService.class.getName() + "'>"
               + "<attribute name='Environment'>java.naming.factory.initial=org.apache.activemq.jndi.ActiveMQInitialContextFactory</attribute>"
               + "<attribute name='Prefix'>dynamicQueues/</attribute>"
               + "</service></manager></server>");
      }
      assertTrue(ServiceManagerFactory.loadManager(file.getPath()));
      try
      {
         JndiFinder finder = (JndiFinder) ServiceManagerFactory.getServiceObject("jndi#finder");
         // The untyped lookup returns a plain object, hence the cast; the typed lookup below hands
         // back the same queue.
         assertEquals("EXAMPLE", ((Queue) finder.lookup("EXAMPLE")).getQueueName());
         assertEquals("EXAMPLE", ((Queue) finder.lookup("EXAMPLE", Queue.class)).getQueueName());
         try
         {
            finder.lookup("EXAMPLE", UserTransaction.class);
            fail();
         }
         catch (NamingException e)
         {
            // The message names the prefixed name, which shows the Prefix is added before the type
            // check.
            assertEquals("dynamicQueues/EXAMPLE is not a javax.transaction.UserTransaction", e.getMessage());
         }
      }
      finally
      {
         ServiceManagerFactory.unloadManager(file.getPath());
      }
   }
}
