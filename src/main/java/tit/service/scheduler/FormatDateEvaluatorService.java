package tit.service.scheduler;

import java.util.Calendar;

import tit.base.ServiceBase;
import tit.util.TitUtility;

/**
 * 날짜를 DateFormat (SimpleDateFormat 형식, 기본 yyyyMMdd) 으로 쓴 값이 key 와 같으면 맞는다.
 * 예) DateFormat 이 MMdd 이면 key 0101 은 매년 1월 1일에, dd 이면 01 은 매월 1일에 맞는다.
 */
public class FormatDateEvaluatorService extends ServiceBase implements DateEvaluator
{
    protected String mDateFormat = "yyyyMMdd";

    public void setDateFormat(String pDateFormat)
    {this.mDateFormat = pDateFormat;}

    public boolean equalsDate(String pKey, Calendar pCalendar)
    {
        return TitUtility.getDateTimeString(this.mDateFormat, pCalendar.getTime()).equals(pKey);
    }
}
