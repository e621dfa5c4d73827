package tit.service.scheduler;

/**
 * key 에 해당하는 Schedule 들을 준다. 없으면 빈 배열을 주며 null 은 주지 않는다.
 */
public interface ScheduleFactory
{
    public Schedule[] getSchedules(Object pKey);
}
