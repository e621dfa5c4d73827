package tit.service.remote;

import java.util.Properties;

import tit.base.ServiceBaseMBean;
import tit.base.ServiceName;

/**
 * {@linkplain SocketServerNotifyService} 서비스에 대한 관리자 인터페이스.
 */
public interface SocketServerNotifyServiceMBean extends ServiceBaseMBean 
{
	/**
	 * 서버 바인드 주소를 설정한다.
	 * @param serverBindAddress  서버 바인드 주소 목록. 
	 */
	public void setServerBindAddress( String[] serverBindAddress );
	
	/**
	 * 서버 바인드 주소를 반환한다.
	 * @return 서버 바인드 주소 목록.
	 * @see #setServerBindAddress(String[])
	 */
	public String[] getServerBindAddress();

	/**
	 * 이 서비스에서 서버로 셋팅된 포트 번호를 설정한다.
	 * @param port  서버 포트 번호.
	 */
	public void setPort( int port );
	
	/**
	 * 이 서비스에서 서버로 셋팅된 포트 번호를 반환한다.
	 * @return 서버 포트 번호.
	 * @see #setPort(int)
	 */
	public int getPort();
	
	/**
	 * 큐 서비스명을 설정한다.
	 * {@linkplain SocketServerNotifyService}가 접속된 클라이언트 소켓을 보관할 큐 서비스명이다.
	 * @param queueService  큐 서비스명.
	 */
	public void setQueueServiceName( ServiceName queueService );
	
	/**
	 * 큐 서비스명을 반환한다.
	 * {@linkplain SocketServerNotifyService}가 접속된 클라이언트 소켓을 보관할 큐 서비스명이다.
	 * @return 큐 서비스명.
	 * @see #setQueueServiceName(ServiceName)
	 */
	public ServiceName getQueueServiceName();

	/**
	 * 이 {@linkplain SocketServerNotifyService}에서 실제 Remote 호출을 하는 주체 서비스명을 설정한다.
	 * @param notifiedService  이 서비스에서 실제 Remote 호출을 하는 주체 서비스명.
	 */
	public void setNotifiedServiceName( Properties notifiedService );
	
	/**
	 * 이 {@linkplain SocketServerNotifyService}에서 실제 Remote 호출을 하는 주체 서비스명을 반환한다.
	 * @return 이 서비스에서 실제 Remote 호출을 하는 주체 서비스명.
	 * @see #setNotifiedServiceName(Properties)
	 */
	public Properties getNotifiedServiceName();
	
	/**
	 * 타임아웃 값 설정 (단위 : 초).
	 * @param soTimeOut  타임아웃 값 (단위 : 초).
	 */
	public void setSocketTimeOut( int soTimeOut );
	
	/**
	 * 타임아웃 값 반환 (단위 : 초).
	 * @return 타임아웃 값 (단위 : 초).
	 */
	public int getSocketTimeOut();
	
}
