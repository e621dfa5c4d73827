/*
 * Management interface for ThreadManagedLogService: getter and setter pairs for the request-id
 * element key and its fallback value, the date toggle, the date element key and the date pattern.
 */
package tit.service.core.logger;

import tit.base.ServiceBaseMBean;

public abstract interface ThreadManagedLogServiceMBean extends
		LogServiceMBean, ServiceBaseMBean {
	public abstract String getLogRequestKey();

	public abstract void setLogRequestKey(String logRequestKey);

	public abstract String getDefaultLogRequestKey();

	public abstract void setDefaultLogRequestKey(String defaultLogRequestKey);

	public abstract boolean isDatePrint();

	public abstract void setDatePrint(boolean datePrint);

	public abstract String getFileDateKey();

	public abstract void setFileDateKey(String fileDateKey);

	/**
	 * The service builds its formatter from this pattern only when it starts.
	 */
	public abstract String getFileDateFormat();

	public abstract void setFileDateFormat(String fileDateFormat);
}
