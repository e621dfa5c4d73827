package tit.service.publish;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Protocol 관련된 {@linkplain Publisher} 또는 {@linkplain Servant} 
 * 에 'setProtocol()'을 호출하여 메시지 분석에 사용한다.
 */
public interface Protocol 
{
    /**
     * Protocol 에 따라 메시지를 분석한다.
     * 메시지를 가져와서 {@linkplain Publisher}로 전달하고, 예외가 발생하면, 예외를 전달한다.
     *
     * @param key {@linkplain SocketChannel}이 실려 있는 key.
     * @param socketChannel 메시지를 가져올 채널.
     * @param publisher 소켓채널을 통해 들어온 메시지를 처리할 {@linkplain Publisher}.
     * @throws IOException
     * @throws ProtocolMismatchException
     * @throws MessageSendException
     * @throws AnalyzeProcessException
     */
    public void analyze( 
        SelectionKey key, SocketChannel socketChannel, Publisher publisher )
        throws IOException, ProtocolMismatchException, MessageSendException, AnalyzeProcessException;

    /**
     * 메시지를 전송한다.
     *
     * @param socketChannel 메시지를 전송할 채널.
     * @param message 전송할 데이터.
     * @exception MessageSendException 메시지 전송 중 예외.
     */
    public void sendMessage(SocketChannel socketChannel, Object message)
        throws MessageSendException;
}
