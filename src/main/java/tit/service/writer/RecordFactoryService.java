package tit.service.writer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import tit.base.ServiceBase;
import tit.base.lang.TitClassLoader;

/**
 * Builds records from a format such as "%DATE% [%CODE%] %MESSAGE%": the text between a pair of
 * '%' names an element, filled from the message Map by that key (an empty name, "%%", is a
 * literal '%'), and the text outside is written as it is. An element is a SimpleElement unless a
 * class is set for its key (ImplementClasses, key=class name).
 */
public class RecordFactoryService extends ServiceBase implements RecordFactory {

    private String mFormat;
    private String[] mParts;
    private final Map mImplementClasses = new HashMap();

    public void setFormat(String aFormatStr) {
        mFormat = aFormatStr;
    }

    public void setImplementClasses(Properties aClasses) {
        mImplementClasses.putAll(aClasses);
    }

    public Object getImplementClass(String aKey) {
        return mImplementClasses.get(aKey);
    }

    public void setImplementClass(String aKey, String aClassName) {
        mImplementClasses.put(aKey, aClassName);
    }

    public void startService() throws Exception {
        String[] parts = mFormat == null ? new String[0] : mFormat.split("%", -1);
        // An odd number of parts means every '%' has its pair.
        if (parts.length % 2 == 0)
            throw new IllegalArgumentException("Illegal format : " + mFormat);
        mParts = parts;
    }

    /**
     * A message that is not a Map gives a record whose elements are all empty.
     */
    public Record createRecord(Object aMessage) {
        Map values = aMessage instanceof Map ? (Map) aMessage : new HashMap();
        Record record = new Record();
        for (int ii = 0; ii < mParts.length; ii++) {
            if (ii % 2 == 0) {
                if (mParts[ii].length() != 0)
                    record.addElement(new SimpleElement(mParts[ii]));
            } else if (mParts[ii].length() == 0) {
                record.addElement(new SimpleElement("%"));
            } else {
                RecordElement elem = createElement(mParts[ii]);
                elem.setKey(mParts[ii]);
                elem.setValue(values.get(mParts[ii]));
                postCreateElement(elem);
                record.addElement(elem);
            }
        }
        return record;
    }

    private RecordElement createElement(String aKey) {
        String className = (String) mImplementClasses.get(aKey);
        if (className == null)
            return new SimpleElement();
        try {
            return (RecordElement) Class.forName(className, true, TitClassLoader.getInstance())
                .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Illegal element class : " + className, e);
        }
    }

    /**
     * Called with each element made for a key, after its key and value are set.
     */
    protected void postCreateElement(RecordElement aRecordElement) {
    }
}
