/*
 * Management interface for the SimpleMailSendService settings: connection and send timeouts,
 * sender class name, default content type, mailer header, encoding, and SMTP host and port.
 * setMailer returns the value it stores.
 */
package tit.service.mail;

import tit.base.ServiceBaseMBean;

public interface SimpleMailSendServiceMBean extends ServiceBaseMBean {
  public void setConnecionTimeOut(long _timeout);
  public void setMailSenderClassName(String _classname);
  public void setContentType(String _contenttype);
  public String getContentType();
  public String setMailer(String _Mailer);
  public String getMailer();
  public String getEncoding();
  public void setEncoding(String _encoding);
  public void setMailHostName(String _hostname);
  public String getMailHostName();
  public void setSendTimeOut(long _send_timeout);
  public String getMailHostPort();
  public void setMailHostPort(String _port);

}
