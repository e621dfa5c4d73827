/*
 * A TimerSchedule whose run writes one log entry, SCHD_00001, naming the scheduler that ran it.
 */
package tit.service.scheduler;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceManagerFactory;

/**
 * 수행될 때 로그에 자신을 수행한 스케쥴러의 이름을 남기는 TimerSchedule.
 */
public class LogSchedule implements TimerSchedule
{
    protected Scheduler mScheduler;

    public void setScheduler(Scheduler pScheduler)
    {this.mScheduler = pScheduler;}

    public void executeForce()
    {
        // Needs setScheduler first, with a scheduler that also implements ServiceBaseMBean.
        ServiceManagerFactory.getLogger().write("SCHD_00001", ((ServiceBaseMBean)this.mScheduler).getServiceName());
    }
}
