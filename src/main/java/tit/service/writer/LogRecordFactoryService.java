/*
 * A record factory that makes sure the DATE key is built as a DateElement, and applies the
 * configured date pattern to that element after it is created.
 */
package tit.service.writer;

public class LogRecordFactoryService extends RecordFactoryService
     implements LogRecordFactoryServiceMBean {

     private String mDateFormat;
     /**
      * Key whose elements receive the DateFormat pattern.
      */
     static final String DATE_KEY = "DATE";

     public void setDateFormat(String aDateFormat) {
	 mDateFormat = aDateFormat;
     }

     public String getDateFormat() {
	 return mDateFormat;
     }

    public void setFormat(String aFormatStr) {
        super.setFormat(aFormatStr);
    }

    public void startService() throws Exception {
        super.startService();
	// A class configured for DATE before start is kept; DateElement becomes the class only when
	// none is set.
	if (getImplementClass(DATE_KEY) == null)
	    setImplementClass(DATE_KEY, DateElement.class.getName());

    }

    /**
     * Sets the pattern only on a DATE element that is a DateElement; a null DateFormat leaves the
     * element's default pattern in place, because setFormat ignores null.
     */
    protected void postCreateElement(RecordElement aRecordElement) {
        if (aRecordElement != null) {
            if (DATE_KEY.equals(aRecordElement.getKey())
                && aRecordElement instanceof DateElement)
                ((DateElement)aRecordElement).setFormat(mDateFormat);
        }
        return;
    }
}
