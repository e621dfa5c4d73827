/*
 * Starts the web test server, posts one queue-write request through each of two servlets, each in
 * its own dataset XML form, and then reads the JMS queue through a consumer made by the
 * PushQueueConsumerFactory service. Each message is checked to carry its row's topic, group, user
 * and message, in posting order. The private post helper sends a raw body and returns the answer
 * text. The server is stopped in a finally, so a failing assertion still frees it.
 */
package tit.service.miplatform.action;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import tit.WebTestServer;
import tit.base.ServiceManagerFactory;
import tit.service.jms.JMSMessageConsumerFactory;
import tit.service.publish.PublishObject;

public class QueueWriteActionTest
{
   /**
    * Writing to the output stream sends the request as a POST. Reading the input stream then waits
    * for the whole answer.
    */
   private static String post(Server server, String path, String body) throws Exception
   {
      HttpURLConnection c = (HttpURLConnection) new URL(WebTestServer.url(server, path)).openConnection();
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream())
      {
         out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      // On an HTTP error status, getInputStream throws an IOException, so a server error ends the
      // test as an exception rather than as an answer to check.
      return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
   }

   /** a queue-write request from either client puts its PUSH_DATA on the example's JMS queue. */
   @Test
   public void queueWriteRequestsPutPushDataOnTheQueue() throws Exception
   {
      Server server = WebTestServer.start();
      try
      {
         // The expected array below follows this posting order, so the test relies on the queue
         // giving messages back in the order they were put.
         String[] answers = {
            post(server, "/MainServlet?actionName=pushAction", "<data><dataset id='ds_data'>"
                  + "<column id='TOPIC' type='1' size='20'/><column id='GROUP' type='1' size='20'/>"
                  + "<column id='USER_ID' type='1' size='20'/><column id='MESSAGE' type='1' size='100'/>"
                  + "<row><c id='TOPIC'>news</c><c id='GROUP'>staff</c><c id='USER_ID'>kim</c><c id='MESSAGE'>안녕</c></row>"
                  + "</dataset></data>"),
            post(server, "/XplatformMainServlet?actionName=xPushAction", "<data><dataset id='ds_data'>"
                  + "<col id='TOPIC'/><col id='GROUP'/><col id='USER_ID'/><col id='MESSAGE'/>"
                  + "<row><v id='TOPIC'>alerts</v><v id='GROUP'>ops</v><v id='USER_ID'>lee</v><v id='MESSAGE'>hi</v></row>"
                  + "</dataset></data>") };
         // the actions add nothing to the answer; an error would set ErrorCode
         for (String answer : answers)
            assertFalse(answer, answer.contains("ErrorCode"));

         // The consumer is created only after both answers have come back, so both messages should
         // already be waiting on the queue.
         MessageConsumer queue = ((JMSMessageConsumerFactory) ServiceManagerFactory.getService("PushQueueConsumerFactory")).createConsumer();
         String[][] expected = { { "news", "staff", "kim", "안녕" }, { "alerts", "ops", "lee", "hi" } };
         for (String[] e : expected)
         {
            // receive(5000) returns null when nothing arrives within five seconds, and getObject
            // on that null then ends the test with a NullPointerException.
            PublishObject push = (PublishObject) ((ObjectMessage) queue.receive(5000)).getObject();
            // The getters are compared with single strings, so each code comes back as the row's
            // one column value, not as a split list.
            assertArrayEquals(e, new Object[] { push.getTopics(), push.getGroups(), push.getUsers(), push.getPublishObject() });
         }
      }
      finally
      {
         server.stop();
      }
   }
}
