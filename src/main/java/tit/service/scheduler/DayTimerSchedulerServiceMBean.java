/*
 * Exposes the last execution day and the daily HHMM start time.
 */
package tit.service.scheduler;

public interface DayTimerSchedulerServiceMBean extends TimerSchedulerServiceMBean
{
	public void setLastExecuteDay(String pName);
	public String getLastExecuteDay();

	public void setStartHHMM(String pName);
	public String getStartHHMM();
}
