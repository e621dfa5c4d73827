package tit.service.publish;

import java.nio.channels.SocketChannel;

/**
 * Servant Container에 저장되어 관리되는 주체의 Interface.
 */
public interface Servant
{
    /**
     * {@linkplain Servant} ID.
     * @param id {@linkplain Servant} ID.
     */
    public void setID( String id );
    
    /**
     * 이 {@linkplain Servant}의 ID.
     * @return 이 {@linkplain Servant}의 ID.
     */
    public String getID();
    
    /**
     * 이 {@linkplain Servant}를 관리하는{@linkplain PublishContainer}
     * @param container {@linkplain PublishContainer} 인스턴스.
     */
    public void setContainer( PublishContainer container );

    /**
     * 이 {@linkplain Servant}를 관리중인{@linkplain PublishContainer}
     * @return {@linkplain PublishContainer} 인스턴스.
     */
    public PublishContainer getContainer();
    
    /**
     * 이 {@linkplain Servant}가 처리하는 {@linkplain SocketChannel}이 사용할 메시지 분석 프로토콜.
     * @param protocol {@linkplain Protocol} 인스턴스.
     */
    public void setProtocol( Protocol protocol );

    /**
     * 이 {@linkplain Servant}가 사용하는 {@linkplain Protocol}을 반환한다.
     * @return {@linkplain Protocol} 인스턴스.
     */
    public Protocol getProtocol();
    
    /**
     * 구독을 요청한 클라이언트와 연결된 SocketChannel.
     * @param socketChannel 클라이언트와 연결된 SocketChannel.
     */
    public void setPublishSocketChannel( SocketChannel socketChannel );

    /**
     * 송신부에서 수신부로 메시지를 송신한다.
     * @param message {@linkplain PublishObject} 또는 송신할 메시지 객체.
     *        수신부로 보낼 수 있는 내용이 되어야 함.
     * @exception MessageSendException 메시지 송신중 실패시 예외발생.
     */
    public void sendMessage( Object message ) throws MessageSendException;
    
    /**
     * {@linkplain SocketChannel}을 통해 메시지 전송이 가능한지 여부.
     * @return TURE : 송신 가능 / FALSE : 송신 불가.
     */
    public boolean isAlive();

    /**
     * {@linkplain SocketChannel}의 네트워크 접속 여부.{@linkplain SocketChannel}의 isConnected()를
     * 호출하여 연결 여부를 확인한다.
     * @return TURE : 접속중 / FALSE : 접속 끊김.
     */
    public boolean isConnect();
    
    /**
     * Servant에 할당된SocketChannel 클로징.
     * @return TURE : 클로징 성공 / FALSE : 클로징 실패.
     */
     public boolean close();

    /**
     * Servant에 할당된 {@linkplain SocketChannel} 클로징.
     * @param isBlocking {@linkplain SocketChannel} 소켓 클로징.
     * @return TURE : 클로징 성공 / FALSE : 클로징 실패.
     */
    public boolean close(boolean isBlocking);
    
    /**
     * 이 {@linkplain Servant}가 송신한 메시지 카운트.
     * @return 이 {@linkplain Servant}가 송신한 메시지 카운트.
     */
    public long getPublishCount();

}
