/*
 * Maps exact class or interface names to editors read from EditorProperties, building every editor
 * again on each start. Lookup walks from the value's class up through its superclasses, checking
 * each class name before that class's directly declared interfaces. For class B extends A
 * implements I, the order is B, I, A, A's interfaces, Object. Interfaces inherited by those
 * interfaces are not searched.
 */
package tit.service.journal.finder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import tit.service.journal.editor.JournalEditor;

/**
 * <pre>
 * EditorProperties (클래스명=JournalEditor 클래스명) 로 editor 를 찾는다.
 * 값의 클래스, 그 클래스의 인터페이스, 상위 클래스와 그 인터페이스 ... 순서로 찾는다.
 * </pre>
 */
public class ObjectMappedEditorFinderService extends MappedEditorFinderService implements ObjectMappedEditorFinderServiceMBean
{
   private Properties mEditorProperties = new Properties();

   /** 클래스명 -> JournalEditor */
   private final Map mEditors = new HashMap();

   public void setEditorProperties(Properties _prop)
   {
      mEditorProperties = _prop;
   }

   public void startService() throws Exception
   {
      super.startService();
      // Clearing first keeps editors from an earlier start from outliving a changed property set;
      // one bad editor class name stops the start.
      mEditors.clear();
      for (Iterator it = mEditorProperties.stringPropertyNames().iterator(); it.hasNext();)
      {
         String className = (String) it.next();
         mEditors.put(className, createEditor(mEditorProperties.getProperty(className)));
      }
   }

   protected JournalEditor findMappedEditor(Class _cls)
   {
      for (Class cls = _cls; cls != null; cls = cls.getSuperclass())
      {
         JournalEditor editor = (JournalEditor) mEditors.get(cls.getName());
         Class[] interfaces = cls.getInterfaces();
         for (int i = 0; editor == null && i < interfaces.length; i++)
            editor = (JournalEditor) mEditors.get(interfaces[i].getName());
         if (editor != null)
            return editor;
      }
      return null;
   }
}
