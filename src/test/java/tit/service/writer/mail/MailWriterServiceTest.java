/*
 * Tests mail delivery of error records, and the mail service itself, against a GreenMail SMTP
 * server started on a free local port before each test and stopped after it. definition builds a
 * definition whose record factory prints CMD and the error, with a MailWriterService and a
 * SimpleMailSendService pointed at that server. write loads it, sends records through the Errors
 * category and unloads. The last test drives the mail service directly, building a MailSender and
 * checking headers, multipart content and SMTP authentication.
 */
package tit.service.writer.mail;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import tit.base.ServiceManagerFactory;
import tit.service.mail.MailSendService;
import tit.service.mail.MailSender;
import tit.service.writer.RecordCategory;

public class MailWriterServiceTest
{
   private GreenMail mSmtp;

   @Before
   public void startSmtp()
   {
      // Port 0 lets the server take any free port; definitions read the real one through
      // getSmtp().getPort(). A fresh server per test means getReceivedMessages holds only that
      // test's mails.
      mSmtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
      mSmtp.start();
   }

   @After
   public void stopSmtp()
   {
      mSmtp.stop();
   }

   /** An error category whose record factory names the error key, a mail writer and the mail service (no MailSenderClassName). */
   private File definition(String errorKey, String writerAttributes) throws Exception
   {
      File def = File.createTempFile("mail", ".xml");
      def.deleteOnExit();
      // errorKey names the element printed after CMD. writerAttributes adds writer settings such
      // as Title or ErrorElementKeyName.
      Files.writeString(def.toPath(), "<server><manager name='mail'>"
            + "<service name='Mail' code='tit.service.mail.SimpleMailSendService'>"
            + "<attribute name='MailHostName'>127.0.0.1</attribute>"
            + "<attribute name='MailHostPort'>" + mSmtp.getSmtp().getPort() + "</attribute></service>"
            + "<service name='Records' code='tit.service.writer.RecordFactoryService'>"
            + "<attribute name='Format'>%CMD% %" + errorKey + "%</attribute></service>"
            + "<service name='MailWriter' code='" + MailWriterService.class.getName() + "'>"
            + "<attribute name='From'>server@example.org</attribute><attribute name='To'>admin@example.org</attribute>"
            + "<attribute name='MailServiceName'>Mail</attribute>" + writerAttributes + "</service>"
            + "<service name='Errors' code='tit.service.writer.SimpleCategoryService'>"
            + "<attribute name='RecordFactoryServiceName'>Records</attribute>"
            + "<attribute name='RecordWriterServiceNames'>MailWriter</attribute></service>"
            + "</manager></server>");
      return def;
   }

   /**
    * All records go through one load of the definition, which is unloaded in finally even when a
    * write throws.
    */
   private static void write(File def, Map... records) throws Exception
   {
      assertTrue(ServiceManagerFactory.loadManager(def.getPath()));
      try
      {
         for (Map record : records)
            ((RecordCategory) ServiceManagerFactory.getService("Errors")).write(record);
      }
      finally
      {
         ServiceManagerFactory.unloadManager(def.getPath());
      }
   }

   /**
    * A record with CMD search and the error under the given key; the format prints it as search
    * followed by the exception's toString.
    */
   private static Map record(String key, Throwable error)
   {
      Map record = new HashMap();
      record.put("CMD", "search");
      record.put(key, error);
      return record;
   }

   /** an error record routed to the mail writer arrives as a mail. */
   @Test
   public void errorRecordArrivesAsMail() throws Exception
   {
      // Title becomes the subject, and From and To come from the writer's attributes.
      write(definition("ERROR", "<attribute name='Title'>Server error</attribute>"), record("ERROR", new SQLException("table missing")));

      MimeMessage[] mails = mSmtp.getReceivedMessages();
      assertEquals(1, mails.length);
      assertEquals("Server error", mails[0].getSubject());
      assertEquals("server@example.org", mails[0].getFrom()[0].toString());
      assertEquals("admin@example.org", mails[0].getAllRecipients()[0].toString());
      assertEquals("search java.sql.SQLException: table missing", GreenMailUtil.getBody(mails[0]).trim());
   }

