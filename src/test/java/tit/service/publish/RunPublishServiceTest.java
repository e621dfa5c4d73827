/*
 * Tests the publish service in two ways. One test starts the publisher through
 * RunPublishService.main on a temp copy of the example definition, subscribes over TCP, pushes a
 * message through the web application and reads the framed answers. The other tests load the
 * example definition directly, or build servant beans and PublishObjectImpl values, to test head
 * parsing and matching. subscribe and frame carry the socket protocol: head text goes in and
 * ETX-terminated frames come out.
 */
package tit.service.publish;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tit.WebTestServer;
import tit.base.ServiceManagerFactory;
import tit.service.publish.run.RunPublishService;

public class RunPublishServiceTest
{
   private static final String EXAMPLE = "src/main/resources/example/publish-service.xml";

   /** The web application, whose definition starts the broker that the publisher's feed reads. */
   private static Server web;

   @BeforeClass
   public static void startWeb() throws Exception
   {
      web = WebTestServer.start();
   }

   @AfterClass
   public static void stopWeb() throws Exception
   {
      web.stop();
   }

   /**
    * started by its main, the publisher sends a queue-write request's message for one topic, which
    * reaches it through the JMS queue, to the matching subscriber only, keeps idle subscribers with KEEP frames,
    * and refuses a subscriber past MaxServantNum.
    */
   @Test
   public void subscribersReceiveTheirMessagesAndKeepFrames() throws Exception
   {
      // CheckInterval 300 replaces 6000, so KEEP frames come often enough to count in 1.5 s.
      // MaxServantNum 2 means the third subscriber below is refused. If the example's text differs
      // from the searched strings, the copy keeps the old values.
      String def = copyOfExample("<attribute name=\"CheckInterval\">300</attribute>", "<attribute name=\"MaxServantNum\">2</attribute>");
      // main returns once the publisher is started, so the test goes on in this thread.
      RunPublishService.main(new String[] {def, "publish#publisherService"});
      try (Socket news = subscribe("head\ntopics=NEWS\nuser-id=kim\ngroups=G1");
           Socket stock = subscribe("head\ntopics=STOCK\nuser-id=lee\ngroups=G2"))
      {
         // the first KEEP tells that the servant is entered
         assertEquals("KEEP000000", frame(news));
         assertEquals("KEEP000000", frame(stock));

         HttpURLConnection push = (HttpURLConnection) new URL(WebTestServer.url(web, "/MainServlet?actionName=pushAction")).openConnection();
         push.setDoOutput(true);
         // The body is ASCII only, so the platform default charset of getBytes does not change the
         // bytes.
         push.getOutputStream().write(("<data><dataset id='ds_data'><column id='TOPIC' type='1' size='20'/>"
               + "<column id='MESSAGE' type='1' size='100'/><row><c id='TOPIC'>NEWS</c><c id='MESSAGE'>hello</c></row>"
               + "</dataset></data>").getBytes());
         // Reading the input stream completes the request. An action error would put ErrorCode in
         // the answer.
         assertFalse(new String(push.getInputStream().readAllBytes()).contains("ErrorCode"));

         // KEEP frames can arrive while the push travels through the queue, so they are skipped
         // until the first other frame.
         String got = frame(news);
         while (got.equals("KEEP000000"))
            got = frame(news);
         assertEquals("SEND000000hello", got);

         // The stock subscriber gets no message, so for 1.5 s it must see only KEEP frames. With
         // CheckInterval 300 that is at least two of them.
         long end = System.currentTimeMillis() + 1500;
         int keeps = 0;
         while (System.currentTimeMillis() < end)
         {
            assertEquals("KEEP000000", frame(stock));
            keeps++;
         }
         assertTrue(keeps >= 2);

         try (Socket third = subscribe("head\ntopics=NEWS"))
         {
            // A read of -1 means the publisher closed the third connection without sending any
            // frame, not even the first KEEP.
            assertEquals(-1, third.getInputStream().read());
         }
      }
      finally
      {
         // Unloading happens in the finally, so a failed assertion does not leave the temp
         // definition loaded for the other tests.
         ServiceManagerFactory.unloadManager(def);
      }
   }

   /** A name that is not a started Publisher is an error, and the definition is unloaded. */
   @Test
   public void unknownServiceNameUnloads() throws Exception
   {
      // sequenceService exists in the definition but is not a Publisher. The null lookup
      // afterwards shows that the whole definition was unloaded.
      RunPublishService.main(new String[] {EXAMPLE, "publish#sequenceService"});
      assertNull(ServiceManagerFactory.getServiceObject("publish#publisherService"));
   }

