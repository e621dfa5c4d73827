package tit.service.publish;

/**
 * 접속 프로토콜이 일치하지 않는 경우엔, 
 * 접속을 끊기 위해 이 예외를 리턴한다.
 */
public class ProtocolMismatchException extends Exception
{

    /**
     * 클라이언트 접속을 끊기 위해 이 예외를 리턴한다.
     */
    public ProtocolMismatchException() {}

    /**
     * 클라이언트 접속을 끊기 위해 이 예외를 리턴한다.
     * 
     * @param message 예외메시지.
     */
    public ProtocolMismatchException(String message) 
    {
        super( message );
    }

    /**
     * 클라이언트 접속을 끊기 위해 이 예외를 리턴한다.
     * @param message 예외 메시지.
     * @param cause   원인 예외.
     */
    public ProtocolMismatchException( String message, Throwable cause ) 
    {
        super( message, cause );
    }
    
    /**
     * 클라이언트 접속을 끊기 위해 이 예외를 리턴한다.
     * @param cause   원인 예외.
     */
    public ProtocolMismatchException( Throwable cause ) 
    {
        super( cause );
    }
}
