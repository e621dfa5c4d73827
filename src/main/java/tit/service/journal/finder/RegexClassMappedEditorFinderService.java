/*
 * Matches a value's full class name against regular expressions from EditorMapping and returns the
 * editor of the first one that matches. startService compiles each key into a Pattern and builds
 * its editor. The LinkedHashMap keeps the mapping's key order, so lookup follows that order. A
 * malformed pattern or editor class stops the start.
 */
package tit.service.journal.finder;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import tit.service.journal.editor.JournalEditor;

/**
 * <pre>
 * EditorMapping (클래스명 정규식=JournalEditor 클래스명) 에서 값의 클래스명에 맞는
 * 첫 정규식의 editor 를 찾는다. 정규식은 키 순서로 시험한다.
 * </pre>
 */
public class RegexClassMappedEditorFinderService extends MappedEditorFinderService implements RegexClassMappedEditorFinderServiceMBean
{
   private SortedMap mEditorMapping = new TreeMap();

   /** Pattern -> JournalEditor */
   private final Map mEditors = new LinkedHashMap();

   public void setEditorMapping(SortedMap _mapping)
   {
      mEditorMapping = _mapping;
   }

   public SortedMap getEditorMapping()
   {
      return mEditorMapping;
   }

   public void startService() throws Exception
   {
      super.startService();
      mEditors.clear();
      for (Iterator it = mEditorMapping.entrySet().iterator(); it.hasNext();)
      {
         Map.Entry entry = (Map.Entry) it.next();
         mEditors.put(Pattern.compile((String) entry.getKey()), createEditor((String) entry.getValue()));
      }
   }

   protected JournalEditor findMappedEditor(Class _cls)
   {
      for (Iterator it = mEditors.entrySet().iterator(); it.hasNext();)
      {
         Map.Entry entry = (Map.Entry) it.next();
         // matches() needs the whole name to fit, so the key .*Exception fits java.io.IOException
         // but the bare key IOException does not.
         if (((Pattern) entry.getKey()).matcher(_cls.getName()).matches())
            return (JournalEditor) entry.getValue();
      }
      return null;
   }
}
