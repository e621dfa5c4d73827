/*
 * Declares conversions of a tagged source value into JCo and DS forms.
 */
package tit.service.sapjco3;

public interface ValueHelper
{
    public Object getJCoValue(String pTag, Object pSource, int pQualifier);
    public Object getDSValue(String pTag, Object pSource, int pQualifier);
}//end of interface
