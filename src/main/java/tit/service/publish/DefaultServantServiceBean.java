package tit.service.publish;

import java.io.IOException;
import java.nio.channels.SocketChannel;

import tit.base.ServiceBase;

/**
 * <table style="width:80%">
 *  <tr>
 *      <td style="width:20%">클래스명</td>
 *      <td>기본 구독자 서비스</td>
 *  </tr>
 *  <tr>
 *      <td>설명</td>
 *      <td>
 *      <li>이 클래스는 구독자에 대한 기본 서비스를 구현한다.</li> 
 *      <li>서비스 프레임웍의 {@linkplain ServiceBase}로 부터 상속을 받고 있기 때문에 
 *      서비스 프레임웍이 제공하는 주요 메소드(startService(), stopService())를 사용할 수 있으며
 *      로거 서비스를 사용할 수 있다.</li></td>
 *  </tr>
 *  <tr>
 *      <td>주의할 점</td>
 *      <td>없음</td>
 *  </tr>
 *  <tr>
 *      <td>클래스 구성</td>
 *      <td>{@linkplain Servant} 인터페이스로 부터 상속을 받고 있으며, 
 *      reactor 디자인 패턴에서 구독자에 해당된다.<br/>
 *      {@linkplain Servant} 인터페이스가 제공하는 메소드는 실제 구독자가 구현해야 하는 스펙을 제공하며, 
 *      {@link #DefaultServantServiceBean()} 클래스는 이 스펙을 구현하고 있다.  
 *      </td>
 *  </tr>
 *  <tr>
 *      <td>이 클래스의 주요 기능</td>
 *      <td>
 *      <li>입력받은 {@linkplain SocketChannel}으로 {@linkplain Publisher}에서 전달받은
 *      메시지만을 전송하고, {@linkplain SocketChannel}의 close()를 제어한다. 
 *      이 클래스 인스턴스는 실제 메시지를 전송하는 기능만 가지고 있다.</li>
 *      <li>입력받은 {@linkplain SocketChannel}에 대해 소켓 연결상태를 유지한다.</li>
 *      <li>메시지에 포함된 구독 정보를 분석하여 이 구독자에 대해 수신 대상인지 확인한다.</li>
 *      </td>
 *  </tr>
 *  <tr>
 *  </tr>
 * </table>
 */
public class DefaultServantServiceBean extends ServiceBase implements DefaultServantServiceMBean, Servant
{
    // 서비스 로그 키.
    protected static final String MSG_ID_00001 = "DPS__00001";
    protected static final String MSG_ID_00002 = "DPS__00002";

    // 서비스 기본 정보.
    private String              ID                = null;
    private PublishContainer    containerService  = null;

    // 구독자 정보
    private Protocol            protocolService   = null;
    private long                publishCount      = 0;
    private SocketChannel       socketChannel     = null;
    private String              topics            = null;
    private String              groups            = null;
    private String              userId            = null;
	private boolean isAlive;
	private long mLastSendTime = 0L;
	private int mCheckInterval = 6000; // KEEP 메시지 전송 간격(ms).

	/**
	 * 기본 구독자 서비스 인스턴스 생성자.
	 * 인스턴스를 생성한다.
	 */
   public DefaultServantServiceBean() {}

	/**
	 * 서비스 고유 ID 를 반환한다.
	 */
	public String getID() 
	{
		return ID;
	}
    
	/**
	 * 서비스 사용가능여부를 반환한다. 
	 * 서비스 사용가능여부는 isAlive 의 상태와 연결상태를 참조한다.
	 * @return 사용가능여부.
	 */
    public boolean isAlive() 
    {
    	return isAlive && isConnect() ;
    }

    /**
     * 연결여부를 확인한다.
     * 마지막 전송 후 일정 간격이 지나면 응용 KEEP 메시지를 전송하여 연결을 확인한다.
     */
    public boolean isConnect() 
    {
        if( this.socketChannel == null ) return false;

        try 
        {
        	String message = "^KEEP";
        	
        	if( mLastSendTime + mCheckInterval < System.currentTimeMillis() )
        	{
            	this.protocolService.sendMessage( this.socketChannel, message ) ;
            	
            	mLastSendTime = System.currentTimeMillis();
        	}
		} 
        catch( MessageSendException e ) 
        {
			e.printStackTrace();
			isAlive = false;
			return false;
		}
		
        return this.socketChannel.isConnected();
    }

    /**
     * {@linkplain SocketChannel}을 close 한다. 
     * 연결되었던 {@linkplain SocketChannel}이 블럭모드인것이 확인되면, 
     * close()를 수행하지 않는다.
     */
	public boolean close() 
	{
		return this.close( false );
	}

    /**
     * 연결상태를 체크하여 {@linkplain SocketChannel}을 close() 한다. 
     * finishConnect() 호출 후, close()한다.
     * @param isBlocking  true면 블럭모드인 경우에도 close()를 수행한다.
     */
	public boolean close( boolean isBlocking ) 
    {
        if( this.socketChannel == null ) return true;

        // 1. 블록모드 확인
        if( this.socketChannel.isBlocking() && !isBlocking ) 
        {
        	return false;
        }
        try {
            // 2. 디스커넥팅 수행.
            if( this.socketChannel.isConnected() ) 
            {
                this.socketChannel.finishConnect();
                this.socketChannel.close();;
            }
        } 
        catch( IOException e ) 
        {
            e.printStackTrace();
        }
        this.socketChannel = null;
        this.isAlive = false;
        
        // 3. 종료 로그 기록.
        getLogger().write( MSG_ID_00002, ID );
        
        return true;
    }
    
