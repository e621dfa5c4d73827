package tit.biz.session;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tobesoft.platform.data.Dataset;

import tit.WebTestServer;
import tit.base.ServiceManagerFactory;

/**
 * MainServlet's session check with each session manager, then its rules. session-web.xml adds
 * MainServlets that check sessions and {@link Login}, which plays the business code that logs in.
 */
public class SessionCheckTest
{
   private static Server server;

   @BeforeClass
   public static void start() throws Exception
   {
      server = WebTestServer.start("src/test/resources/tit/biz/session/session-web.xml");
   }

   @AfterClass
   public static void stop() throws Exception
   {
      server.stop();
   }

   /** Logs in, out or ends the session with manager; answers "isLoggedOn isUsing rows of user". */
   public static class Login extends HttpServlet
   {
      protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException
      {
         SessionManager sm = (SessionManager) ServiceManagerFactory.getServiceObject(req.getParameter("manager"));
         String user = req.getParameter("user");
         String op = req.getParameter("op");
         if (op.equals("login"))
         {
            DefaultUserInfo info = new DefaultUserInfo();
            info.setUserId(user);
            info.set("DEPTNO", "20");
            sm.makeNewUserInfo(req, info, null); // no key of its own: the user id
         }
         else if (op.equals("logout"))
            sm.removeUserInfo(req);
         else if (op.equals("end"))
            req.getSession().invalidate();
         else if (op.equals("age"))
            try
            {
               // the last access a day ago
               Object held = req.getSession().getAttribute("_userinfo");
               Field time = held.getClass().getDeclaredField("accessTime");
               time.setAccessible(true);
               time.setLong(held, time.getLong(held) - 86400000L);
            }
            catch (ReflectiveOperationException e)
            {
               throw new IOException(e);
            }
         Dataset list = sm.getSessionDatasetList();
         int rows = 0;
         for (int i = 0; i < list.getRowCount(); i++)
            if (user.equals(list.getColumnAsString(i, "USER_ID")))
               rows++;
         res.getWriter().print(sm.isLoggedOn(req) + " " + sm.isUsing(user) + " " + rows);
      }
   }

   private static HttpURLConnection open(String path, String cookie) throws IOException
   {
      HttpURLConnection c = (HttpURLConnection) new URL(WebTestServer.url(server, path)).openConnection();
      if (cookie != null)
         c.setRequestProperty("Cookie", cookie);
      return c;
   }

   /** Runs op through Login; returns the session cookie (login) or the answer. */
   private static String login(String op, String manager, String user, String cookie) throws IOException
   {
      HttpURLConnection c = open("/login?op=" + op + "&manager=" + manager + "&user=" + user, cookie);
      String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      return op.equals("login") ? c.getHeaderField("Set-Cookie").split(";")[0] : answer;
   }

   private static String var(String answer, String id)
   {
      Matcher m = Pattern.compile("<var id=\"" + id + "\">([^<]*)</var>").matcher(answer);
      return m.find() ? m.group(1) : null;
   }

   /**
    * Runs emp:selectEmp (no condition of its own) through action on path; answers "0 rows" or
    * "ErrorCode ErrorMsg".
    */
   private static String query(String path, String action, String cookie, String vars) throws IOException
   {
      HttpURLConnection c = open(path + "?actionName=" + action + "&cmd=execute" + vars, cookie);
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream())
      {
         out.write(("<data><dataset id='ds_cmd'><column id='SQL_ID' type='1' size='50'/>"
               + "<row><c id='SQL_ID'>emp:selectEmp</c></row></dataset></data>").getBytes(StandardCharsets.UTF_8));
      }
      String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      String code = var(answer, "ErrorCode");
      return code + " " + (code.equals("0") ? String.valueOf(answer.split("<row").length - 1) : var(answer, "ErrorMsg"));
   }

   /**
    * with each manager: no session gets the no-session answer, a NotLogginActionName action
    * runs, a login lets the action run with the user's DEPTNO as its SQL parameter and is listed,
    * and the login is gone after logout or (DB: the login row, through the listener) session end.
    */
   @Test
   public void eachManagerChecksTheSession() throws Exception
   {
      String[][] cases = {
         {"/db", "SessionManager", "end", "-100 Login required."},
         {"/s1", "HttpSessionManager", "logout", "-300 no session"},
         {"/s2", "sessiontest%23Session2Manager", "logout", "-100 Login required."}};
      for (String[] c : cases)
      {
         String user = "u" + c[0].substring(1);
         assertEquals(c[0], c[3], query(c[0], "empAction", null, ""));
         assertEquals(c[0], "0 4", query(c[0], "defaultAction", null, ""));
         String cookie = login("login", c[1], user, null);
         assertEquals(c[0], "true true 1", login("status", c[1], user, cookie));
         assertEquals(c[0], "0 2", query(c[0], "empAction", cookie, ""));
         assertEquals(c[0], "false false 0", login(c[2], c[1], user, cookie));
         assertEquals(c[0], c[3], query(c[0], "empAction", cookie, ""));
      }
   }

   /**
    * SESSION_CHECK_COLUMNS rejects a variable that differs from the session's value; dataonly runs
    * without a login and adds the session's data when there is one; an inactive login times out.
    */
   @Test
   public void sessionRules() throws Exception
   {
      String cookie = login("login", "HttpSessionManager", "kim", null);
      assertEquals("-100 invalid session value : column name['USER_ID'].", query("/cols", "empAction", cookie, "&USER_ID=lee"));
      assertEquals("-100 invalid session value : column name['USER_ID'].", query("/cols", "empAction", cookie, ""));
      assertEquals("0 2", query("/cols", "empAction", cookie, "&USER_ID=kim"));

      assertEquals("0 4", query("/data", "empAction", null, ""));
      assertEquals("0 2", query("/data", "empAction", cookie, ""));

      login("age", "HttpSessionManager", "kim", cookie);
      assertEquals("-300 no session", query("/s1", "empAction", cookie, ""));
      assertEquals("false false 0", login("status", "HttpSessionManager", "kim", cookie));
   }
}
