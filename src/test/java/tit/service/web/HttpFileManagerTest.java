/*
 * Runs the file manager servlet over HTTP through WebTestServer with the example's upload service,
 * then drives HttpFileManagerService directly, then starts its own Jetty server to check the
 * session gate. call builds each request, adding a multipart body when files are passed, and msg
 * reads the error text the servlet puts in its MSG cookie. The tests cover upload and download,
 * copy against move, delete, rejected names and extensions, and a session coming either from a
 * cookie or from an sID parameter.
 */
package tit.service.web;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

import tit.WebTestServer;
import tit.base.ServiceManagerFactory;
import tit.biz.session.DefaultUserInfo;
import tit.biz.session.SessionManager;

/**
 * HttpFileManagerServlet with the example's HttpFileUpload service, then the name checks,
 * copy vs move and the session check.
 */
public class HttpFileManagerTest
{
   /** Calls the servlet; name, bytes pairs go as the file parts of a multipart body. */
   static HttpURLConnection call(Server s, String query, String cookie, Object... files) throws Exception
   {
      HttpURLConnection c = (HttpURLConnection) new URL(WebTestServer.url(s, "/HttpFileManagerServlet?" + query)).openConnection();
      if (cookie != null)
         c.setRequestProperty("Cookie", cookie);
      if (files.length > 0)
      {
         c.setDoOutput(true);
         // A fixed boundary; the file contents used here do not contain "--B13".
         c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B13");
         try (OutputStream out = c.getOutputStream())
         {
            // files holds name and bytes pairs, so parts are named f0, f2 and so on after the
            // pair's index.
            for (int i = 0; i < files.length; i += 2)
            {
               out.write(("--B13\r\nContent-Disposition: form-data; name=\"f" + i + "\"; filename=\"" + files[i] + "\"\r\n\r\n").getBytes(UTF_8));
               out.write((byte[]) files[i + 1]);
               out.write("\r\n".getBytes(UTF_8));
            }
            out.write("--B13--\r\n".getBytes(UTF_8));
         }
      }
      return c;
   }

   static String body(HttpURLConnection c) throws Exception
   {
      return new String(c.getInputStream().readAllBytes(), UTF_8);
   }

   /** The servlet's error answer: the cookie MSG. */
   static String msg(HttpURLConnection c) throws Exception
   {
      String cookie = c.getHeaderField("Set-Cookie");
      // substring(4) skips the four characters of "MSG=", and the value up to the first ';' is
      // URL-decoded.
      return cookie == null ? null : URLDecoder.decode(cookie.substring(4).split(";")[0], "UTF-8");
   }

   @Test
   public void fileJobs() throws Exception
   {
      File doc = new File("target/work/upload/doc"), img = new File("target/work/upload/img");
      // Clears a moved.bin left by an earlier run, so the move check below reads this run's bytes.
      new File(img, "moved.bin").delete();
      Server server = WebTestServer.start();
      try
      {
         // 70000 seeded random bytes, the same on every run, make a binary upload larger than a
         // trivial buffer.
         byte[] bin = new byte[70000];
         new Random(13).nextBytes(bin);
         String up = body(call(server, "mode=upload&dir=DOC", null, "a.txt", "hello".getBytes(UTF_8), "b.bin", bin));
         assertTrue(up, up.contains("<var id=\"_FILE_LIST\">a.txt:b.bin</var>") && up.contains("<var id=\"_FILE_PROC_RTN\">true</var>"));
         assertTrue(body(call(server, "mode=getDirList", null)).contains("DOC=target/work/upload/doc:IMG=target/work/upload/img"));
         assertArrayEquals(bin, call(server, "mode=download&dir=DOC&file=b.bin", null).getInputStream().readAllBytes());
         HttpURLConnection web = call(server, "mode=downloadWeb&dir=DOC&file=a.txt", null);
         assertEquals("text/plain", web.getContentType());
         assertEquals("hello", body(web));

         // A plain copy keeps the source, so a.txt exists in both directories.
         assertTrue(body(call(server, "mode=copy&dirFrom=DOC&fromFile=a.txt&dirTo=IMG", null)).contains("true"));
         assertTrue(new File(doc, "a.txt").isFile() && new File(img, "a.txt").isFile());
         // moveFile=true with toFile renames on the way, so b.bin leaves DOC and appears in IMG as
         // moved.bin.
         call(server, "mode=copy&dirFrom=DOC&fromFile=b.bin&dirTo=IMG&toFile=moved.bin&moveFile=true", null).getInputStream().close();
         assertFalse(new File(doc, "b.bin").exists());
         assertArrayEquals(bin, Files.readAllBytes(new File(img, "moved.bin").toPath()));
         assertTrue(body(call(server, "mode=delete&dir=IMG&file=a.txt", null)).contains("<var id=\"_FILE_PROC_RTN\">true</var>"));
         assertFalse(new File(img, "a.txt").exists());

         // A "../" name is refused for the whole request with the path message.
         assertEquals("invalid file directory path.", msg(call(server, "mode=upload&dir=DOC", null, "../evil.txt", bin)));
         // One denied extension refuses the whole upload, so ok.txt is not saved either, as
         // checked below.
         assertEquals("Unapproved file extension : jsp", msg(call(server, "mode=upload&dir=DOC", null, "ok.txt", bin, "x.jsp", bin)));
         assertFalse(new File("target/work/upload/evil.txt").exists() || new File(doc, "ok.txt").exists());
         // Modes outside the handled set are reported as a missing mode parameter.
         assertEquals("Parameter[mode] is not found.", msg(call(server, "mode=list", null)));
      }
      finally
      {
         server.stop();
      }
   }

