package tit.service.scheduler;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * Schedule 을 주는 ScheduleFactory 서비스명과, 시작할 때 바로 수행할지 여부.
 */
public interface TimerSchedulerServiceMBean extends ServiceBaseMBean
{
    public void setScheduleFactoryServiceName(ServiceName pName);
    public ServiceName getScheduleFactoryServiceName();

    public void setScheduleOnStart(boolean pFlag);
    public boolean isScheduleOnStart();
}
