package tit.service.journal.editor;

/**
 * 저널에 더하는 값을 기록할 문자열로 바꾼다.
 */
public interface JournalEditor
{
   String edit(Object value);
}
