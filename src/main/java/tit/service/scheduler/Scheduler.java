package tit.service.scheduler;

/**
 * Schedule 들을 수행하는 스케쥴러. TimerSchedule 은 수행 전에 자신의 스케쥴러를 받는다.
 */
public interface Scheduler
{
}
