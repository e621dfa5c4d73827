/*
 * Decides whether a string key matches the date in a Calendar.
 */
package tit.service.scheduler;

import java.util.Calendar;

public interface DateEvaluator
{
    public boolean equalsDate(String pKey, Calendar pCalendar) throws IllegalArgumentException;
}
