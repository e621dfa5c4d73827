/*
 * Management interface that adds the selectExBizName property to the inherited action MBean.
 */
package tit.service.xplatform.base;

import tit.biz.xplatform.XPlatformAbstractActionMBean;

public interface DefaultMiplatformActionMBean extends XPlatformAbstractActionMBean {
	
	public void setSelectExBizName(String selectExBizName);
	/**
	 * @return the selectExBizName
	 */
	public String getSelectExBizName();
	
}
