package tit.service.remote;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.base.ServiceNotFoundException;
import tit.service.core.queue.Queue;
import tit.util.thread.Daemon;
import tit.util.thread.DaemonControl;
import tit.util.thread.DaemonRunnable;

/**
 * 클라이언트는 소켓호출로 파라미터로 전달되는 값들을 전송하고, 
 * 지정된 서버 호출을 수행한다.
 * 클라이언트 메시지 포맷은 "SERVICE_NAME:MESSAGE" 형태이고, 구분자 ':'을 기준으로
 * SERVICE_NAME은 수행될 서비스를 뜻한다.
 * MESSAGE는 해당 서비스에 넘겨줄 메시지 정보(파라미터)가 된다.
 * MESSAGE는 개발자가 원하는 형태의 포맷으로 정의하여 보내면 된다.(TLV, XML, 구분자 방식 등)
 */
public class SocketServerNotifyService extends ServiceBase 
    implements SocketServerNotifyServiceMBean
{
	/* 기본 서비스 포트 번호.  */
	protected int mPort = 9090;
	
	/* 서버 바인딩 주소. */
	protected String[] mServerBindAddree = null;

	/* 서버 소켓 정보. */ 
	protected ServerSocket mServerSocket = null;

	/* 서비스 명. */
	protected Properties mServiceName = null;

	/* 서비스 큐. */
    protected Queue mQueue = null;
    
    /* 큐 서비스명. */
    protected ServiceName queueServiceName;

    /* 클라이언트 소켓 수신 데몬. */
    protected Daemon socketReader = null;
    
    /* 처리 스레드. */
    protected Daemon clientMsgHandler = null;

    /** 소켓 읽기 타임 아웃. 단위 : ms. */
	protected int mTimeOut = 10000;

	/**
	 * 기본 생성자.
	 */
	public SocketServerNotifyService() {}

	// ABSTRACT
	/**
	 * 서버 포트 번호를 반환한다.
	 */
	public int getPort() 
	{
		return this.mPort;
	}

	/**
	 * 서버 바인딩 주소를 얻는다.
	 */
	public String[] getServerBindAddress() 
	{
		return this.mServerBindAddree;
	}
	
	/**
	 * 서버 포트 번호를 설정한다.
	 */
	public void setPort( int port ) 
	{
		this.mPort = port;
	}

	/**
	 * 서버 바인딩 주소를 설정한다.
	 */
	public void setServerBindAddress( String[] address ) 
	{
		this.mServerBindAddree = address;
	}

	/**
	 * 발생된 소켓 이벤트를 처리한다.
	 */
	public void handleSocket( Socket socket ) throws Exception 
	{
		if( this.mTimeOut >= 0 ) 
		{
			socket.setSoTimeout( this.mTimeOut );
		}

		BufferedReader input = null;
		BufferedWriter output = null;
		String result = null;
		StringBuffer msg = new StringBuffer();

    	try 
    	{
    		input = new BufferedReader( 
    			new InputStreamReader( socket.getInputStream() ) );
    		output = new BufferedWriter( 
    			new OutputStreamWriter( socket.getOutputStream() ) );
    		// 1. 소켓에 기록된 스트림을 한 줄 읽는다.
    		String readStr = input.readLine();
    		msg.append( readStr );
    		String message = msg.toString();
    		
    		// 2. 메시지에서 서비스 명을 추출한다.
    		int idx = message.indexOf(":");
    		if( idx == -1 ) 
    		{
    			throw new Exception("Message is invalid.[Service Name is null.]");
    		}
    		String serviceName = message.substring(0, idx);
    		message = message.substring( idx+1 );

    		// 3. 서비스 명으로 등록된 서비스 명 존재유무를 확인하여
    		// 서비스 가능 여부를 판단한다.
    		Object serviceObj = this.mServiceName.get( serviceName );
    		if( serviceObj == null ) 
    		{
    			throw new Exception( "Service Name["+ serviceName +"] is not found." );
    		}    		
		
    		// 4. 서비스 명에 대한 구현 서비스를 얻는다.
            RemoteService service = null;
            try 
            {
                service = (RemoteService)ServiceManagerFactory.getService( serviceObj.toString());
            } 
            catch( ServiceNotFoundException e ) 
            {
                throw new Exception( "Service ["+ serviceName +"] is invalid." );
            } 
            catch( ClassCastException c ) 
            {
                throw new Exception( "Service : Implement [tit.service.remote.NotifiedService] Interface" );
            }

            // 5. 서비스에 메시지를 전달한다.
            Object obj = service.notified( message );
            
            // 6. 결과 메시지를 클라이언트로 전송한다.
            if( obj != null && obj.toString() != null ) 
            {
                output.write( obj.toString() );
                output.newLine(); 
                // 종료 문자 ETX(0x03)를 전송한다.
                output.write( 3 );
                output.flush();
            }
            
    	} 
    	catch( Exception isex ) 
    	{
    	    isex.printStackTrace();
    	} 
    	finally 
    	{
        	// 7. 결과 메시지 전송 후, 사용된 소켓 자원을 반납한다.
            try 
            { 
            	if( input != null )	input.close(); 
            	if( output != null ) output.close(); 
            } 
            catch( IOException ie) {} 
    	}
	}
	
	/**
	 * 서비스 명을 반환한다.
	 */
	public Properties getNotifiedServiceName() 
	{
		return this.mServiceName;
	}
	public ServiceName getQueueServiceName() 
	{
		return this.queueServiceName;
	}

	/**
	 * 서비스 명을 설정한다.
	 */
	public void setNotifiedServiceName( Properties serviceName ) 
	{
		this.mServiceName = serviceName;
	}
	
	public void setQueueServiceName( ServiceName queueService ) 
	{
		this.queueServiceName = queueService;
	}

	/**
	 * 서비스 시작 메소드.
	 */
	@Override
	public void startService() throws Exception 
	{
		if( this.queueServiceName == null ) 
		{
			throw new IllegalArgumentException( "QueueServiceName must be specified.");
		}

		if( this.mServiceName == null ) 
		{
			throw new IllegalArgumentException( "Service Name must be specified.");
		}
		
		// 1. 서비스 큐를 구성한다.
		try 
		{
			this.mQueue = (Queue)ServiceManagerFactory.getServiceObject( this.queueServiceName );
		} 
		catch( Exception e ) 
		{
			throw e;
		}
		
		// 2. 클라이언트 소켓을 수신하기 위한 서버 소켓 생성.
		this.mServerSocket = new ServerSocket( this.mPort, 50, this.mServerBindAddree == null ? null
				: java.net.InetAddress.getByName( this.mServerBindAddree[0] ) );
		
		// 3. 수신된 클라이언트 메시지를 처리하는 Daemon 구성.
		this.clientMsgHandler = new Daemon( new ClientMessageHandler( this.mQueue ) );
		this.clientMsgHandler.start();
		
		// 4. 소켓 리딩을 수행하는 Daemon 구성.
		this.socketReader = new Daemon( new SocketReader() );
		this.socketReader.start();
	}

	/**
	 * 서비스 종료 메소드.
	 */
	@Override
	public void stopService() throws Exception 
	{
		if( this.socketReader != null ) 
		{
			this.socketReader.stop();
			this.socketReader = null;
		}
		
		if( this.clientMsgHandler != null ) 
		{
			this.clientMsgHandler.stop();
			this.clientMsgHandler = null;
		}
		
		if( this.mServerSocket != null ) 
		{
			this.mServerSocket.close();
			this.mServerSocket = null ;
		}
	}
	
	/**
	 * 타임 아웃 값을 반환한다 (단위 : 초).
	 */
	public int getSocketTimeOut() 
	{
		return this.mTimeOut / 1000;
	}
	
	/**
	 * 타임 아웃 값을 바꾼다 (단위 : 초).
	 */
	public void setSocketTimeOut( int timeOut ) 
	{
		this.mTimeOut = timeOut * 1000;
	}

	/**
	 * {@linkplain ServerSocket}으로 부터 접속된 클라이언트 메시지를 처리할
	 * {@linkplain DaemonRunnable}.
	 */
	protected class ClientMessageHandler implements Serializable, DaemonRunnable 
	{
		protected Queue queue;
		
		public ClientMessageHandler( Queue queue ) 
		{
			this.queue = queue;
		}

		public boolean onStart()
		{
			return true;
		}
		
		public boolean onStop() 
		{
			return true;
		}
		
		public boolean onSuspend() 
		{
			return true;
		}
		
		public boolean onResume()
		{
			return true;
		}

		public Object provide(DaemonControl control) throws Throwable 
		{
			if( this.queue == null ) 
			{
				return null;
			}
			
			return this.queue.get();
		}

		public void consume( Object obj, DaemonControl control) 
		{
			if( obj == null ) return ;
			
			if( obj instanceof Socket ) 
			{
				// 1. 소켓에서 메시지를 구성한후, 해당 서비스를 수행한다.
				try 
				{
					handleSocket( (Socket)obj );
				} 
				catch( Exception e ) 
				{
					// 2. 예외가 발생한 경우.
					e.printStackTrace();
					try 
					{
						Socket clt = (Socket)obj;
						if( clt != null && !clt.isClosed() ) 
						{
							clt.close();
						}
					} 
					catch( IOException ioe )
					{
						ioe.printStackTrace();
					}
				}
			}
		}

		public void garbage() 
		{
			if( this.queue != null ) 
			{
				while( this.queue.size() > 0 ) 
				{
					this.consume( this.queue.get( 0L ), null );
				}
			}
		}
	}

	/**
	 * 소켓을 읽어들이는 {@linkplain DaemonRunnable}.
	 */
	protected class SocketReader implements Serializable, DaemonRunnable 
	{
		public boolean onStart() 
		{
			return true;
		}
		
		public boolean onStop() 
		{
			return true;
		}
		
		public boolean onSuspend() 
		{
			return true;
		}
		
		public boolean onResume()
		{
			return true;
		}
		
		public Object provide(DaemonControl control) throws Throwable 
		{
			Socket clientSocket = null;
			try 
			{
				// 1. 클라이언트 소켓을 수신한다.
				clientSocket = mServerSocket.accept();
			} 
			catch( IOException ioe ) 
			{
				getLogger().debug( "Socket Accept Exception : "+ ioe.getMessage());
			}
			
			return clientSocket;
		}

		public void consume(Object obj, DaemonControl control) throws Throwable 
		{
			if( (Socket) obj == null ) return ;

			// 2. 클라이언트 소켓을 큐에 위임한다.
			mQueue.push( obj );
		}

		public void garbage()
		{
		}
	}
}
