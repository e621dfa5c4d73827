/*
 * Read-only view of the figures kept for one resource: call time, last call date, best and worst
 * values with their dates, and average.
 */
package tit.service.performance;

import java.util.Date;

public interface PerformanceRecord
{
    public String toString();

    public String getResourceId();
    public long getCallTime();
    public Date getLastCallTime();
    public long getBestPerformance ();
    public Date getBestPerformanceTime();
    public long getWorstPerformance();
    public Date getWorstPerformanceTime();
    public long getAveragePerformance();
}
