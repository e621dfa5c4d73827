package tit.service.scheduler;

import java.util.SortedMap;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * key=ScheduleFactory 서비스명 줄들과, 맞는 key 가 없을 때 쓰는 ScheduleFactory 서비스명.
 */
public interface KeyMappingScheduleFactoryServiceMBean extends ServiceBaseMBean
{
    public void setKeyAndScheduleFactoryServiceNames(SortedMap pNames);
    public SortedMap getKeyAndScheduleFactoryServiceNames();

    public void setDefaultScheduleFactoryServiceName(ServiceName pName);
    public ServiceName getDefaultScheduleFactoryServiceName();
}
