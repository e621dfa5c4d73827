/*
 * Maps schedule factories to date keys and returns the schedules of every key that matches a given
 * date. startService first resolves an optional DateEvaluator by service name and then runs the
 * parent start. createKey turns String keys into DateKeys and gives the evaluator to DateKeys that
 * lack one. getSchedules gathers the schedules of all matching factories and falls back to the
 * default factory only when no key matched.
 */
package tit.service.scheduler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;

/**
 * DateKey 에 매핑 시키는 ScheduleFactory 이다. 
 * Key로 String 이 들어왔을시 DateKey 로 변환해준다.
 */
public class DateMappingScheduleFactoryService
extends KeyMappingScheduleFactoryService
implements DateMappingScheduleFactoryServiceMBean, ScheduleFactory
{
    protected ServiceName dateEvaluatorServiceName;
    protected DateEvaluator dateEvaluator;
    
    public void setDateEvaluatorServiceName(ServiceName pServiceName)
    {this.dateEvaluatorServiceName = pServiceName;}
    
    public ServiceName getDateEvaluatorServiceName()
    {return this.dateEvaluatorServiceName;}
    
    public void startService() throws Exception
    {
        // Without a service name, the evaluator stays whatever setDateEvaluator set, which may be
        // null.
        if (this.dateEvaluatorServiceName != null)
            this.dateEvaluator = (DateEvaluator)ServiceManagerFactory.getServiceObject(this.dateEvaluatorServiceName);
        super.startService();
    }
    
    public void setDateEvaluator(DateEvaluator pDateEvaluator)
    {this.dateEvaluator = pDateEvaluator;}
    
    protected Object createKey(Object pKey) throws Exception
    {
        // A String key becomes a DateKey bound to the current evaluator, and a DateKey keeps its
        // own evaluator if it already has one.
        if (pKey instanceof String)return new DateKey((String)pKey, this.dateEvaluator);
        else if (pKey instanceof DateKey)
        {
            DateKey key = (DateKey)pKey;
            if (key.getDateEvaluator() == null) key.setDateEvaluator(this.dateEvaluator);
            return key;
        }
        throw new IllegalArgumentException("Key should be an instance of String or DateKey." + pKey.getClass());
    }

    /**
     * 입력파라메터는 Java Date 객체를 전달하여야 한다.
     */
    public Schedule[] getSchedules(Object pDate)
    {
        ScheduleFactory schedule_factory = null;
        List schedule_list = new ArrayList();
        // A non-Date argument skips key matching, so only the default factory can supply schedules
        // for it.
        if (pDate instanceof Date)
        {
            Date dt = (Date)pDate;
            Iterator keys = this.keyAndScheduleFactory.keySet().iterator();
            while (keys.hasNext())
            {
                // The cast relies on every map key being a DateKey, which createKey guarantees.
                DateKey key = (DateKey)keys.next();
                if (key.equalsDate(dt) == true)
                {
                    schedule_factory = (ScheduleFactory)this.keyAndScheduleFactory.get(key);
                    Schedule[] arr_schedule = schedule_factory.getSchedules(pDate);
                    for (int i = 0; i < arr_schedule.length; i++)schedule_list.add(arr_schedule[i]);
                }
            }
        }

        // schedule_factory is still null only when no key matched. For example, if keys A and B
        // match, A's and B's schedules are returned in map order and the default is ignored. If
        // none match, the default's schedules are returned, or an empty array when there is no
        // default.
        if (schedule_factory == null && this.defaultScheduleFactory != null)
        {
            schedule_factory = this.defaultScheduleFactory;
            Schedule[] arr_schedule = schedule_factory.getSchedules(pDate);
            for (int i = 0; i < arr_schedule.length; i++)schedule_list.add(arr_schedule[i]);
        }
        if (schedule_factory == null) return new Schedule[0];

        return (Schedule[])schedule_list.toArray(new Schedule[schedule_list.size()]);
    }
}