   /** The writer finds the error under ErrorElementKeyName and mails only the listed classes, matched exactly. */
   @Test
   public void onlyListedErrorsUnderTheKeyAreMailed() throws Exception
   {
      // Three records in one load: a SQLException, a listed IllegalStateException and a
      // SQLSyntaxErrorException, which is a SQLException subclass. Only the IllegalStateException
      // is mailed.
      write(definition("EXC", "<attribute name='ErrorElementKeyName'>EXC</attribute>"
            + "<attribute name='ExceptionClassNames'>java.lang.IllegalStateException</attribute>"),
            record("EXC", new SQLException("not listed")), record("EXC", new IllegalStateException("listed")),
            record("EXC", new java.sql.SQLSyntaxErrorException("subclass of a default")));

      MimeMessage[] mails = mSmtp.getReceivedMessages();
      assertEquals(1, mails.length);
      assertEquals("search java.lang.IllegalStateException: listed", GreenMailUtil.getBody(mails[0]).trim());
   }

   /**
    * The mail service: ';'-separated recipients (blanks dropped), Cc, the charset for subject and body,
    * attachments, X-Mailer, and authentication with the configured user; a wrong password fails the send.
    */
   @Test
   public void mailServiceBuildsAndAuthenticates() throws Exception
   {
      // GreenMail accepts the login mailer with password secret, matching the AuthUserId set
      // below.
      mSmtp.setUser("mailer@example.org", "mailer", "secret");
      File attachment = File.createTempFile("report", ".txt");
      attachment.deleteOnExit();
      Files.writeString(attachment.toPath(), "attached");
      // Two passes, each with its own definition. With secret the send must succeed, and with
      // wrong it must throw AuthenticationFailedException. The assert in each branch fails if a
      // password lands in the other branch.
      String[] passwords = { "secret", "wrong" };
      for (String password : passwords)
      {
         File def = File.createTempFile("mail", ".xml");
         def.deleteOnExit();
         // Turns on authentication with user mailer and this pass's password. mail.smtp.auth=true
         // is the JavaMail property that makes the SMTP transport log in.
         Files.writeString(def.toPath(), "<server><manager name='mail'><service name='Mail' code='tit.service.mail.SimpleMailSendService'>"
               + "<attribute name='MailHostName'>127.0.0.1</attribute><attribute name='MailHostPort'>" + mSmtp.getSmtp().getPort() + "</attribute>"
               + "<attribute name='Encoding'>UTF-8</attribute><attribute name='Mailer'>tit</attribute>"
               + "<attribute name='RequiredAuth'>true</attribute><attribute name='AuthUserId'>mailer</attribute>"
               + "<attribute name='AuthPassword'>" + password + "</attribute>"
               + "<attribute name='DefaultProperties'>mail.smtp.auth=true</attribute></service></manager></server>");
         assertTrue(ServiceManagerFactory.loadManager(def.getPath()));
         try
         {
            MailSender mail = ((MailSendService) ServiceManagerFactory.getService("Mail")).createMailSender();
            mail.setFrom("server@example.org");
            // Surrounding blanks are trimmed and the empty entry between the semicolons is
            // dropped, leaving two To addresses.
            mail.setTo(" a@example.org; ;b@example.org ");
            mail.setCc("c@example.org");
            mail.setSubject("오류 알림");
            mail.setBody("본문");
            // Takes file paths; the attachment's file name comes out as the full path given here.
            mail.setAttatchFiles(new String[] { attachment.getPath() });
            mail.sendMessage();
            assertEquals("secret", password);
         }
         catch (AuthenticationFailedException e)
         {
            assertEquals("wrong", password);
         }
         finally
         {
            ServiceManagerFactory.unloadManager(def.getPath());
         }
      }

      MimeMessage[] mails = mSmtp.getReceivedMessages();
      // GreenMail keeps one received copy per recipient, so the accepted send to two To addresses
      // and one Cc address gives three, and the rejected pass adds none.
      assertEquals(3, mails.length);
      MimeMessage mail = mails[0];
      assertEquals(2, mail.getRecipients(Message.RecipientType.TO).length);
      assertEquals("c@example.org", mail.getRecipients(Message.RecipientType.CC)[0].toString());
      // The UTF-8 Encoding lets the Korean subject and body come back unchanged.
      assertEquals("오류 알림", mail.getSubject());
      assertEquals("tit", mail.getHeader("X-Mailer")[0]);
      // A mail with attachments is multipart: part 0 holds the body text, part 1 the attached
      // file.
      MimeMultipart parts = (MimeMultipart) mail.getContent();
      assertEquals("본문", parts.getBodyPart(0).getContent());
      assertEquals(attachment.getPath(), parts.getBodyPart(1).getFileName());
      assertEquals("attached", parts.getBodyPart(1).getContent());
   }
}
