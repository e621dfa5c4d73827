/*
 * Builds and sends MIME mail through JavaMail over SMTP. createMailSender loads a configurable
 * sender class, instantiates it and links it back to this service. The sender's sendMessage then
 * calls sendMail, which builds a fresh session from the defaults and the host, port and timeout
 * settings, fills a MimeMessage from the sender's getters and hands it to Transport.send. When
 * authentication is required, startService must run first, because it creates the authenticator
 * that sendMail passes to the session.
 */
package tit.service.mail;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import tit.base.ServiceBase;
import tit.base.lang.TitClassLoader;
import tit.util.CsvArrayList;

public class SimpleMailSendService extends ServiceBase implements MailSendService,SimpleMailSendServiceMBean {
  /**
   * JavaMail session property keys. The timeout values are stored as decimal strings because
   * Properties holds them as text.
   */
  protected static final String C_HOST_PROP_KRY = "mail.smtp.host";
  protected static final String C_PORT_PROP_KRY = "mail.smtp.port";
  protected static final String C_CONNECTIONTIMEOUT_PROP_KEY = "mail.smtp.connectiontimeout";
  protected static final String C_SENDTIMEOUT_PROP_KEY = "mail.smtp.timeout";
  protected static final String C_HEADER_RETURN_PATH = "Return-Path";
  protected static final String C_HEADER_XMAILER = "X-Mailer";
  protected static final String C_HEADER_CHARSET = "; charset=";
  protected static final String C_HEADER_CONTENT_TYPE = "Content-Type";
  protected static final String C_HEADER_TRANCEFER_ENCODE = "Content-Transfer-Encoding";
  protected static final String C_HEADER_MIME_VERSION = "Mime-Version";
  protected static final String C_SEMICOLON = ";";
  protected static final String C_HEADER_NOTIFY_TO = "Disposition-Notification-To";
  /**
   * The class createMailSender instantiates; it must implement both MailSenderOperator and
   * MailSender and have an accessible no-argument constructor.
   */
  protected String mMailSenderClassName = MailSenderImpl.class.getName();
  protected String mContentType = null;
  protected String mMailer = null;
  protected String mEncoding = null;
  protected String mConnectionTimeOut = null;
  protected String mSendTimeOut = null;
  protected String mMailHostName = null;
  protected String mMailHostPort = null;
  /**
   * When true, startService builds mDefaultAuthenticator from the user id and password, and
   * sendMail gives that authenticator to the session.
   */
  protected boolean mRequiredAuth = false;
  protected String mAuthUserId = null;
  protected String mAuthPassword = null;
  protected Authenticator mDefaultAuthenticator = null;
  /**
   * Copied into each session's Properties before the explicit settings, so host, port and timeouts
   * set on this service override defaults with the same key.
   */
  protected Properties mDefProps = null;


  /**
   * Loads the class through TitClassLoader, initialising it, and turns lookup or instantiation
   * failures into IllegalArgumentException naming the class. A class that lacks either interface
   * fails with ClassCastException at one of the casts.
   */
  public MailSender createMailSender() {
    Class cls = null;
    MailSenderOperator mso = null;
    try {
      cls = Class.forName(mMailSenderClassName, true, TitClassLoader.getInstance());
    }catch (ClassNotFoundException _e) {
      throw new IllegalArgumentException("ClassNotFoundException clsname = " + mMailSenderClassName );
    }
    try {
      mso = (MailSenderOperator)cls.newInstance();
    }catch(InstantiationException _e){
      throw new IllegalArgumentException("InstantiationException clsname = " + mMailSenderClassName );
    }catch (IllegalAccessException _e) {
      throw new IllegalArgumentException("IllegalAccessException clsname = " + mMailSenderClassName );
    }
    // Links the sender back to this service so its sendMessage routes here.
    mso.setMailSendService(this);
    return (MailSender)mso;
  }


