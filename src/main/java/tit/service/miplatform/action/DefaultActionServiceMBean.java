/*
 * Management interface that adds the after-select service name property to the inherited action
 * attributes.
 */
package tit.service.miplatform.action;

import tit.biz.AbstractActionMBean;

public interface DefaultActionServiceMBean extends AbstractActionMBean {

	public void setSelectExBizName(String selectExBizName);

	public String getSelectExBizName();
}
