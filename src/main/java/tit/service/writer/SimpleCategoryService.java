package tit.service.writer;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;

public class SimpleCategoryService extends ServiceBase
    implements SimpleCategoryServiceMBean {

    private boolean mEnabled = true;
    private ServiceName mRecordFactoryServiceName;
    private String[] mRecordWriterServiceNames = new String[0];
    private RecordFactory mRecordFactory;
    private RecordWriter[] mWriters;

    public void setRecordFactoryServiceName(ServiceName aName) {
        mRecordFactoryServiceName = aName;
    }

    public void setRecordWriterServiceNames(String[] aNames) {
        mRecordWriterServiceNames = aNames;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enable) {
        mEnabled = enable;
    }

    /**
     * The record factory and the writers must be declared (started) before the category.
     */
    public void startService() throws Exception {
        if (mRecordFactoryServiceName == null)
            throw new IllegalArgumentException("RecordFactoryServiceName must be specified.");
        mRecordFactory = (RecordFactory) ServiceManagerFactory.getService(mRecordFactoryServiceName.toString());
        RecordWriter[] writers = new RecordWriter[mRecordWriterServiceNames.length];
        for (int ii = 0; ii < writers.length; ii++)
            writers[ii] = (RecordWriter) ServiceManagerFactory.getService(mRecordWriterServiceNames[ii]);
        mWriters = writers;
    }

    /**
     * Each writer gets a record of its own: a file writer takes the elements it puts in a file
     * name out of the record it writes.
     */
    public void write(Object aMessage) throws RecordWriteException {
        if (!mEnabled)
            return;
        for (int ii = 0; ii < mWriters.length; ii++)
            mWriters[ii].write(mRecordFactory.createRecord(aMessage));
    }
}
