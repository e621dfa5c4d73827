/*
 * A checked exception carrying a message code, which LogService.write uses as the code it logs
 * under.
 */
package tit.base.lang;

/**
 * 메시지 코드를 갖는 업무 예외.
 */
public class ApplicationException extends Exception
{
   private final String mCode;

   public ApplicationException(String code, String message, Throwable cause)
   {
      super(message, cause);
      mCode = code;
   }

   public String getCode()
   {
      return mCode;
   }
}
