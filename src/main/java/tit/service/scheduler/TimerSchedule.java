package tit.service.scheduler;

/**
 * 타이머 스케쥴러가 수행하는 Schedule.
 */
public interface TimerSchedule extends Schedule
{
    /** 이 Schedule 을 수행하는 스케쥴러를 받는다. executeForce 전에 호출된다. */
    public void setScheduler(Scheduler pScheduler);

    /** 호출한 스레드에서 즉시 수행한다. */
    public void executeForce();
}