  /**
   * A new Properties and Session are built on every call, so configuration changes take effect
   * from the next message.
   */
  public void sendMail(MailSenderOperator _msopr) throws Exception  {
    Session session;
    MimeMessage msg;
    Properties props = new Properties();
    // Each default goes in through setProperty, and both the key and the value are cast to String.
    if (mDefProps != null && mDefProps.size() > 0) {
      Enumeration enm = mDefProps.keys();
      String key = null;
      while (enm.hasMoreElements()) {
        key = (String) enm.nextElement();
        props.setProperty(key, (String)mDefProps.get(key));
      }
    }
    // The host is always put. Properties.put rejects a null value, so a host name must be set
    // before sending.
    props.put(C_HOST_PROP_KRY, getMailHostName());
    if (mMailHostPort != null) {
      props.put(C_PORT_PROP_KRY, getMailHostPort());
    }
    if (mConnectionTimeOut != null  ) {
      props.put(C_CONNECTIONTIMEOUT_PROP_KEY, mConnectionTimeOut);
    }
    if (mSendTimeOut != null) {
      props.put(C_SENDTIMEOUT_PROP_KEY, mSendTimeOut);
    }
    // The authenticator is only created in startService. If authentication is required and
    // startService has not run, null is passed here.
    if (isRequiredAuth()) {
      session = Session.getInstance(props, mDefaultAuthenticator);
    }else {
      session = Session.getInstance(props);
    }
    msg = new MimeMessage(session);
    try {
      // The sender address also becomes the Return-Path header. With no sender, neither header is
      // set.
      if (_msopr.getFrom() != null ) {
        msg.setFrom(new InternetAddress(_msopr.getFrom()));
        msg.setHeader(C_HEADER_RETURN_PATH, _msopr.getFrom());
      }
      // One recipient string may hold several semicolon-separated addresses, and each becomes its
      // own TO recipient, e.g. "a@x;b@y" adds two. CC and BCC are only split when non-null.
      String[] tos = toArrayOfTo(_msopr.getTo());
      for (int i = 0 ;  ; i++) {
          if (i >=  tos.length) break;
          msg.addRecipient(Message.RecipientType.TO, new InternetAddress(tos[i]));        
      }
      if (_msopr.getCc() != null) {
        tos = toArrayOfTo(_msopr.getCc());
        for (int i = 0 ;  ; i++) {
            if (i >=  tos.length) break;
            msg.addRecipient(Message.RecipientType.CC, new InternetAddress(tos[i]));        
        }
      }
      if (_msopr.getBcc() != null) {
        tos = toArrayOfTo(_msopr.getBcc());
        for (int i = 0 ;  ; i++) {
            if (i >=  tos.length) break;
            msg.addRecipient(Message.RecipientType.BCC, new InternetAddress(tos[i]));        
        }
      }
            
      
      // The subject is encoded with the configured encoding, the same one whose charset is
      // appended to the content type below.
      msg.setSubject(_msopr.getSubject(), mEncoding);
      if (mMailer != null ) {
        msg.setHeader(C_HEADER_XMAILER, mMailer);
      }
      // A per-message body type wins over the service default. The charset, when set, is appended,
      // e.g. "text/html" with "UTF-8" gives "text/html; charset=UTF-8".
      String charset = mEncoding == null ? "" : C_HEADER_CHARSET + mEncoding;
      String contenttype = null;
      if (_msopr.getBodyType() != null) {
        contenttype = _msopr.getBodyType() + charset ;
      }else if (mContentType != null) {
        contenttype = mContentType  + charset;
      }
      // With no type from either the sender or the service, no Content-Type header is set here,
      // and the body is later written with setText using mEncoding.
      if (contenttype != null) {
        msg.setHeader(C_HEADER_CONTENT_TYPE, contenttype);
      }
      if (_msopr.getNotifyTo() != null) {
        msg.setHeader(C_HEADER_NOTIFY_TO, _msopr.getNotifyTo());
      }
      // With attachments the message becomes multipart. The body is the first part, and each file
      // follows as its own part, named by the path string exactly as given.
      if (_msopr.getAttatchFiles() != null ) {
        Multipart mp = new MimeMultipart();
        MimeBodyPart mbp1 = new MimeBodyPart();
        // The body part gets the same type and charset string that went into the message header.
        if (contenttype != null) {
          mbp1.setContent(_msopr.getBody(), contenttype );
        }else{
          mbp1.setText(_msopr.getBody(), mEncoding);
        }
        mp.addBodyPart(mbp1);
        for (int i = 0 ;  ; i++) {
          if (i >=   _msopr.getAttatchFiles().length) break;
          MimeBodyPart mbp2 = new MimeBodyPart();
          FileDataSource fds = new FileDataSource(_msopr.getAttatchFiles()[i]);
          mbp2.setDataHandler(new DataHandler(fds));
          mbp2.setFileName(_msopr.getAttatchFiles()[i]);
          mp.addBodyPart(mbp2);
        }
        msg.setContent(mp);
      }else{
        if (contenttype != null) {
          msg.setContent(_msopr.getBody(), contenttype );
        }else{
          msg.setText(_msopr.getBody(),mEncoding);
        }
      }
      // The sent date is stamped when the message is built, and saveChanges updates the headers
      // before the message is handed to Transport.send.
      msg.setSentDate(new Date());
      msg.saveChanges();
    }catch(Exception _e){
      throw _e;
    }
    // Transport.send uses the message's session, so the host, port, timeouts and authenticator set
    // above apply to this delivery.
    Transport.send(msg);
  }

