/*
 * Base for editor finders that look up a JournalEditor by a value's class in their own table and,
 * on a miss, ask an optional parent finder. startService resolves the parent once, so the parent
 * service must already be running. findEditor(Object) reduces to the class lookup. Subclasses fill
 * the table with createEditor.
 */
package tit.service.journal.finder;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.base.lang.TitClassLoader;
import tit.service.journal.editor.JournalEditor;

/**
 * <pre>
 * 클래스에 대응하는 JournalEditor 를 자신의 대응표에서 찾고, 없으면 부모 finder
 * (ParentEditorfinderServiceName, 먼저 시작되어 있어야 한다) 에서 찾는다.
 * </pre>
 */
public abstract class MappedEditorFinderService extends ServiceBase implements EditorFinder
{
   private ServiceName mParentEditorfinderServiceName;

   /**
    * Null when no parent name is set, and then lookups end at this finder's own table.
    */
   private EditorFinder mParent;

   public void setParentEditorfinderServiceName(ServiceName servicename)
   {
      mParentEditorfinderServiceName = servicename;
   }

   public ServiceName getParentEditorfinderServiceName()
   {
      return mParentEditorfinderServiceName;
   }

   public void startService() throws Exception
   {
      if (mParentEditorfinderServiceName != null)
         mParent = (EditorFinder) ServiceManagerFactory.getService(mParentEditorfinderServiceName.toString());
   }

   public JournalEditor findEditor(Class _cls)
   {
      JournalEditor editor = findMappedEditor(_cls);
      // The own table wins, and the parent is asked only on a miss.
      return editor != null || mParent == null ? editor : mParent.findEditor(_cls);
   }

   public JournalEditor findEditor(Object obj)
   {
      return obj == null ? null : findEditor(obj.getClass());
   }

   protected abstract JournalEditor findMappedEditor(Class _cls);

   protected static JournalEditor createEditor(String className) throws Exception
   {
      return (JournalEditor) Class.forName(className.trim(), true, TitClassLoader.getInstance()).getDeclaredConstructor().newInstance();
   }
}
