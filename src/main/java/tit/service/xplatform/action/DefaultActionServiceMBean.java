package tit.service.xplatform.action;

import tit.biz.AbstractActionMBean;

/**
 * The Interface DefaultActionServiceMBean.
 */
public interface DefaultActionServiceMBean extends AbstractActionMBean {
	
	/**
	 * Sets the select ex biz name.
	 *
	 * @param pSelectExBizName the new select ex biz name
	 */
	public void setSelectExBizName(String pSelectExBizName);

	/**
	 * Gets the select ex biz name.
	 *
	 * @return the select ex biz name
	 */
	public String getSelectExBizName();
}
