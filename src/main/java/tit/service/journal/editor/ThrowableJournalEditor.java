/*
 * Turns a value, which must be a Throwable, into the text printStackTrace writes, trimmed of its
 * trailing line break.
 */
package tit.service.journal.editor;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 예외를 스택 트레이스로 기록한다.
 */
public class ThrowableJournalEditor implements JournalEditor
{
   public String edit(Object value)
   {
      StringWriter writer = new StringWriter();
      ((Throwable) value).printStackTrace(new PrintWriter(writer));
      return writer.toString().trim();
   }
}
