package tit.service.core.logger;

import tit.service.writer.RecordCategory;

/**
 * 로그 메시지를 기록하는 카테고리. 우선순위가 범위 안에 있는 메시지만 받는다.
 */
public interface LogCategory extends RecordCategory
{
   String getCategoryName();

   boolean isValidPriorityRange(int priority);

   /**
    * 우선순위의 이름(예: ERROR). 지정되지 않은 우선순위는 숫자 그대로.
    */
   String getLabel(int priority);
}
