/*
 * Checked exception that DefaultProtocolService.analyze declares; each of its four constructors
 * passes the message and cause straight to Exception.
 */
package tit.service.publish;

public class AnalyzeProcessException extends Exception
{
    public AnalyzeProcessException (){

    }

    public AnalyzeProcessException (String message){
        super (message);
    }

    public AnalyzeProcessException (String message, Throwable cause){
        super (message, cause);
    }

    public AnalyzeProcessException (Throwable cause){
        super (cause);
    }
}
