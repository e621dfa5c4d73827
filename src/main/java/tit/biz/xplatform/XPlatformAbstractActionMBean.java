/*
 * Management view of an XPlatform action: last run time, execution, error and success counts with
 * a reset, plus the charset, business name and default output type settings.
 */
package tit.biz.xplatform;

import java.util.Date;

import tit.biz.AbstractBusinessServiceMBean;

/**
 * XPlatformAbstractAction Class의 Management Interface
 * 
 */
public interface XPlatformAbstractActionMBean extends AbstractBusinessServiceMBean {
    
    Date getLastExecuteTime();
    long getExecuteCount();
    long getErrorCount();
    long getSuccessCount();
    void clearCount();
    
    String getCharset();
    void setCharset(String charset);

    void setBizName(String bizName);
    String getBizName();

    void setOutputType(String outputType);
    String getOutputType();
}
