/*
 * Accepts directory entries whose names end with a configured extension, comparing upper-cased
 * names unless case sensitivity is turned on. setExtention adds a missing leading dot and caches
 * the upper-case pattern that accept compares against; a null or empty pattern makes accept pass
 * every name.
 */
package tit.io;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;

/**
 * 디렉토리 내용을 조사해서 확장자가 같은 것만 반환.
 */
public class ExtentionFileFilter implements FilenameFilter, Serializable {
    // 확장자 패턴.
    protected String extention;

    // 대소문자 구별여부 
    protected boolean isIgnoreCase = true;

    /**
     * Upper-case copy read by accept only while extention is non-null, so clearing the pattern
     * leaves it untouched.
     */
    private String upperExtention;

    /**
     * 대소문자 무시하도록 생성한다.
     */
    public ExtentionFileFilter() {
        this(null, true);
    }

    public ExtentionFileFilter(String extention) {
        this(extention, true);
    }

    public ExtentionFileFilter(String extention, boolean isIgnoreCase) {
        setExtention(extention);
        setIgnoreCase(isIgnoreCase);
    }

    public void setExtention(String pattern) {
        if (pattern == null || pattern.length() == 0) {
            this.extention = null;
        } else if(pattern.charAt(0) == '.') {
            this.extention = pattern;
            upperExtention = this.extention.toUpperCase();
        } else {
            // A pattern of "txt" becomes ".txt", so "A.TXT" matches in ignore-case mode but "atxt"
            // never does.
            this.extention = '.' + pattern;
            upperExtention = this.extention.toUpperCase();
        }
    }

    public String getExtention() {
        return extention;
    }

    public void setIgnoreCase(boolean isIgnoreCase) {
        this.isIgnoreCase = isIgnoreCase;
    }

    public boolean isIgnoreCase() {
        return this.isIgnoreCase;
    }

    /**
     * 확장자가 같은 것만 반환한다. isIgnoreCase이면 대소문자를 무시한다.
     */
    public boolean accept(File dir, String fileName) {
        if (extention == null)
            return true;
        else if (isIgnoreCase)
            return fileName.toUpperCase().endsWith(upperExtention);
        else
            return fileName.endsWith(extention);
    }
}
