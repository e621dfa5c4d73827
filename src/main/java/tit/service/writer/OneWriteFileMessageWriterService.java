/*
 * Holds the settings a file record writer needs and the state it keeps between writes. The setters
 * only store values. Opening, naming and writing the file are left to a subclass, which reads
 * these fields directly.
 */
package tit.service.writer;

import java.io.FileOutputStream;

import tit.base.ServiceBase;
import tit.base.ServiceName;
import tit.service.core.ctx.Context;

/**
 * The settings and the state shared by the file writers; a subclass opens the file and writes.
 */
public abstract class OneWriteFileMessageWriterService extends ServiceBase
    implements RecordWriter, OneWriteFileMessageWriterServiceMBean {

    protected String file;
    protected String filePrefix;
    protected String filePostfix;
    protected String encoding;
    protected boolean isEveryTimeCloseStream;
    protected boolean isOutputKey;
    protected ServiceName contextServiceName;
    protected Context context;
    /**
     * No method here sets this field; it is left for a subclass.
     */
    protected FileName fileName;
    /**
     * No code here opens or closes this stream; a subclass owns its lifetime.
     */
    protected FileOutputStream fos;

    public void setFile(String aFile) {
        file = aFile;
    }

    public void setFilePrefix(String aPrefix) {
        filePrefix = aPrefix;
    }

    public void setFilePostfix(String aPostfix) {
        filePostfix = aPostfix;
    }

    public void setEncoding(String anEncoding) {
        encoding = anEncoding;
    }

    public void setEveryTimeCloseStream(boolean isClose) {
        isEveryTimeCloseStream = isClose;
    }

    public void setOutputKey(boolean isOutput) {
        isOutputKey = isOutput;
    }

    public void setContextServiceName(ServiceName aName) {
        contextServiceName = aName;
    }
}
