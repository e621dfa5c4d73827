package tit.service.remote;

/**
 * 서버사이드에서 실행될 수 있는 원격 서비스 인터페이스 클래스.
 * 소켓, RMI(:{@linkplain java.rmi.Remote})
 */
public interface RemoteService 
{
    /**
     * 클라이언트의 요청 메시지를 처리한다.
     * @param message 클라이언트 메시지.
     */
    public Object notified( String message ) throws Exception;
}
