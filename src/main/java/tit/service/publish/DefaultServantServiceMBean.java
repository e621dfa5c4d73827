package tit.service.publish;

import tit.base.ServiceBaseMBean;

/**
 * 기본 구독자 서비스 MBean 인터페이스.
 */
public interface DefaultServantServiceMBean extends ServiceBaseMBean 
{
	/**
	 * 서비스 고유 ID 를 반환한다.
	 */
	public String getID();

    /**
     * 서비스 사용가능여부를 반환한다.
     * @return 사용가능여부.
     */
    public boolean isAlive();

    /**
     * 연결여부를 확인한다.
     * 응용 KEEP 메시지를 이용하여 연결여부를 체크한다.
     */
    public boolean isConnect();
    
    /**
     * {@linkplain SocketChannel}을 close 한다.
     * 연결되었던 {@linkplain SocketChannel}이 블럭모드인것이 확인되면,
     * close()를 수행하지 않는다.
     */
    public boolean close();
    
    /**
     * 연결상태를 체크하여 {@linkplain SocketChannel}을 close() 한다.
     * finishConnect() 호출 후, close()한다.
     * @param isBlocking  true면 블럭모드인 경우에도 close()를 수행한다.
     */
    public boolean close( boolean isBlocking );
	
    /**
     * 메시지 전송 개수를 반환한다.
     */
    public long getPublishCount();

}
