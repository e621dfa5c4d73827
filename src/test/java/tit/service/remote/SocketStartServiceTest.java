package tit.service.remote;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

import tit.base.ServiceManagerFactory;
import tit.service.remote.run.SocketStartService;

public class SocketStartServiceTest
{
   private static final String EXAMPLE = "src/main/resources/example/socket-service.xml";

   /** started by its main with the example definition, the server answers each key's service. */
   @Test
   public void answersThroughTheMappedServices() throws Exception
   {
      Thread main = start(EXAMPLE);
      try
      {
         assertEquals("echo a:b\n\u0003", send(19090, "ECHO:a:b\n"));
         assertEquals("hello, world\n\u0003", send(19090, "HELLO:world\n"));
         assertEquals("", send(19090, "NOPE:x\n"));
         assertEquals("", send(19090, "no separator\n"));
      }
      finally
      {
         ServiceManagerFactory.unloadManager(EXAMPLE);
      }
      assertTrue(main.isAlive());
   }

   /** A definition that fails to load ends the program; a silent client is dropped after the timeout. */
   @Test
   public void failedLoadEndsAndSilentClientTimesOut() throws Exception
   {
      File def = File.createTempFile("socket", ".xml");
      def.deleteOnExit();
      Files.writeString(def.toPath(), Files.readString(new File(EXAMPLE).toPath())
            .replace("19090", "19091").replace("<attribute name=\"Port\">", "<attribute name=\"SocketTimeOut\">1</attribute><attribute name=\"Port\">"));
      start(def.getPath());
      try (Socket socket = new Socket("127.0.0.1", 19091))
      {
         long begin = System.currentTimeMillis();
         assertEquals(-1, socket.getInputStream().read());
         assertTrue(System.currentTimeMillis() - begin >= 900);
      }
      finally
      {
         ServiceManagerFactory.unloadManager(def.getPath());
      }

      Files.writeString(def.toPath(), "<server><manager name='bad'><service name='x' code='no.Such'/></manager></server>");
      Thread main = start(def.getPath());
      main.join(5000);
      assertFalse(main.isAlive());
      ServiceManagerFactory.unloadManager(def.getPath());
   }

   private static Thread start(String path) throws Exception
   {
      Thread main = new Thread(() -> SocketStartService.main(new String[] {path}));
      main.setDaemon(true);
      main.start();
      for (int i = 0; i < 100 && ServiceManagerFactory.getServiceObject("remote#SocketServerNotifyService") == null && main.isAlive(); i++)
         Thread.sleep(50);
      return main;
   }

   private static String send(int port, String line) throws Exception
   {
      try (Socket socket = new Socket("127.0.0.1", port))
      {
         OutputStream out = socket.getOutputStream();
         out.write(line.getBytes());
         out.flush();
         InputStream in = socket.getInputStream();
         return new String(in.readAllBytes());
      }
   }
}
