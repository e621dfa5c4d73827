package tit.service.journal;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

public interface SimpleJournalServiceMBean extends ServiceBaseMBean
{
   /**
    * 정보 값을 문자열로 바꿀 editor 를 찾는 EditorFinder 서비스. 먼저 시작되어 있어야 한다.
    */
   void setEditorFinderServiceName(ServiceName name);
}
