/*
 * Drives the JMS record writers through a service definition: an in-VM ActiveMQ broker found
 * through JNDI, a shared connection service, producer and consumer factories for one queue and one
 * topic, and a category feeding a queue writer and a topic writer. Each test loads its own
 * definition, writes a record through the category and receives the messages with consumers from
 * the same factories. The definition is unloaded after every test.
 */
package tit.service.writer.jms;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;

import org.junit.After;
import org.junit.Test;

import tit.base.ServiceManagerFactory;
import tit.service.jms.JMSMessageConsumerFactory;
import tit.service.writer.RecordCategory;

public class DestinationWriterServiceTest
{
   /**
    * Path of the definition that load wrote; unload uses it to unload the same manager.
    */
   private File mDef;

   /**
    * JNDI through ActiveMQ's own context factory (an in-VM broker), the connection (session) factory,
    * producer and consumer factories for a queue and a topic, and a category writing to both writers.
    */
   private void load(String format, String queueWriterAttributes) throws Exception
   {
      mDef = File.createTempFile("jms", ".xml");
      mDef.deleteOnExit();
      // The vm URL starts a broker inside this JVM with persistence and JMX off; the ampersand is
      // escaped for the XML. The queue. and topic. entries bind the JNDI names Queue and Topic to
      // test.queue and test.topic.
      StringBuilder def = new StringBuilder("<server><manager name='jms'>"
            + "<service name='Jndi' code='tit.service.jndi.JndiFinderService'><attribute name='Environment'>"
            + "java.naming.factory.initial=org.apache.activemq.jndi.ActiveMQInitialContextFactory\n"
            + "java.naming.provider.url=vm://jmstest?broker.persistent=false&amp;broker.useJmx=false\n"
            + "trustAllPackages=true\nqueue.Queue=test.queue\ntopic.Topic=test.topic</attribute></service>"
            + "<service name='Connection' code='tit.service.jms.JMSConnectionFactoryService'>"
            + "<attribute name='JndiFinderServiceName'>Jndi</attribute></service>");
      // Adds four services: QueueProducers, QueueConsumers, TopicProducers and TopicConsumers.
      // Each pairs the shared connection with its destination, looked up by JNDI name.
      for (String kind : new String[] { "Queue", "Topic" })
         for (String role : new String[] { "Producer", "Consumer" })
            def.append("<service name='" + kind + role + "s' code='tit.service.jms.JMSMessage" + role + "FactoryService'>"
                  + "<attribute name='JMSSessionFactoryServiceName'>Connection</attribute>"
                  + "<attribute name='DestinationFinderServiceName'>Jndi</attribute>"
                  + "<attribute name='DestinationName'>" + kind + "</attribute></service>");
      // queueWriterAttributes goes only to QueueWriter, so the topic writer keeps its defaults and
      // a test can compare the two messages.
      def.append("<service name='QueueWriter' code='" + QueueWriterService.class.getName() + "'>"
            + "<attribute name='JMSMessageProducerFactoryServiceName'>QueueProducers</attribute>" + queueWriterAttributes + "</service>"
            + "<service name='TopicWriter' code='" + TopicWriterService.class.getName() + "'>"
            + "<attribute name='JMSMessageProducerFactoryServiceName'>TopicProducers</attribute></service>"
            + "<service name='Records' code='tit.service.writer.RecordFactoryService'><attribute name='Format'>" + format + "</attribute></service>"
            + "<service name='Push' code='tit.service.writer.SimpleCategoryService'>"
            + "<attribute name='RecordFactoryServiceName'>Records</attribute>"
            + "<attribute name='RecordWriterServiceNames'>QueueWriter,TopicWriter</attribute></service>"
            + "</manager></server>");
      Files.writeString(mDef.toPath(), def);
      // Fails the test at once if the manager does not load.
      assertTrue(ServiceManagerFactory.loadManager(mDef.getPath()));
   }

   @After
   public void unload()
   {
      ServiceManagerFactory.unloadManager(mDef.getPath());
   }

   private static MessageConsumer consumer(String factory) throws Exception
   {
      return ((JMSMessageConsumerFactory) ServiceManagerFactory.getService(factory)).createConsumer();
   }

   /** Writes the record, returns what the queue and topic consumers get. */
   private static Message[] writeAndReceive(Map record) throws Exception
   {
      // The topic consumer must exist before the write, since a topic delivers only to subscribers
      // present when the message is sent. The queue keeps its message, so its consumer can be made
      // afterwards.
      MessageConsumer topic = consumer("TopicConsumers");
      ((RecordCategory) ServiceManagerFactory.getService("Push")).write(record);
      // Each receive waits up to five seconds and gives null if nothing came; the queue result
      // comes first, the topic result second.
      return new Message[] { consumer("QueueConsumers").receive(5000), topic.receive(5000) };
   }

   /** a record written to the queue and topic writers arrives at consumers made by the consumer factory. */
   @Test
   public void recordArrivesAtQueueAndTopicConsumers() throws Exception
   {
      // With a single element in the format, the message object is the value itself, not a List.
      load("%PUSH_DATA%", "");
      Map record = new HashMap();
      record.put("PUSH_DATA", "hello");
      Message[] received = writeAndReceive(record);

      assertEquals("hello", ((ObjectMessage) received[0]).getObject());
      assertEquals("hello", ((ObjectMessage) received[1]).getObject());
   }

   /**
    * Several elements travel as one List: their values (ObjectMessageCreator, the default) or their text
    * (StringMessageCreator); delivery mode, priority and lifetime are the writer's, else the JMS defaults.
    */
   @Test
   public void creatorsAndDeliverySettings() throws Exception
   {
      // The format yields three elements: COUNT, the literal comma and NAME. Only the queue writer
      // gets StringMessageCreator and the delivery settings.
      load("%COUNT%,%NAME%", "<attribute name='JMSMessageCreatorClassName'>" + StringMessageCreator.class.getName() + "</attribute>"
            + "<attribute name='DeliveryMode'>NON_PERSISTENT</attribute><attribute name='Priority'>7</attribute>"
            + "<attribute name='LifeTime'>60000</attribute>");
      Map record = new HashMap();
      // An Integer here tells a value (3) from its text ("3") in the two messages.
      record.put("COUNT", 3);
      record.put("NAME", "x");
      Message[] received = writeAndReceive(record);

      assertEquals(Arrays.asList("3", ",", "x"), ((ObjectMessage) received[0]).getObject());
      assertEquals(DeliveryMode.NON_PERSISTENT, received[0].getJMSDeliveryMode());
      assertEquals(7, received[0].getJMSPriority());
      // LifeTime 60000 ms puts the expiration a minute ahead of the send time.
      assertTrue(received[0].getJMSExpiration() > System.currentTimeMillis());
      assertEquals(Arrays.asList(3, ",", "x"), ((ObjectMessage) received[1]).getObject());
      // The topic writer, left unset, shows the JMS defaults: persistent delivery, priority 4 and
      // expiration 0, meaning the message never expires.
      assertEquals(DeliveryMode.PERSISTENT, received[1].getJMSDeliveryMode());
      assertEquals(4, received[1].getJMSPriority());
      assertEquals(0, received[1].getJMSExpiration());
   }
}