   /** Names: FileInfo's path and extension checks, then nothing outside the directory; copy keeps, move removes. */
   @Test
   public void namesCopyAndMove() throws Exception
   {
      Path root = Files.createTempDirectory("files");
      // Directory keys map to paths under a fresh temporary root; startService reads the list.
      SortedMap dirs = new TreeMap();
      dirs.put("A", root + "/a");
      dirs.put("B", root + "/b");
      HttpFileManagerService fm = new HttpFileManagerService();
      fm.setSaveDirList(dirs);
      // jsp is both denied and allowed; the rejected names below show the denied list wins.
      fm.setDeniedExtensions(new String[] {"jsp"});
      fm.setAllowedExtensions(new String[] {"txt", "jsp"});
      fm.startService();
      // Each name must fail: parent paths with either separator, a denied extension in upper case,
      // an extension not allowed, "..", a subdirectory, an absolute path, and the empty name.
      for (String bad : new String[] {"../x.txt", "..\\x.txt", "x.JSP", "x.exe", "..", "sub/x.txt", root + "/b/x.txt", ""})
      {
         try
         {
            fm.getFile("A", bad);
            fail(bad);
         }
         catch (IllegalArgumentException expected)
         {
         }
      }
      try
      {
         // An unknown directory key is refused the same way.
         fm.getFile("C", "x.txt");
         fail();
      }
      catch (IllegalArgumentException expected)
      {
      }

      Files.writeString(fm.getFile("A", "x.txt").toPath(), "x");
      // A null target name keeps the source name.
      assertTrue(fm.copy("A", "x.txt", "B", null, false));
      assertTrue(fm.getFile("A", "x.txt").isFile() && fm.getFile("B", "x.txt").isFile());
      assertTrue(fm.copy("A", "x.txt", "B", "y.txt", true));
      assertFalse(fm.getFile("A", "x.txt").exists());
      assertEquals("x", Files.readString(fm.getFile("B", "y.txt").toPath()));
      // The source is gone after the move, so copying it again returns false.
      assertFalse(fm.copy("A", "x.txt", "B", null, false));

      try
      {
         // One bad name makes the whole delete throw, and x.txt is checked below to survive it.
         fm.delete("B", new String[] {"x.txt", "../y.txt"});
         fail();
      }
      catch (IllegalArgumentException expected)
      {
      }
      assertTrue(fm.getFile("B", "x.txt").isFile());
      // A missing file makes the result false, but the existing x.txt is still deleted.
      assertFalse(fm.delete("B", new String[] {"x.txt", "none.txt"}));
      assertFalse(fm.getFile("B", "x.txt").exists());
      assertTrue(fm.delete("B", "y.txt"));
   }

   /** SESSION_CHECK: 400 without a login; a login's session (cookie or sID) lets the request through. */
   @Test
   public void sessionCheck() throws Exception
   {
      File def = File.createTempFile("files", ".xml");
      def.deleteOnExit();
      // A manager named fm13 with one directory key, T, and a session manager service.
      Files.writeString(def.toPath(), "<server><manager name='fm13'>"
            + "<service name='Files' code='" + HttpFileManagerService.class.getName() + "'><attribute name='SaveDirList'>T="
            + Files.createTempDirectory("files") + "</attribute></service>"
            + "<service name='Sessions' code='tit.biz.session.HttpSessionManagerService'/></manager></server>");
      assertTrue(ServiceManagerFactory.loadManager(def.getPath()));
      final SessionManager sessions = (SessionManager) ServiceManagerFactory.getService("fm13#Sessions");
      // Port 0 lets the system pick a free port, so the test does not clash with WebTestServer.
      Server own = new Server(new InetSocketAddress("127.0.0.1", 0));
      ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
      ServletHolder holder = context.addServlet(HttpFileManagerServlet.class, "/HttpFileManagerServlet");
      holder.setInitParameter("service", "fm13#Files");
      holder.setInitParameter("SESSION_SERVICE", "fm13#Sessions");
      holder.setInitParameter("SESSION_CHECK", "true");
      // A login servlet that registers user scott with the session manager, creating the session
      // whose cookie is read below.
      context.addServlet(new ServletHolder(new HttpServlet()
      {
         protected void doGet(HttpServletRequest req, HttpServletResponse res)
         {
            DefaultUserInfo user = new DefaultUserInfo();
            user.setUserId("scott");
            sessions.makeNewUserInfo(req, user);
         }
      }), "/login");
      own.setHandler(context);
      own.start();
      try
      {
         // With SESSION_CHECK on and no session, the servlet answers 400.
         assertEquals(400, call(own, "mode=getDirList", null).getResponseCode());
         HttpURLConnection login = (HttpURLConnection) new URL(WebTestServer.url(own, "/login")).openConnection();
         // Keeps only the name=value part of the session cookie to send it back.
         String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
         assertTrue(body(call(own, "mode=getDirList", cookie)).contains("_DIR_LIST"));
         // The only session in the manager's map, passed instead as the sID parameter without a
         // cookie.
         String id = (String) sessions.getSessionMap().keySet().iterator().next();
         assertTrue(body(call(own, "mode=getDirList&sID=" + id, null)).contains("_DIR_LIST"));
      }
      finally
      {
         own.stop();
         ServiceManagerFactory.unloadManager(def.getPath());
      }
   }
}
