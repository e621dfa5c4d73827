/*
 * Read-side view of a message that MailSendService.sendMail uses to build the mail, plus the hook
 * through which the service links itself to a sender.
 */
package tit.service.mail;

public interface MailSenderOperator {
  public String getTo();
  public String getFrom();
  public String getSubject();
  public String getBody();
  public String[] getAttatchFiles();
  public String getCc();
  public String getBcc();
  public String getBodyType();
  public String getNotifyTo();
  public void setMailSendService(MailSendService _service);
 
}
