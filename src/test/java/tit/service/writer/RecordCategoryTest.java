/*
 * Checks that a record category writes records to files. Each test builds a service definition
 * with a record factory, file writers and a SimpleCategoryService, then writes a Map through the
 * category and reads the files back. Every write loads and then unloads the definition, so two
 * writes act like two server runs over the same files.
 */
package tit.service.writer;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import tit.base.ServiceManagerFactory;

public class RecordCategoryTest
{
   /**
    * Shared record factory: five elements separated by single spaces, then a literal 100% from the
    * doubled percent sign. REQUEST values pass through LineSimpleElement, which the first test
    * shows dropping the line break in REQUEST.
    */
   private static final String ERROR_FACTORY = "<service name='Records' code='" + RecordFactoryService.class.getName() + "'>"
         + "<attribute name='Format'>%titLogId% %GV_USER_ID% %CMD% %ERROR% %REQUEST% 100%%</attribute>"
         + "<attribute name='ImplementClasses'>REQUEST=" + LineSimpleElement.class.getName() + "</attribute></service>";

   private static File definition(File dir, String services) throws Exception
   {
      File def = new File(dir, "service.xml");
      Files.writeString(def.toPath(), "<server><manager name='rec'>" + ERROR_FACTORY + services + "</manager></server>");
      return def;
   }

   /**
    * Loads the definition, writes one record to rec#Errors and unloads in finally, so a failed
    * write still leaves the next load a clean start.
    */
   private static void write(File def, Map record) throws Exception
   {
      assertTrue(ServiceManagerFactory.loadManager(def.getPath()));
      try
      {
         ((RecordCategory) ServiceManagerFactory.getService("rec#Errors")).write(record);
      }
      finally
      {
         ServiceManagerFactory.unloadManager(def.getPath());
      }
   }

   /** an error record, as an action makes it, goes through the category to its file; a restart appends; a full file moves on to file.1. */
   @Test
   public void errorRecordIsWrittenAndAppended() throws Exception
   {
      File dir = Files.createTempDirectory("rec").toFile();
      File def = definition(dir, "<service name='File' code='" + CirculateFileMessageWriterService.class.getName() + "'>"
            + "<attribute name='File'>" + dir + "/error.log</attribute><attribute name='MaxFileSize'>100</attribute></service>"
            + "<service name='Errors' code='" + SimpleCategoryService.class.getName() + "'>"
            + "<attribute name='RecordFactoryServiceName'>Records</attribute><attribute name='RecordWriterServiceNames'>File</attribute></service>");
      Map record = new HashMap();
      record.put("titLogId", "log-1");
      record.put("CMD", "search");
      // The exception value is written as its toString. The absent GV_USER_ID leaves an empty
      // element, hence the double space after the log id.
      record.put("ERROR", new IllegalStateException("boom"));
      record.put("REQUEST", "a\nb");
      write(def, record);
      record.put("titLogId", "log-2");
      write(def, record);

      assertEquals("log-1  search java.lang.IllegalStateException: boom ab 100%\n"
            + "log-2  search java.lang.IllegalStateException: boom ab 100%\n", Files.readString(new File(dir, "error.log").toPath()));
      // Each line is 60 bytes, so after two writes error.log holds 120, past MaxFileSize 100, and
      // this third line goes alone to error.log.1.
      record.put("titLogId", "log-3");
      write(def, record);
      assertEquals("log-3  search java.lang.IllegalStateException: boom ab 100%\n", Files.readString(new File(dir, "error.log.1").toPath()));
   }

   /**
    * A dynamic file name takes each key from the record (and out of its line), else from the context;
    * the next writer of the category still gets the whole record.
    */
   @Test
   public void fileNameTakesElementsFromRecordThenContext() throws Exception
   {
      File dir = Files.createTempDirectory("rec").toFile();
      // Ctx supplies HOST and a titLogId of its own. ByName builds its file name from the prefix
      // %HOST%_%CMD%_ before e.log. The category hands each record to ByName and then to All.
      File def = definition(dir, "<service name='Ctx' code='tit.service.core.ctx.DefaultContextService'><attribute name='Values'>titLogId=ctx\nHOST=h1</attribute></service>"
            + "<service name='ByName' code='" + CirculateFileMessageWriterService.class.getName() + "'>"
            + "<attribute name='File'>" + dir + "/e.log</attribute><attribute name='FilePrefix'>%HOST%_%CMD%_</attribute>"
            + "<attribute name='EveryTimeCloseStream'>true</attribute><attribute name='ContextServiceName'>Ctx</attribute></service>"
            + "<service name='All' code='" + CirculateFileMessageWriterService.class.getName() + "'>"
            + "<attribute name='File'>" + dir + "/all.log</attribute></service>"
            + "<service name='Errors' code='" + SimpleCategoryService.class.getName() + "'>"
            + "<attribute name='RecordFactoryServiceName'>Records</attribute><attribute name='RecordWriterServiceNames'>ByName,All</attribute></service>");
      Map record = new HashMap();
      record.put("titLogId", "log-1");
      record.put("CMD", "save");
      write(def, record);

      // HOST comes from the context and CMD from the record, giving h1_save_e.log. titLogId stays
      // log-1 rather than ctx, and the blanked CMD leaves five spaces between the id and 100%,
      // while all.log still shows save.
      assertEquals("log-1     100%\n", Files.readString(new File(dir, "h1_save_e.log").toPath()));
      assertEquals("log-1  save   100%\n", Files.readString(new File(dir, "all.log").toPath()));
   }
}
