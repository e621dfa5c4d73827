/*
 * Management interface extending ServiceBaseMBean, with getters and setters for a JDBC driver
 * class name, connect URL, user id and password, plus a setter-only auto-commit flag.
 */
package tit.service.resource.jdbc;

import tit.base.ServiceBaseMBean;

/**
 * JdbcConnectionFactoryDriverServiceMBean
 * 
 * jdbc driver 로 layer 원래의 함수만 제공한다.
 */
public interface JdbcConnectionFactoryDriverServiceMBean extends ServiceBaseMBean {
    void setJdbcDriverName(String pJdbcName);

    String getJdbcDriverName();

    void setJdbcConnectUrl(String pJdbcUrl);

    String getJdbcConnectUrl();

    void setAutoCommit(boolean pAutoCommit);

    void setUserId(String pUserId);

    String getUserId();

    void setUserPassword(String pUserPassword);

    String getUserPassword();
}
