/*
 * A checked exception that offers the four standard Exception constructors and carries no extra
 * state.
 */
package tit.base;

public class TitSystemException extends Exception
{
   public TitSystemException()
   {
   }

   public TitSystemException(String message)
   {
      super(message);
   }

   public TitSystemException(Throwable cause)
   {
      super(cause);
   }

   public TitSystemException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
