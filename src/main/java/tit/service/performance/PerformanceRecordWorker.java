/*
 * Write side of a record: it takes time entries and the resource identifier.
 */
package tit.service.performance;

public interface PerformanceRecordWorker
{
    public void entry(long time);
    public void setResourceId(String id);
}
