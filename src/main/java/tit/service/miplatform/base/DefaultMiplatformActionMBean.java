package tit.service.miplatform.base;

import tit.biz.AbstractActionMBean;

public interface DefaultMiplatformActionMBean extends AbstractActionMBean {

    /**
     * @param pSelectExBizName
     *        mSelectExBizName을 설정합니다.
     */
	void setSelectExBizName(String pSelectExBizName);

    /**
     * @return mSelectExBizName을 반환합니다.
     */
	String getSelectExBizName();

}
