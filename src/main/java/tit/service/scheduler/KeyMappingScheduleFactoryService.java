package tit.service.scheduler;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;

/**
 * key 별로 ScheduleFactory 를 매핑하는 ScheduleFactory 의 기반 클래스.
 * 시작할 때 정의의 각 key 를 createKey 로 바꾸어 그 ScheduleFactory 서비스와 묶는다.
 * key 를 어떻게 맞춰 볼지는 하위 클래스의 getSchedules 가 정한다.
 */
public abstract class KeyMappingScheduleFactoryService
extends ServiceBase
implements KeyMappingScheduleFactoryServiceMBean, ScheduleFactory
{
    protected SortedMap keyAndScheduleFactoryServiceNames;
    protected ServiceName defaultScheduleFactoryServiceName;

    /** createKey 가 만든 key -> ScheduleFactory, 정의의 key 순서. */
    protected Map keyAndScheduleFactory = new LinkedHashMap();
    protected ScheduleFactory defaultScheduleFactory;

    public void setKeyAndScheduleFactoryServiceNames(SortedMap pNames)
    {this.keyAndScheduleFactoryServiceNames = pNames;}

    public SortedMap getKeyAndScheduleFactoryServiceNames()
    {return this.keyAndScheduleFactoryServiceNames;}

    public void setDefaultScheduleFactoryServiceName(ServiceName pName)
    {this.defaultScheduleFactoryServiceName = pName;}

    public ServiceName getDefaultScheduleFactoryServiceName()
    {return this.defaultScheduleFactoryServiceName;}

    /**
     * 이름의 ScheduleFactory 서비스들을 찾는다. 없는 서비스가 있으면 시작하지 못한다.
     */
    public void startService() throws Exception
    {
        Map map = new LinkedHashMap();
        if (this.keyAndScheduleFactoryServiceNames != null)
        {
            Iterator keys = this.keyAndScheduleFactoryServiceNames.keySet().iterator();
            while (keys.hasNext())
            {
                Object key = keys.next();
                String name = (String)this.keyAndScheduleFactoryServiceNames.get(key);
                map.put(this.createKey(key), (ScheduleFactory)ServiceManagerFactory.getService(name));
            }
        }
        this.keyAndScheduleFactory = map;
        if (this.defaultScheduleFactoryServiceName != null)
            this.defaultScheduleFactory = (ScheduleFactory)ServiceManagerFactory.getService(this.defaultScheduleFactoryServiceName.toString());
    }

    /** 정의의 key 를 getSchedules 가 맞춰 볼 key 로 바꾼다. */
    protected abstract Object createKey(Object pKey) throws Exception;
}
