package tit.service.writer;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * A writer of records, one line each, to a file. File is the path; FilePrefix and FilePostfix go
 * before and after its base name and may hold %key% parts filled from the record or the
 * context service. EveryTimeCloseStream opens the file per record (needed for such names);
 * OutputKey keeps the elements used in the name in the line too.
 */
public interface OneWriteFileMessageWriterServiceMBean extends ServiceBaseMBean {

    void setFile(String aFile);

    void setFilePrefix(String aPrefix);

    void setFilePostfix(String aPostfix);

    void setEncoding(String anEncoding);

    void setEveryTimeCloseStream(boolean isClose);

    void setOutputKey(boolean isOutput);

    void setContextServiceName(ServiceName aName);
}
