package tit.service.scheduler;

import tit.base.ServiceBase;
import tit.base.lang.TitClassLoader;

/**
 * 정의에 클래스명으로 지정한 Schedule 들을 주는 ScheduleFactory.
 * 각 클래스는 인자 없는 생성자를 가져야 하며, 시작할 때 한 번 만들어 key 와 상관없이 준다.
 */
public class ClassScheduleFactoryService extends ServiceBase implements ScheduleFactory
{
    protected String[] mScheduleClassNames = new String[0];
    protected Schedule[] mSchedules = new Schedule[0];

    public void setScheduleClassNames(String[] pNames)
    {this.mScheduleClassNames = pNames;}

    public void startService() throws Exception
    {
        Schedule[] arr_schedule = new Schedule[this.mScheduleClassNames.length];
        for (int i = 0; i < arr_schedule.length; i++)
            arr_schedule[i] = (Schedule)Class.forName(this.mScheduleClassNames[i].trim(), true, TitClassLoader.getInstance()).getDeclaredConstructor().newInstance();
        this.mSchedules = arr_schedule;
    }

    public Schedule[] getSchedules(Object pKey)
    {
        return this.mSchedules;
    }
}
