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
   /** W14: a queue-write request through MainServlet puts its PUSH_DATA on the example's JMS queue. */
   @Test
   public void queueWriteRequestPutsPushDataOnTheQueue() throws Exception
   {
      Server server = WebTestServer.start();
      try
      {
         HttpURLConnection c = (HttpURLConnection) new URL(WebTestServer.url(server, "/MainServlet?actionName=pushAction")).openConnection();
         c.setDoOutput(true);
         try (OutputStream out = c.getOutputStream())
         {
            out.write(("<data><dataset id='ds_data'>"
                  + "<column id='TOPIC' type='1' size='20'/><column id='GROUP' type='1' size='20'/>"
                  + "<column id='USER_ID' type='1' size='20'/><column id='MESSAGE' type='1' size='100'/>"
                  + "<row><c id='TOPIC'>news</c><c id='GROUP'>staff</c><c id='USER_ID'>kim</c><c id='MESSAGE'>안녕</c></row>"
                  + "</dataset></data>").getBytes(StandardCharsets.UTF_8));
         }
         String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
         // the action adds nothing to the answer; an error would set ErrorCode
         assertFalse(answer, answer.contains("ErrorCode"));

         MessageConsumer queue = ((JMSMessageConsumerFactory) ServiceManagerFactory.getService("PushQueueConsumerFactory")).createConsumer();
         PublishObject push = (PublishObject) ((ObjectMessage) queue.receive(5000)).getObject();
         assertEquals("news", push.getTopics());
         assertEquals("staff", push.getGroups());
         assertEquals("kim", push.getUsers());
         assertEquals("안녕", push.getPublishObject());
      }
      finally
      {
         server.stop();
      }
   }
}
