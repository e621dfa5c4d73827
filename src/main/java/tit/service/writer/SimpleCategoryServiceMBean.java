package tit.service.writer;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * A record category: each message is made into a record by the record factory and written by
 * every writer, in the order named.
 */
public interface SimpleCategoryServiceMBean extends ServiceBaseMBean, RecordCategory {

    void setRecordFactoryServiceName(ServiceName aName);

    void setRecordWriterServiceNames(String[] aNames);
}
