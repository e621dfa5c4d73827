/*
 * Management interface exposing the login-free action names, the session attribute key name and
 * the idle limit in minutes for HttpSessionManagerService.
 */
package tit.biz.session2;

import tit.base.ServiceBaseMBean;

public interface HttpSessionManagerServiceMBean extends ServiceBaseMBean {

    void setNotLogginActionName(String[] notLogginActionName);

    String[] getNotLogginActionName();

    void setUserInfoKeyName(String sessionKeyName);

    String getUserInfoKeyName();

    void setMaxInactiveInterval(int maxInactiveInterval);

    int getMaxInactiveInterval();

}
