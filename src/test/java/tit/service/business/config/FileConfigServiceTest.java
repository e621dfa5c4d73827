/*
 * Checks a FileConfigService end to end: a temporary key=value file and a definition that points
 * the service at it, with a 50 ms FileCheckInterval, are written, loaded through
 * ServiceManagerFactory, and read back through the Config found as cfg#Config. After the file is
 * rewritten, the test waits for a key that exists only in the new text. The definition is unloaded
 * in finally, so the service stops even when an assertion fails.
 */
package tit.service.business.config;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import tit.base.ServiceManagerFactory;

public class FileConfigServiceTest
{
   /** key=value files are read at start (a key without a value is skipped) and a changed file is seen after the check interval. */
   @Test
   public void readsFilesAndSeesChanges() throws Exception
   {
      File conf = File.createTempFile("example", ".conf");
      File def = File.createTempFile("service", ".xml");
      conf.deleteOnExit();
      def.deleteOnExit();
      // The indented line and the line without "=" are the cases the later assertions expect to be
      // dropped; B is written last.
      Files.writeString(conf.toPath(), "# comment\nA=1\n indented=x\nnoequals\nE=\nB=two\n");
      Files.writeString(def.toPath(), "<server><manager name='cfg'><service name='Config' code='" + FileConfigService.class.getName()
            + "'><attribute name='ConfigFiles'>" + conf.getPath() + "</attribute>"
            + "<attribute name='FileCheckInterval'>50</attribute></service></manager></server>");
      assertTrue(ServiceManagerFactory.loadManager(def.getPath()));
      try
      {
         Config config = (Config) ServiceManagerFactory.getServiceObject("cfg#Config");
         waitFor(config, "B");
         assertEquals(1, config.getInt("A"));
         assertEquals("two", config.getString("B"));
         assertFalse(config.contains("indented"));
         assertFalse(config.contains("noequals"));

         Files.writeString(conf.toPath(), "A=3\nC=new\n");
         // Moving the file time two seconds ahead makes it differ from the first write's time,
         // even where file times are coarse.
         conf.setLastModified(System.currentTimeMillis() + 2000);
         waitFor(config, "C");
         assertEquals(3, config.getInt("A"));
      }
      finally
      {
         ServiceManagerFactory.unloadManager(def.getPath());
      }
   }

   private static void waitFor(Config config, String key) throws InterruptedException
   {
      // This polls at most 100 times, 20 ms apart, for about 2 s, and returns quietly on timeout,
      // so a missing key shows up as a failed assertion afterwards.
      for (int i = 0; i < 100 && !config.contains(key); i++)
         Thread.sleep(20);
   }
}
