/*
 * Management interface that declares five int constants numbered 0 to 4 and operations to clear
 * the records, list them as objects or strings by an int sort key and order flag, and get or set
 * the record class name.
 */
package tit.service.performance;

import java.util.ArrayList;

import tit.base.ServiceBaseMBean;

public interface MemoryPerformanceManagerServiceMBean extends ServiceBaseMBean
{
    public static final int C_NAME=0;
    public static final int C_BEST=1;
    public static final int C_WORST=2;
    public static final int C_AVERAGE=3;
    public static final int C_COUNT=4;

    public void clear();
    public String[] toStringArray(int sort, boolean order);
    public ArrayList toArray(int sort, boolean order);
    public void setRecordClassName(String name);
    public String getRecordClassName();
}
