/*
 * A record element whose text has carriage returns and line feeds removed so it fits on one line,
 * optionally also dropping whitespace that follows a line break.
 */
package tit.service.writer;

public class LineSimpleElement extends SimpleElement {

    private boolean isTrim;
    
    public LineSimpleElement() {
    }

    public LineSimpleElement(Object aValue) {
        super(aValue);
    }

    public LineSimpleElement(Object aKey, Object aValue) {
        super(aKey, aValue);
    }

    public void setTrim(boolean val) {
        isTrim = val;
    }

    public boolean isTrim() {
        return isTrim;
    }

    public String toString() {
        String value = super.toString();
        // Text without CR or LF is returned as inherited, which skips the copy.
        if (value != null && value.length() != 0 && 
            (value.indexOf('\n') != -1 || value.indexOf('\r') != -1)) {
            StringBuffer buf = new StringBuffer();
            boolean isPrevNewLine = false;
            int length = value.length();
            for(int ii = 0; ii < length; ii++) {
                char cc = value.charAt(ii);
                // Line-break characters are never copied. With trim on, whitespace after a break
                // is skipped up to the next other character, so "a\n  b" gives "ab" with trim and
                // "a  b" without.
                if (cc == '\n' || cc == '\r')
                    isPrevNewLine = true;
                else if (isTrim && isPrevNewLine && 
                        Character.isWhitespace(cc))
                    continue;   
                else {
                    buf.append(cc);
                    isPrevNewLine = false;
                }
            }
            value = buf.toString();
        }
        return value;
    }
}
