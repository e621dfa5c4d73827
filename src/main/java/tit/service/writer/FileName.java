/*
 * Builds file names from a path plus prefix and postfix patterns, in which text between a pair of
 * percent signs names a key that is filled in at resolution time. The constructor splits these
 * into an ordered list of fixed and keyed parts: absolute parent directory, prefix parts, bare
 * file name, then postfix parts. toString concatenates the text of each part. A keyed part looks
 * its key up first in the record, then in the context, and otherwise prints the key itself.
 * isStatic is false once any keyed part has been parsed.
 */
package tit.service.writer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tit.service.core.ctx.Context;

public class FileName implements Serializable, FileNameElement {

    private List fileNameElements = new ArrayList();
    private boolean isStatic = true;

    FileName(String aFileName, String aPrefix, String aPostfix) 
        throws IOException {
        File file = new File(aFileName);
        if (file.getParentFile() != null) {
            String dir = file.getParentFile().getAbsolutePath();
            // Adds a trailing slash so the prefix and file name follow the directory; a path that
            // already ends in '/' does not get a second one.
            if(dir.charAt(dir.length() - 1) != '/')
                dir = dir + '/';
            fileNameElements.add(new StaticFileNameElement(dir));
        }
        parse(aPrefix);
        fileNameElements.add(new StaticFileNameElement(file.getName()));
        parse(aPostfix);
    }

    public boolean isStatic() {
        return isStatic;
    }

    /**
     * Scans one pattern character by character. A backslash escapes a following backslash or
     * percent, and a backslash before any other character is dropped. An opening percent ends the
     * pending fixed text, and the matching percent turns the text between them into a keyed part.
     * For example, "log_%ID%_" gives fixed "log_", key "ID", then fixed "_".
     */
    private void parse(String aFormat) {
        if (aFormat == null || aFormat.length() == 0) return;

        boolean isBackslash = false;
        boolean isPercent = false;
        StringBuffer buf = new StringBuffer();

        int length = aFormat.length();
        for(int ii = 0; ii < length; ii++) {
            char cc = aFormat.charAt(ii);
            switch(cc) {
            case '\\':
                if (isBackslash) {
                    buf.append(cc);
                    isBackslash = false;
                    continue;
                } else {
                    isBackslash = true;
                    continue;
                }
            case '%':
                if (isBackslash) {
                    buf.append(cc);
                    isBackslash = false;
                    continue;
                } else {
                    if (isPercent) {
                        fileNameElements.add(
                            new DynamicFileNameElement(buf.toString()));
                        isStatic = false;
                        buf.setLength(0);
                        isPercent = false;
                    } else {
                        if (buf.length() != 0) {
                            fileNameElements.add(
                                new StaticFileNameElement(buf.toString()));
                            buf.setLength(0);
                        }
                        isPercent = true;
                    }
                    continue;
                }
            default :
                buf.append(cc);
                isBackslash = false;
            }
        }
        // An unclosed percent or a trailing lone backslash makes the pattern invalid, which
        // reaches the caller as an IllegalArgumentException.
        if (isPercent || isBackslash)
            throw new IllegalArgumentException("Illegal format : " + aFormat);
        if (buf.length() != 0) {
            fileNameElements.add(new StaticFileNameElement(buf.toString()));
            buf.setLength(0);
        }
    }

    public String toString(Record aReocrd) {
        return toString(aReocrd, false, null);
    }

    /**
     * With a null record, keyed parts fall to the context or to their key text; this is how the
     * writer resolves a name once at start.
     */
    public String toString(Record aReocrd, boolean isOutputkey,Context aContext) {
        StringBuffer buf = new StringBuffer();
        Iterator ite = fileNameElements.iterator();
        while (ite.hasNext()) {
            FileNameElement fileNameElem = (FileNameElement)ite.next();
            buf.append(fileNameElem.toString(aReocrd, isOutputkey, aContext));
        }
        return buf.toString();
    }

    private class DynamicFileNameElement 
        implements FileNameElement, Serializable {
        private String elementKey;

        DynamicFileNameElement(String anElementKey) {
            elementKey = anElementKey;
        }

        public String toString(Record aReocrd) {
            return toString(aReocrd, false, null);
        }
 
        public String toString(Record aReocrd, boolean isOutputkey, 
                               Context aContext) {
            // With isOutputkey false the element is removed from the record's live map, so it is
            // used by the name and not printed with the record; with true it stays in the record.
            if (aReocrd != null) {
                RecordElement elem = null;
                if (isOutputkey)
                    elem = (RecordElement)aReocrd.getElementMap().get(elementKey);
                else
                    elem = (RecordElement)aReocrd.getElementMap().remove(elementKey);
                if (elem != null)
                    return elem.toString();
            }
            // The context is consulted when the record is null or lacks the key.
            if(aContext != null) {
                Object ctxvalue = aContext.get(elementKey);
                if (ctxvalue != null)
                    return ctxvalue.toString();
            }
            // An unresolved key appears literally, so "%ID%" with no value yields "ID" in the
            // name.
            return elementKey;
                
        }
    }

    private class StaticFileNameElement 
        implements FileNameElement, Serializable {
        private String value;

        StaticFileNameElement(String aValue) {
            value = aValue;
        }

        public String toString(Record aReocrd) {
            return value;
        }
 
        public String toString(Record aReocrd, boolean isOutputkey, 
                               Context aContext) {
            return value;
        }
    }
}
