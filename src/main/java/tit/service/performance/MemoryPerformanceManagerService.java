/*
 * Collects per-resource timing statistics in memory, creating one record of the configured class
 * the first time a resource name is entered. startService loads that class and checks that it
 * implements both record interfaces, so it must run before entry. The name-to-record map is
 * guarded by its own monitor, while each record updates itself. toArray and toStringArray sort a
 * snapshot by the chosen statistic.
 */
package tit.service.performance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import tit.base.ServiceBase;
import tit.base.lang.TitClassLoader;

/**
 * <pre>
 * 자원 이름별 수행 시간을 메모리에 모으는 PerformanceManager.
 * 자원마다 RecordClassName 의 객체 (PerformanceRecord 이자 PerformanceRecordWorker) 를 하나 만든다.
 * toArray 는 C_NAME, C_BEST, C_WORST, C_AVERAGE, C_COUNT 순으로 (reverse 면 역순으로) 정렬하며,
 * 같은 값은 이름 순이다.
 * </pre>
 */
public class MemoryPerformanceManagerService extends ServiceBase
    implements PerformanceManager, MemoryPerformanceManagerServiceMBean
{
    /**
     * Resource name -> record; every access locks this map.
     */
    private final Map mRecords = new HashMap();
    private String mRecordClassName = SimplePerformanceRecord.class.getName();
    private Class mRecordClass;

    public void startService() throws Exception
    {
        // The name is trimmed and loaded through TitClassLoader. A class lacking either interface
        // fails the start, and mRecordClass is not replaced.
        Class recordClass = Class.forName(mRecordClassName.trim(), true, TitClassLoader.getInstance());
        if (!PerformanceRecord.class.isAssignableFrom(recordClass) || !PerformanceRecordWorker.class.isAssignableFrom(recordClass))
        {
            throw new IllegalArgumentException(mRecordClassName + " is not a PerformanceRecord and PerformanceRecordWorker.");
        }
        mRecordClass = recordClass;
    }

    public void entry(String target_name, long time)
    {
        PerformanceRecordWorker record;
        synchronized (mRecords)
        {
            record = (PerformanceRecordWorker) mRecords.get(target_name);
            if (record == null)
            {
                try
                {
                    // Needs a no-arg constructor; a reflection failure reaches the caller of entry
                    // as IllegalStateException.
                    record = (PerformanceRecordWorker) mRecordClass.getDeclaredConstructor().newInstance();
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e.toString(), e);
                }
                record.setResourceId(target_name);
                mRecords.put(target_name, record);
            }
        }
        // Runs outside the map lock, so calls for one name can reach the record concurrently and
        // the record class must cope with that.
        record.entry(time);
    }

    public ArrayList toArray(final int sort, boolean reverse)
    {
        if (sort < C_NAME || sort > C_COUNT)
        {
            throw new IllegalArgumentException("sort key " + sort);
        }
        ArrayList list;
        synchronized (mRecords)
        {
            // Copy under the lock, then sort without holding it.
            list = new ArrayList(mRecords.values());
        }
        Comparator order = new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                PerformanceRecord r1 = (PerformanceRecord) o1;
                PerformanceRecord r2 = (PerformanceRecord) o2;
                int c = Long.compare(key(r1), key(r2));
                // Ties on the key fall back to resource id. For example, sorting by C_BEST with
                // a=5, b=5, c=3 gives c, a, b.
                return c != 0 ? c : r1.getResourceId().compareTo(r2.getResourceId());
            }

            private long key(PerformanceRecord r)
            {
                switch (sort)
                {
                case C_BEST:
                    return r.getBestPerformance();
                case C_WORST:
                    return r.getWorstPerformance();
                case C_AVERAGE:
                    return r.getAveragePerformance();
                case C_COUNT:
                    return r.getCallTime();
                default:
                    // C_NAME lands here, so every key ties and ordering is by name alone.
                    return 0;
                }
            }
        };
        // reverseOrder inverts the whole comparison, name tie-break included: the example above
        // reversed gives b, a, c.
        Collections.sort(list, reverse ? Collections.reverseOrder(order) : order);
        return list;
    }

    public String[] toStringArray(int sort, boolean order)
    {
        // The second argument is passed through as reverse.
        ArrayList list = toArray(sort, order);
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = list.get(i).toString();
        }
        return result;
    }

    public void clear()
    {
        synchronized (mRecords)
        {
            mRecords.clear();
        }
    }

    public PerformanceRecord getPerformanceRecord(String target_name)
    {
        synchronized (mRecords)
        {
            return (PerformanceRecord) mRecords.get(target_name);
        }
    }

    public void setRecordClassName(String name)
    {
        mRecordClassName = name;
    }

    public String getRecordClassName()
    {
        return mRecordClassName;
    }
}
