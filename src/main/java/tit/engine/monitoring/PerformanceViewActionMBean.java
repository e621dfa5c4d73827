/*
 * Management interface exposing the performance service name that PerformanceViewAction resolves
 * at startup.
 */
package tit.engine.monitoring;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

public interface PerformanceViewActionMBean extends ServiceBaseMBean {
	public ServiceName getPerformanceServiceName();

	public void setPerformanceServiceName(ServiceName performanceServiceName);
}