    /**
     * 전송한 메시지 개수를 반환한다.
     */
    public long getPublishCount() 
    {
        return this.publishCount;
    }
    
    // ABSTRACT

    /**
     * 서비스 유니크 ID를 설정한다. 
     * 설정하지 않을 경우, 판별이 불가능하다.
     * @param id
     */
    public void setID( String id ) 
    {
        this.ID = id;
    }

    /**
     * 구독자를 관리하는 ServantContainor를 설정한다.
     * @param containerService
     */
    public void setContainer( PublishContainer containerService ) 
    {
        this.containerService = containerService;
    }
    
    /**
     * 설정된 ServantContainor 서비스를 반환한다.
     * @return ServantContainor 서비스.
     */
    public PublishContainer getContainer() 
    {
        return this.containerService;
    }

    /**
     * 소스부로 부터 들어온 메시지에 대해서는 기 규약된 통신 프로토콜에 따라 처리한다.
     * 요청부의 메시지를 분석하기 위한 Protocol 서비스를 설정한다.
     * @param protocolService
     */
    public void setProtocol( Protocol protocolService )
    {
        this.protocolService = protocolService;
    }

    /**
     * 메시지 분석을 수행하는 Protocol 서비스를 반환한다.
     * @return 
     */
    public Protocol getProtocol() 
    {
        return this.protocolService;
    }

    /**
     * 클라이언트 통신에 사용할 SocketChannel을 설정한다.
     * @param socketChannel
     */
    public void setPublishSocketChannel( SocketChannel socketChannel ) 
    {
        this.socketChannel = socketChannel;
        if( this.socketChannel != null )
        {
    		isAlive = true;
        }
    }
    
	private void checkKeepAlive()
    {
        if(this.socketChannel == null ) 
        {
    		isAlive = false;
        	return;
        }
    } 
 
	/**
	 * 메시지 전송.
	 */
    public void sendMessage( Object message ) throws MessageSendException 
    {
        if( this.socketChannel == null ) 
        {
        	isAlive = false;
            throw new MessageSendException( "Sockect is not connected" );
        }
        
        // 1. 메시지 컨텍스트 체크 ==> PublishObject 조건 확인.
        if( this.canPublish( message ) ) 
        {
            this.publishCount++;
            try 
            {
                // 2. 응용 프로토콜에 따라 메시지 전송.
                getProtocol().sendMessage( this.socketChannel, message );
                
                // 3. 마지막 전송 시각 기록.
                mLastSendTime = System.currentTimeMillis();
            } 
            catch( MessageSendException e ) 
            {
                getLogger().write( MSG_ID_00002, ID, e );
                
                try 
                {
                    this.socketChannel.finishConnect();
                    this.socketChannel.close();;
                    this.socketChannel = null;
                }
                catch( IOException ioe ) {}
                isAlive = false;
            }
        }
        else 
        {
        	// 전송 대상이 아닌 경우 로그만 남긴다.
            getLogger().write( MSG_ID_00001, ID );
        }
    }
    
    /**
     * 전송객체면 주석을 확인하고, 전송객채가 아니면 전송을 허락한다.
     */
    public boolean canPublish( Object message ) 
    {
        // 메시지가 주석 클래스가 아니면, 기본적으로 true리턴.
        if( message == null ) return true;

        boolean ret = true;
        if( message instanceof PublishObject ) 
        {
            PublishObject obj = (PublishObject)message;
            
            // 1. 주석 정보가 없는 경우, Publish 허락.
            if( (obj.getGroups() == null || obj.getGroups().equals("") ) &&
                (obj.getTopics() == null || obj.getTopics().equals("") ) &&
                (obj.getUsers() == null || obj.getUsers().equals("") ) ) 
            {
                ret = true;
            }
            // 2. 주석정보가 있는 경우, 주석 정보 확인.
            else 
            {
                ret = 
                    isSameCode( this.getGroups(), obj.getGroups() ) ||
                    isSameCode( this.getTopics(), obj.getTopics() ) ||
                    isSameCode( this.getUserId(), obj.getUsers() );
            }
        }
        return ret;
    }
    
    /**
     * 코드 비교. 
     * 쉼표로 구분된 두 코드 목록에 공통 코드가 있으면 true를 반환한다.
     */
    private static boolean isSameCode( String codes1, String codes2 )
    {
        if( codes1 == null ) codes1= "";
        if( codes2 == null ) codes2= "";
        if( codes1.equals("") || codes2.equals("") ) return false;
        String[] sCodes1 = codes1.split(",");
        String[] sCodes2 = codes2.split(",");
        for( int idx = 0; idx < sCodes1.length; idx++ ) 
        {
            for( int jdx = 0; jdx < sCodes2.length; jdx++) 
            {
                if( sCodes1[idx].equals(sCodes2[jdx]) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    // 클라이언트 접속 정보
    // ABSTRACT CONTROL.
	public SocketChannel getSocketChannel() 
	{
		return socketChannel;
	}

	public void setSocketChannel( SocketChannel socketChannel )
	{
		this.socketChannel = socketChannel;
	}

	public String getTopics()
	{
		return topics;
	}

	public void setTopics( String topics )
	{
		this.topics = topics;
	}

	public String getGroups() 
	{
		return groups;
	}

	public void setGroups( String groups ) 
	{
		this.groups = groups;
	}

	public String getUserId() 
	{
		return userId;
	}

	public void setUserId( String userId ) 
	{
		this.userId = userId;
	}

	public void setCheckInterval(int checkInterval) {
		this.mCheckInterval = checkInterval;
	}

	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}
}
