package tit.service.scheduler;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;

/**
 * ScheduleFactory 서비스가 주는 Schedule 들을 수행하는 스케쥴러의 기반 클래스.
 * 언제 수행할지는 하위 클래스가 정한다.
 */
public abstract class TimerSchedulerService
extends ServiceBase
implements TimerSchedulerServiceMBean, Scheduler
{
    /** Schedule 을 주는 ScheduleFactory 서비스명. 수행할 때마다 찾는다. */
    protected ServiceName scheduleFactoryServiceName;

    /** ScheduleFactory 에 넘길 key. null 이면 수행 시점의 Date 를 넘긴다. */
    protected Object scheduleFactoryKey;

    protected boolean isScheduleOnStart;

    /** 수행 중인 Schedule 들 (Schedule -> Schedule). */
    protected Map schedules = new LinkedHashMap();

    public void setScheduleOnStart(boolean pFlag)
    {this.isScheduleOnStart = pFlag;}

    public boolean isScheduleOnStart()
    {return this.isScheduleOnStart;}

    /**
     * ScheduleFactory 에서 pKey 의 Schedule 들을 받는다. key 가 null 이면 지금의 Date 로 받으므로
     * DateMappingScheduleFactoryService 는 그날의 Schedule 들을 준다.
     */
    protected Map createScheduleMap(Object pKey)
    {
        ScheduleFactory factory = (ScheduleFactory)ServiceManagerFactory.getServiceObject(this.scheduleFactoryServiceName);
        if (factory == null) throw new IllegalStateException("ScheduleFactory is not found : " + this.scheduleFactoryServiceName);
        Schedule[] arr_schedule = factory.getSchedules(pKey == null ? new Date() : pKey);
        Map map = new LinkedHashMap();
        for (int i = 0; i < arr_schedule.length; i++) map.put(arr_schedule[i], arr_schedule[i]);
        return map;
    }

    /**
     * 이전 Schedule 들을 내려놓는다. Schedule 은 startSchedule 안에서 끝까지 수행되므로 목록만 비운다.
     */
    protected void stopSchedule()
    {
        this.schedules.clear();
    }
}
