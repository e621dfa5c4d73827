/*
 * Pairs a key string with a DateEvaluator that decides whether the key matches a given date.
 */
package tit.service.scheduler;

import java.util.Calendar;
import java.util.Date;

/**
 * DateEvaluator 로 날짜와 맞춰 보는 key.
 */
public class DateKey
{
    protected String mKey;
    protected DateEvaluator mDateEvaluator;

    public DateKey(String pKey, DateEvaluator pDateEvaluator)
    {
        this.mKey = pKey;
        this.mDateEvaluator = pDateEvaluator;
    }

    public DateEvaluator getDateEvaluator()
    {return this.mDateEvaluator;}

    public void setDateEvaluator(DateEvaluator pDateEvaluator)
    {this.mDateEvaluator = pDateEvaluator;}

    public boolean equalsDate(Date pDate)
    {
        // Calendar.getInstance uses the default time zone and locale, so the match depends on
        // them.
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        return this.mDateEvaluator.equalsDate(this.mKey, cal);
    }
}