  public String getContentType() {
    return mContentType;
  }

  public String getEncoding() {
    return mEncoding;
  }

  public String getMailHostName() {
    return mMailHostName;
  }

  public String getMailer() {
    return mMailer;
  }

  /**
   * Stores the timeout as its decimal string, e.g. 30000 becomes "30000", for the connection
   * timeout property.
   */
  public void setConnecionTimeOut(long _long) {
    mConnectionTimeOut = new Long(_long).toString();
  }

  public void setSendTimeOut(long _long) {
    mSendTimeOut = new Long(_long).toString();
  }

  /**
   * Default body type, used only when a sender gives none. The charset is appended at send time.
   */
  public void setContentType(String _string) {
    mContentType = _string;
  }

  /**
   * Accepts the encoding only if the platform supports it; otherwise clears it.
   */
  public void setEncoding(String _string) {
    try {
      String str= new String("");
      str.getBytes(_string);
      mEncoding = _string;
    }catch (UnsupportedEncodingException _e) {
      mEncoding = null;
    }
  }

  public void setMailHostName(String _string) {
    mMailHostName = _string;
  }

  /**
   * Takes effect on the next createMailSender call. Senders already created keep their class.
   */
  public void setMailSenderClassName(String _string) {
    mMailSenderClassName = _string;
  }



  /**
   * Returns the value just stored.
   */
  public String setMailer(String _string) {
    mMailer = _string;
    return mMailer;
  }

  /**
   * Splits on semicolons through CsvArrayList, trims each entry and keeps only non-empty ones. For
   * example, entries " a@x", "  " and "b@y" give {"a@x", "b@y"}.
   */
  protected String[] toArrayOfTo(String _to) {
    ArrayList al = new ArrayList();
    CsvArrayList csv = new CsvArrayList();
    csv.split(_to,C_SEMICOLON);
    for (int i = 0 ; ; i++) {
      if (i >= csv.size()) break;
      String add = csv.getStr(i).trim();
      if (add.length() > 0) {
        al.add(add);
      }
    }
    return (String[])al.toArray(new String[0]);
  }


  /**
   * Returns the user id and password given at construction each time the mail session asks for
   * credentials.
   */
  public class DefaultAuthenticator extends Authenticator {
        private String id, pw;
        public DefaultAuthenticator(String uid, String upw) {
           id = uid;
           pw = upw;
        }
        protected PasswordAuthentication getPasswordAuthentication()  {
           return new PasswordAuthentication(id, pw);
        }
  }

  /**
   * Checks credentials only when authentication is required. The user id is checked before the
   * password, and a null or empty value for either is rejected with IllegalArgumentException. When
   * both are present it builds the authenticator; with authentication off it does nothing.
   */
  public void startService() throws Exception {
    if (mRequiredAuth) {
      if (mAuthUserId == null || mAuthUserId.equals("")) {
        throw new IllegalArgumentException("User Id is required for Authentication.");
      }else if (mAuthPassword == null || mAuthPassword.equals("")) {
        throw new IllegalArgumentException("User Password is required for Authentication.");
      }else{
        mDefaultAuthenticator = new DefaultAuthenticator(mAuthUserId, mAuthPassword);
      }
    }
  }

  public String getMailHostPort() {
    return mMailHostPort;
  }

  /**
   * Optional. When null, sendMail puts no port property into the session.
   */
  public void setMailHostPort(String _string) {
    mMailHostPort = _string;
  }

  public void setRequiredAuth(boolean _b) {
    mRequiredAuth = _b;
  }

  public boolean isRequiredAuth() {
    return mRequiredAuth;
  }

  public void setAuthUserId(String _string) {
    mAuthUserId = _string;
  }

  public String getAuthUserId() {
    return mAuthUserId;
  }

  public void setAuthPassword(String _string) {
    mAuthPassword = _string;
  }

  public String getAuthPassword() {
    return mAuthPassword;
  }

  public Properties getDefaultProperties()  {
    return mDefProps;
  }

  /**
   * Stored by reference and read on every send, so later changes to this Properties object affect
   * later messages.
   */
  public void setDefaultProperties(Properties _props) {
    mDefProps = _props;
  }




}
