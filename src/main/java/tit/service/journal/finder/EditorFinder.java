/*
 * Declares lookup of a JournalEditor from either a Class or an object instance.
 */
package tit.service.journal.finder;

import tit.service.journal.editor.JournalEditor;

public interface EditorFinder {
    public JournalEditor findEditor(Class _cls);
    public JournalEditor findEditor(Object obj);
}
