/*
 * Builds a whole logging setup in a temporary directory and checks where records land. The setup
 * is a context service with SERVER_NAME=t, two record factories, a console writer, a daily file
 * writer, two priority categories and a ThreadManagedLogService that feeds both categories. load
 * writes and loads the definition, redirects System.out into a buffer and takes the logger from
 * the Ctx service. unload undoes both. logFile unloads early so that queued records reach the file
 * before it is read.
 */
package tit.service.core.logger;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;

public class LogServiceTest
{
   /**
    * Holds everything the console writer prints while a test runs.
    */
   private final ByteArrayOutputStream mConsole = new ByteArrayOutputStream();

   /**
    * This is the real System.out, kept so that unload can put it back.
    */
   private final PrintStream mOut = System.out;

   private File mDir;

   private File mDef;

   private Logger mLog;

   /** Console category 50-299, file category 0-299 (daily file named from the context and LOG_TIME). */
   @Before
   public void load() throws Exception
   {
      mDir = Files.createTempDirectory("log").toFile();
      mDef = new File(mDir, "service.xml");
      // The file factory puts %LOG_TIME% ahead of the same format; %EXCEPTION% follows the message
      // directly, with no separator of its own.
      String format = "%DATE% [%PRIORITY%] %LOG_REQ_ID% %CODE% %MESSAGE%%EXCEPTION%";
      Files.writeString(mDef.toPath(), "<server><manager name='log'>"
            + "<service name='Ctx' code='tit.service.core.ctx.DefaultContextService'><attribute name='Values'>SERVER_NAME=t</attribute></service>"
            + factory("ConsoleFactory", format) + factory("FileFactory", "%LOG_TIME%" + format)
            + "<service name='Console' code='tit.service.writer.ConsoleWriterService'/>"
            + "<service name='File' code='tit.service.writer.CirculateFileMessageWriterService'>"
            + "<attribute name='File'>" + mDir + "/x.log</attribute><attribute name='FilePrefix'>%SERVER_NAME%_%LOG_TIME%_</attribute>"
            + "<attribute name='EveryTimeCloseStream'>true</attribute><attribute name='ContextServiceName'>Ctx</attribute></service>"
            + category("ConsoleCat", "50-299", "ConsoleFactory", "Console") + category("FileCat", "0-299", "FileFactory", "File")
            + "<service name='Log' code='" + ThreadManagedLogService.class.getName() + "'>"
            + "<attribute name='CategoryServiceNames'>ConsoleCat,FileCat</attribute>"
            + "<attribute name='Priorities'>SMF__00004=200\nHIDDEN=500</attribute></service>"
            + "</manager></server>");
      // The redirect is set before loading, so output from the load on is captured.
      System.setOut(new PrintStream(mConsole, true));
      assertTrue(ServiceManagerFactory.loadManager(mDef.getPath()));
      // The first test asserts that this logger is the ThreadManagedLogService from the
      // definition.
      mLog = ((ServiceBase) ServiceManagerFactory.getService("log#Ctx")).getLogger();
   }

   @After
   public void unload()
   {
      // The manager is unloaded before stdout is restored, so output written while unloading still
      // goes to the buffer.
      ServiceManagerFactory.unloadManager(mDef.getPath());
      System.setOut(mOut);
   }

   private static String factory(String name, String format)
   {
      return "<service name='" + name + "' code='tit.service.writer.LogRecordFactoryService'><attribute name='Format'>" + format
            + "</attribute><attribute name='DateFormat'>yyyy-MM-dd HH:mm:ss</attribute></service>";
   }

   private static String category(String name, String range, String factory, String writer)
   {
      return "<service name='" + name + "' code='" + SimpleLogCategoryService.class.getName() + "'>"
            + "<attribute name='PriorityRange'>" + range + "</attribute><attribute name='Labels'>0-49=DEBUG\n50-199=INFO\n200-299=ERROR</attribute>"
            + "<attribute name='RecordFactoryServiceName'>" + factory + "</attribute><attribute name='RecordWriterServiceNames'>" + writer
            + "</attribute></service>";
   }

   /** The log file of today, after the definition is unloaded (which writes what is queued). */
   private String logFile() throws Exception
   {
      ServiceManagerFactory.unloadManager(mDef.getPath());
      String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
      // The name comes from FilePrefix %SERVER_NAME%_%LOG_TIME%_ followed by the File name x.log:
      // "t", today's date, then "_x.log".
      return Files.readString(new File(mDir, "t_" + today + "_x.log").toPath());
   }

   /** a service's message carries the request id and date, on the console and in the daily file. */
   @Test
   public void messageGoesToConsoleAndDailyFileWithRequestId() throws Exception
   {
      assertTrue(mLog instanceof ThreadManagedLogService);
      // Records written between startIndividualLog and endIndividualLog carry req-7 as
      // %LOG_REQ_ID%; the record written after them shows ALL.
      mLog.startIndividualLog("req-7");
      mLog.write("JNL__00001", "hello");
      mLog.endIndividualLog();
      mLog.write("JNL__00001", "untagged");

      // Only the date and hour are compared, so seconds passing between the write and the check do
      // not matter.
      String now = new SimpleDateFormat("yyyy-MM-dd HH:").format(new Date());
      String file = logFile();
      assertTrue(file, file.contains(now));
      // JNL__00001 is labelled INFO, which puts its priority in the 50-199 label, and its message
      // text comes out as "Journal : hello".
      assertTrue(file, file.contains(" [INFO] req-7 JNL__00001 Journal : hello\n"));
      assertTrue(file, file.contains(" [INFO] ALL JNL__00001 Journal : untagged\n"));
      assertTrue(file, file.startsWith(now));
      String console = mConsole.toString();
      assertTrue(console, console.contains(now));
      assertTrue(console, console.contains(" [INFO] req-7 JNL__00001 Journal : hello"));
   }

   /** Each category takes the priorities in its range and labels them; with no category the console is written at once. */
   @Test
   public void categoriesTakeTheirPriorityRange() throws Exception
   {
      // FileCat's 0-299 range reaches the debug priorities, so debug writing is on even though the
      // console range starts at 50.
      assertTrue(mLog.isDebugWrite());
      assertFalse(mLog.isWrite("HIDDEN"));
      mLog.debug("dbg");
      mLog.write("SMF__00004", "svc", new IllegalStateException("boom"));
      mLog.write("HIDDEN", "x");

      String file = logFile();
      String console = mConsole.toString();
      assertTrue(file, file.contains("[DEBUG] ALL DEBUG dbg\n"));
      // The debug record stays out of the console because ConsoleCat only takes 50-299.
      assertFalse(console, console.contains("dbg"));
      // The exception text follows the resolved SMF__00004 message on its own line.
      assertTrue(file, file.contains("[ERROR] ALL SMF__00004 Service svc could not be started." + System.lineSeparator()
            + "java.lang.IllegalStateException: boom"));
      assertTrue(console, console.contains("[ERROR] ALL SMF__00004 Service svc could not be started."));
      assertFalse(file + console, (file + console).contains("HIDDEN"));

      // A LogService built without a definition has no categories and prints straight to the
      // console, in its own "[code] message" form.
      new LogService().write("JNL__00001", "plain");
      assertTrue(mConsole.toString().contains("[JNL__00001] Journal : plain"));
      try
      {
         // A range whose start is above its end is rejected.
         new SimpleLogCategoryService().setPriorityRange("9-1");
         fail();
      }
      catch (IllegalArgumentException expected)
      {
      }
   }
}
