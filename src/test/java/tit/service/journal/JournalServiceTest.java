/*
 * Tests the journal service and how its editors are found. definition() chains two finders: an
 * object finder keyed by type, falling back to a regex finder keyed by class-name patterns. The
 * journal formats each added value with the editor the object finder returns. Upper and Lower are
 * test editors that change the case of toString(). Each test loads its own copy of the definition
 * and unloads it in finally.
 */
package tit.service.journal;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

import tit.base.ServiceManagerFactory;
import tit.service.journal.editor.JournalEditor;
import tit.service.journal.editor.ThrowableJournalEditor;
import tit.service.journal.finder.EditorFinder;
import tit.service.journal.finder.ObjectMappedEditorFinderService;
import tit.service.journal.finder.RegexClassMappedEditorFinderService;

public class JournalServiceTest
{
   public static class Upper implements JournalEditor
   {
      public String edit(Object value) { return value.toString().toUpperCase(); }
   }

   public static class Lower implements JournalEditor
   {
      public String edit(Object value) { return value.toString().toLowerCase(); }
   }

   /** Object finder (Throwable, CharSequence) with a regex finder as its parent, and the journal using it. */
   private static File definition() throws Exception
   {
      File def = File.createTempFile("journal", ".xml");
      def.deleteOnExit();
      // The doubled backslashes in the Java literal become single ones in the XML, so the patterns
      // match a literal dot.
      Files.writeString(def.toPath(), "<server><manager name='jnl'>"
            + "<service name='Regex' code='" + RegexClassMappedEditorFinderService.class.getName() + "'><attribute name='EditorMapping'>"
            + "java\\.lang\\.I.*=" + Upper.class.getName() + "\njava\\.lang\\..*=" + Lower.class.getName() + "</attribute></service>"
            + "<service name='Finder' code='" + ObjectMappedEditorFinderService.class.getName() + "'><attribute name='EditorProperties'>"
            + "java.lang.Throwable=" + ThrowableJournalEditor.class.getName() + "\njava.lang.CharSequence=" + Upper.class.getName() + "</attribute>"
            + "<attribute name='ParentEditorfinderServiceName'>Regex</attribute></service>"
            + "<service name='DefaultJournalServiec' code='" + SimpleJournalService.class.getName() + "'>"
            + "<attribute name='EditorFinderServiceName'>Finder</attribute></service>"
            + "</manager></server>");
      return def;
   }

   /** the journal as an action drives it; the error is edited into its stack trace; the text is returned or logged. */
   @Test
   public void journalAsAnActionWritesIt() throws Exception
   {
      File def = definition();
      PrintStream out = System.out;
      ByteArrayOutputStream console = new ByteArrayOutputStream();
      assertTrue(ServiceManagerFactory.loadManager(def.getPath()));
      try
      {
         Journal journal = (Journal) ServiceManagerFactory.getService("DefaultJournalServiec");
         // The start and end times, 1000 and 1250 ms, give the "(250ms)" shown in the text.
         journal.startJournal("example.Action", new Date(1000));
         journal.setRequestId("example.Action");
         // ThrowableJournalEditor writes the wrapper's stack trace, including its "Caused by"
         // cause.
         journal.addInfo("ERROR", new InvocationTargetException(new IllegalStateException("boom")));
         // Integer reaches the regex finder and gets Lower, which leaves "3" unchanged.
         journal.addInfo("ROWS", Integer.valueOf(3));
         String text = journal.endJournalAndGetString(new Date(1250));

         assertTrue(text, text.startsWith("[example.Action] example.Action "));
         assertTrue(text, text.contains(" (250ms)" + System.lineSeparator() + "ERROR=java.lang.reflect.InvocationTargetException"));
         assertTrue(text, text.contains("Caused by: java.lang.IllegalStateException: boom"));
         assertTrue(text, text.endsWith(System.lineSeparator() + "ROWS=3"));
         // With no journal open, ending again gives null.
         assertNull(journal.endJournalAndGetString(new Date()));

         journal.startJournal("other.Action", new Date());
         // The capture covers only endJournal, which logs the text instead of returning it.
         System.setOut(new PrintStream(console, true));
         journal.endJournal(new Date());
      }
      finally
      {
         // stdout is restored before unloading, and the console is checked only after that.
         System.setOut(out);
         ServiceManagerFactory.unloadManager(def.getPath());
      }
      // No request id was set for this journal, so it prints as [null].
      assertTrue(console.toString(), console.toString().contains("[JNL__00001] Journal : [null] other.Action "));
   }

   /** The object finder looks at the class, its interfaces, then superclasses, before its parent; regexes go in key order. */
   @Test
   public void editorLookupOrder() throws Exception
   {
      File def = definition();
      assertTrue(ServiceManagerFactory.loadManager(def.getPath()));
      try
      {
         EditorFinder finder = (EditorFinder) ServiceManagerFactory.getService("Finder");
         // IllegalArgumentException has no mapping of its own and reaches the Throwable mapping by
         // walking up its superclasses.
         assertTrue(finder.findEditor(new IllegalArgumentException()) instanceof ThrowableJournalEditor);
         // String is matched through its CharSequence interface.
         assertTrue(finder.findEditor("s") instanceof Upper);
         // "java\.lang\..*" sorts before "java\.lang\.I.*"
         assertTrue(finder.findEditor(Integer.valueOf(1)) instanceof Lower);
         // Date is in java.util, so neither finder has an editor for it.
         assertNull(finder.findEditor(new Date()));
      }
      finally
      {
         ServiceManagerFactory.unloadManager(def.getPath());
      }
   }
}
