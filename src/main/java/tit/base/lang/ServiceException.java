/*
 * An ApplicationException subtype that adds nothing to its code, message and cause.
 */
package tit.base.lang;

public class ServiceException extends ApplicationException
{
   public ServiceException(String code, String message, Throwable cause)
   {
      super(code, message, cause);
   }
}
