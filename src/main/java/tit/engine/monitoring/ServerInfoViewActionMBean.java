/*
 * Management interface for reading and setting the ServerInfo service name, beside the
 * ServiceBaseMBean members.
 */
package tit.engine.monitoring;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

public interface ServerInfoViewActionMBean extends ServiceBaseMBean {
	public ServiceName getServerInfoServiceName();

	public void setServerInfoServiceName(ServiceName serverInfoServiceName);
}
