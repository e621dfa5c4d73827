package tit.service.scheduler;

/**
 * ScheduleFactory 가 주는 작업 하나. 무엇을 수행할지는 이 라이브러리를 쓰는 쪽이 구현한다.
 */
public interface Schedule
{
}
