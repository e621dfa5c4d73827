/*
 * Contract for creating MailSender objects and sending the mail that a MailSenderOperator
 * describes.
 */
package tit.service.mail;

public interface MailSendService {
  public void sendMail(MailSenderOperator mailSenderPeration) throws Exception;
  public MailSender createMailSender();
}
