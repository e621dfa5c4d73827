/*
 * Management attributes of the session service: login-exempt action names, the session attribute
 * name, and the idle limit in minutes.
 */
package tit.biz.session;

import tit.base.ServiceBaseMBean;

public interface HttpSessionManagerServiceMBean extends ServiceBaseMBean {

    void setNotLogginActionName(String[] newNames);

    String[] getNotLogginActionName();

    void setUserInfoKeyName(String newName);

    String getUserInfoKeyName();

    void setMaxInactiveInterval(int minutes);

    int getMaxInactiveInterval();
}
