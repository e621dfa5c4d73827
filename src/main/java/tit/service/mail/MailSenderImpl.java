/*
 * Holds one message's fields. They are written through the MailSender setters and read back
 * through the MailSenderOperator getters. sendMessage passes the object itself to the configured
 * MailSendService, so setMailSendService must be called before sending, as
 * SimpleMailSendService.createMailSender does.
 */
package tit.service.mail;

public class MailSenderImpl implements MailSender, MailSenderOperator {
  protected String[] mAttachFiles;
  protected String mBody;
  protected String mFrom;
  /**
   * Null until setMailSendService is called, and sendMessage dereferences it.
   */
  protected MailSendService mMailSendService;
  protected String mSubject;
  protected String mTo;
  protected String mCc;
  protected String mBcc;
  protected String mNotifyTo;
  protected String mBodyType;
  public MailSenderImpl() {}
  public void sendMessage() throws Exception {
    mMailSendService.sendMail(this);
  }
  /**
   * Keeps the caller's array reference as is, so later changes to that array show up when the
   * message is sent.
   */
  public void setAttatchFiles(String[] _attaches) { mAttachFiles = _attaches; }
  public void setBody(String _body) { mBody = _body; }
  public void setFrom(String _from) { mFrom = _from; }
  public void setSubject(String _subject) { mSubject = _subject; }
  public void setTo(String _to) { mTo = _to; }
  public String[] getAttatchFiles() { return mAttachFiles; }
  public String getBody() { return mBody; }
  public String getFrom() { return mFrom; }
  public String getSubject() { return mSubject; }
  public String getTo() { return mTo; }
  public void setMailSendService(MailSendService _service) { mMailSendService = _service;}
  public void setCc(String _cc) {mCc = _cc;}
  public String getCc() {return mCc;}
  public void setBcc(String _bcc) {mBcc = _bcc;}
  public String getBcc() {return mBcc;}
  public void setBodyType(String _type) {mBodyType = _type;}
  public String getBodyType() {return mBodyType;}
  public void setNotifyTo(String _to){ mNotifyTo = _to;}
  public String getNotifyTo() {return mNotifyTo;}
}
