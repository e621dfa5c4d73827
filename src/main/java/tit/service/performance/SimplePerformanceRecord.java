/*
 * Holds one resource's call count, running total, best (smallest) and worst (largest) time with
 * when each occurred, and the last call time. Every method touching these counters is synchronized
 * on the record, so entry and the getters see consistent values.
 */
package tit.service.performance;

import java.util.Date;

/**
 * <pre>
 * 자원 하나의 수행 시간 기록: 호출 횟수, 마지막 호출 시각, 최고(최소)/최악(최대) 시간과 그 시각, 평균.
 * MemoryPerformanceManagerService 의 기본 RecordClassName.
 * </pre>
 */
public class SimplePerformanceRecord implements PerformanceRecord, PerformanceRecordWorker
{
    private String mResourceId;
    private long mCount;
    private long mTotal;
    private long mBest;
    private long mWorst;
    private Date mLastCallTime;
    private Date mBestTime;
    private Date mWorstTime;

    public synchronized void entry(long time)
    {
        Date now = new Date();
        // The first entry sets both best and worst. After 30, 10, 50, best is 10 and worst is 50.
        if (mCount == 0 || time < mBest)
        {
            mBest = time;
            mBestTime = now;
        }
        if (mCount == 0 || time > mWorst)
        {
            mWorst = time;
            mWorstTime = now;
        }
        mCount++;
        mTotal += time;
        mLastCallTime = now;
    }

    public void setResourceId(String id)
    {
        mResourceId = id;
    }

    public String getResourceId()
    {
        return mResourceId;
    }

    public synchronized long getCallTime()
    {
        return mCount;
    }

    public synchronized Date getLastCallTime()
    {
        return mLastCallTime;
    }

    public synchronized long getBestPerformance()
    {
        return mBest;
    }

    public synchronized Date getBestPerformanceTime()
    {
        return mBestTime;
    }

    public synchronized long getWorstPerformance()
    {
        return mWorst;
    }

    public synchronized Date getWorstPerformanceTime()
    {
        return mWorstTime;
    }

    public synchronized long getAveragePerformance()
    {
        // Integer division truncates, so a total of 91 over 3 calls gives 30; zero calls gives 0
        // instead of dividing by zero.
        return mCount == 0 ? 0 : mTotal / mCount;
    }

    public synchronized String toString()
    {
        return mResourceId + " count=" + mCount + " best=" + mBest + " worst=" + mWorst + " avg=" + getAveragePerformance();
    }
}
