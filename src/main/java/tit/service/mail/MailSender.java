/*
 * Write-side interface for composing one message. The caller sets recipients, sender, subject,
 * body, attachments and notification address, then calls sendMessage. The two constants are values
 * for setBodyType.
 */
package tit.service.mail;

public interface MailSender {
  public static final String CONTENT_TYPE_HTML = "text/html";
  public static final String CONTENT_TYPE_TEXT = "text/plain";
  public void setTo(String _to);
  public void setFrom(String _from);
  public void setSubject(String _subject);
  public void setBody(String _body);
  public void setAttatchFiles(String[] _attaches);
  public void setCc(String _cc);
  public void setBcc(String _bcc);
  public void sendMessage() throws Exception;
  public void setBodyType(String _type);
  public void setNotifyTo(String _to);
}
