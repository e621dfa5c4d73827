/*
 * An ApplicationException subtype with the same code, message and cause constructor.
 */
package tit.base.lang;

public class SystemAppException extends ApplicationException
{
   public SystemAppException(String code, String message, Throwable cause)
   {
      super(code, message, cause);
   }
}