   /** The head: "head" first, then topics=, user-id=, groups= lines, any of them left out. */
   @Test
   public void headParsing() throws Exception
   {
      assertTrue(ServiceManagerFactory.loadManager(EXAMPLE));
      try
      {
         DefaultProtocolService protocol = (DefaultProtocolService) ServiceManagerFactory.getServiceObject("publish#protocolService");
         // Comma-separated topics stay one string, exactly as sent.
         DefaultServantServiceBean servant = (DefaultServantServiceBean) protocol.createServant("head\ntopics=NEWS,STOCK\nuser-id=kim\ngroups=G1", null);
         assertEquals("NEWS,STOCK", servant.getTopics());
         assertEquals("kim", servant.getUserId());
         assertEquals("G1", servant.getGroups());

         // A trailing newline is tolerated, and keys that are left out come back null.
         servant = (DefaultServantServiceBean) protocol.createServant("head\ngroups=G2\n", null);
         assertEquals("G2", servant.getGroups());
         assertNull(servant.getTopics());
         assertNull(servant.getUserId());

         // Without "head" as the first line, and for empty text, no servant is created.
         assertNull(protocol.createServant("topics=NEWS", null));
         assertNull(protocol.createServant("", null));
      }
      finally
      {
         ServiceManagerFactory.unloadManager(EXAMPLE);
      }
   }

   /** A message goes to a servant sharing any group, topic or user code; one without codes goes to all. */
   @Test
   public void matchingByGroupTopicUser()
   {
      DefaultServantServiceBean servant = new DefaultServantServiceBean();
      servant.setTopics("NEWS,STOCK");
      servant.setGroups("G1");
      servant.setUserId("kim");

      // STOCK is one of the servant's topics, so a topic alone is enough to match.
      assertTrue(servant.canPublish(push("STOCK", null, null)));
      assertTrue(servant.canPublish(push("SPORTS", "G2,G1", null)));
      assertTrue(servant.canPublish(push("SPORTS", null, "lee,kim")));
      // No topic, group or user is shared, so the message is withheld.
      assertFalse(servant.canPublish(push("SPORTS", "G2", "lee")));
      // The trailing space keeps "NEWS " from matching NEWS, so codes are compared without
      // trimming.
      assertFalse(servant.canPublish(push("NEWS ", null, null)));
      // Empty topic and group count as no codes, so the message goes to every servant.
      assertTrue(servant.canPublish(push("", "", null)));
      // A plain string carries no codes and passes, like a coded push with no codes.
      assertTrue(servant.canPublish("plain text"));
   }

   private static PublishObjectImpl push(String topic, String group, String user)
   {
      PublishObjectImpl push = new PublishObjectImpl();
      push.setTopic(topic);
      push.setGroup(group);
      push.setUserId(user);
      return push;
   }

   private static String copyOfExample(String checkInterval, String maxServantNum) throws Exception
   {
      // deleteOnExit removes the copy when the JVM ends. Each call makes a new file, so runs do
      // not share one.
      File def = File.createTempFile("publish", ".xml");
      def.deleteOnExit();
      Files.writeString(def.toPath(), Files.readString(new File(EXAMPLE).toPath())
            .replace("<attribute name=\"CheckInterval\">6000</attribute>", checkInterval)
            .replace("<attribute name=\"MaxServantNum\">100</attribute>", maxServantNum));
      return def.getPath();
   }

   private static Socket subscribe(String head) throws Exception
   {
      Socket socket = new Socket("127.0.0.1", 19190);
      // A 3000 ms read timeout makes a missing frame throw SocketTimeoutException instead of
      // hanging the test.
      socket.setSoTimeout(3000);
      // The head is sent without a terminator and the output is left open; the flush pushes it out
      // at once.
      socket.getOutputStream().write(head.getBytes());
      socket.getOutputStream().flush();
      return socket;
   }

   /** One frame up to its ETX (0x03), without the ETX. */
   private static String frame(Socket socket) throws Exception
   {
      InputStream in = socket.getInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int b = in.read(); b != 0x03; b = in.read())
      {
         // End of stream becomes a SocketTimeoutException, so a closed connection fails the same
         // way as a missing frame.
         if (b == -1)
            throw new SocketTimeoutException("closed");
         out.write(b);
      }
      // The bytes are decoded with the platform default charset, which is enough for the ASCII
      // frames checked here.
      return out.toString();
   }
}
