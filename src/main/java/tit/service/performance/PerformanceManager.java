/*
 * Contract for entering a time value per target name, then fetching one target's record, listing
 * all records sorted, or clearing them.
 */
package tit.service.performance;

import java.util.ArrayList;

public interface PerformanceManager
{
    public void entry(String target_name, long time);
    public ArrayList toArray(int sort, boolean reverse);
    public void clear();
    public PerformanceRecord getPerformanceRecord(String target_name);
}
