package tit.service.publish;

/**
 * 메시지 발송 중 발생하는 예외.
 */
public class MessageSendException extends Exception
{

	/**
	 * 서비스로 외부부 메시지를 발송 중 예외가 발생했을 경우, 전달되는 예외.
	 */
	public MessageSendException() {}

    /**
     * 엣지 프러시 서비스에서 메시지 발송 중 예외가 발생했을 경우, 전달되는 예외.
     * @param message 예외 메시지.
     */
    public MessageSendException( String message ) 
    {
        super( message );
    }

    /**
     * 엣지 프러시 서비스에서 메시지 발송 중 예외가 발생했을 경우, 전달되는 예외.  
     * @param message 예외 메시지.
     * @param cause 원인 예외.
     */
    public MessageSendException( String message, Throwable cause ) 
    {
        super( message, cause );
    }
    
    /**
     * 엣지 프러시 서비스에서 메시지 발송 중 예외가 발생했을 경우, 전달되는 예외.  
     * @param cause 원인 예외.
     */
    public MessageSendException( Throwable cause ) 
    {
        super( cause );
    }
}
