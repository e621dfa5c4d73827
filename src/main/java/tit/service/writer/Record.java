/*
 * An ordered set of elements that renders as the concatenation of their texts in insertion order.
 */
package tit.service.writer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Record  {

    private Map mElements;

    public Record() {
        mElements = new LinkedHashMap();
    }

    /**
     * Elements are keyed by their key, or by themselves when the key is null; adding an element
     * with an existing key replaces the old one but keeps its position.
     */
    public void addElement(RecordElement aRcordElement) {
        mElements.put(aRcordElement.getKey() == null ? 
                      aRcordElement : aRcordElement.getKey(), 
                      aRcordElement);
    }

    /**
     * Returns a copy, so changing the list leaves the record unchanged.
     */
    public List getElements() {
        return new ArrayList(mElements.values());
    }

    /**
     * Returns the live map; FileName removes elements from it while resolving names.
     */
    public Map getElementMap() {
        return mElements;
    }

    public String toString() {
        final StringBuffer mBuffer = new StringBuffer();
        final Iterator ite = mElements.values().iterator();
        while (ite.hasNext()) {
            Object elem = ite.next();
            mBuffer.append(elem.toString());
        }
        return mBuffer.toString();
    }
}
