/*
 * Management interface exposing the rotation limits, which the rotating file writer reads on each
 * write, and the append flag, which it reads at start.
 */
package tit.service.writer;

public interface CirculateFileMessageWriterMBean 
    extends OneWriteFileMessageWriterServiceMBean{

    int getMaxFileSize();

    void setMaxFileSize(int size);

    int getMaxFileCount();

    void setMaxFileCount(int count);

    void setAppendMode(boolean isAppend);

    boolean isAppendMode();
}
