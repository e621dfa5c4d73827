/*
 * Management interface for the log record factory, exposing the pattern applied to DATE elements.
 */
package tit.service.writer;

import tit.base.ServiceBaseMBean;

public interface LogRecordFactoryServiceMBean extends ServiceBaseMBean {

    void setDateFormat(String aDateFormat);

    String getDateFormat();
}
