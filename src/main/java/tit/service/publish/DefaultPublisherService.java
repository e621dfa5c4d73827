package tit.service.publish;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.jms.JMSMessageConsumerFactory;

/**
 * 구독자 소켓을 받는 Publisher 서비스.
 * 시작하면 Port(ServerBindAddress)에 서버 소켓을 열고 {@linkplain SelectController}를 돌린다.
 * 구독자가 보낸 헤드는 ProtocolServiceName 의 {@linkplain Protocol}이 읽어 {@linkplain Servant}로 만들어
 * {@link #entryServant(Servant)}로 등록하고, ContainerFactoryServiceName 의 팩토리가 만든
 * {@linkplain PublishContainer}가 Servant 를 담는다. {@link #handleMessage(Object)}로 받은 메시지는
 * 컨테이너가 주석(그룹, 토픽, 사용자)이 맞는 Servant 에 보낸다.
 * ConsumerFactoryServiceName 을 주면 그 팩토리의 기본 데스티네이션(큐 쓰기 액션의 PUSH_DATA 가 가는 큐)을
 * 구독하여, 받은 ObjectMessage 의 객체를 {@link #handleMessage(Object)}로 넘긴다.
 */
public class DefaultPublisherService extends ServiceBase implements Publisher, MessageListener
{
    private int mPort = 9190;
    private String mServerBindAddress = null;
    private ServiceName mProtocolServiceName = null;
    private ServiceName mContainerFactoryServiceName = null;
    private ServiceName mConsumerFactoryServiceName = null;

    // Servant ID -> Servant. 이 서비스의 잠금으로도 쓴다(ServiceBase 의 start/stop 은 this 를 잠근다).
    private final Map mServants = new HashMap();
    private PublishContainer mContainer = null;
    private SelectController mController = null;
    private MessageConsumer mConsumer = null;
    private long mReceiveCount = 0;

    public void setPort( int port )
    {
        mPort = port;
    }

    /**
     * 서버 소켓을 묶을 주소. 지정하지 않으면 루프백 주소.
     */
    public void setServerBindAddress( String address )
    {
        mServerBindAddress = address;
    }

    public void setProtocolServiceName( ServiceName name )
    {
        mProtocolServiceName = name;
    }

    public void setContainerFactoryServiceName( ServiceName name )
    {
        mContainerFactoryServiceName = name;
    }

    public void setConsumerFactoryServiceName( ServiceName name )
    {
        mConsumerFactoryServiceName = name;
    }

    public void startService() throws Exception
    {
        Protocol protocol = (Protocol)ServiceManagerFactory.getServiceObject( mProtocolServiceName );
        if( protocol == null )
        {
            throw new IllegalArgumentException( getMessageRecordFactory().findEmbedMessage( "COMSVC0001", "ProtocolServiceName" ) );
        }
        PublishContainerFactory factory = (PublishContainerFactory)ServiceManagerFactory.getServiceObject( mContainerFactoryServiceName );
        if( factory == null )
        {
            throw new IllegalArgumentException( getMessageRecordFactory().findEmbedMessage( "COMSVC0001", "ContainerFactoryServiceName" ) );
        }
        mContainer = factory.createContainer();
        mController = new SelectController( new InetSocketAddress( InetAddress.getByName( mServerBindAddress ), mPort ), protocol, this );
        mController.start();
        if( mConsumerFactoryServiceName != null )
        {
            mConsumer = ( (JMSMessageConsumerFactory)ServiceManagerFactory.getServiceObject( mConsumerFactoryServiceName ) ).createConsumer();
            mConsumer.setMessageListener( this );
        }
    }

    public void stopService() throws Exception
    {
        if( mConsumer != null )
        {
            mConsumer.close();
        }
        mController.close();
        synchronized( mServants )
        {
            mContainer.stop();
            mServants.clear();
        }
    }

    /**
     * 발행할 메시지를 받아 컨테이너에 넘긴다.
     * @param message {@linkplain PublishObject} 또는 모든 구독자에게 보낼 메시지.
     */
    public void handleMessage( Object message )
    {
        synchronized( mServants )
        {
            mReceiveCount++;
        }
        mContainer.handleMessage( message );
    }

    /**
     * 큐에서 받은 ObjectMessage 의 객체(PUSH_DATA 의 PublishObjectImpl)를 발행한다.
     */
    public void onMessage( Message message )
    {
        try
        {
            handleMessage( ( (ObjectMessage)message ).getObject() );
        }
        catch( Exception e )
        {
            getLogger().debug( e );
        }
    }

    /**
     * 살아 있지 않은 Servant 를 컨테이너에서 정리한다. {@linkplain SelectController}가 주기적으로 부른다.
     */
    void garbage()
    {
        synchronized( mServants )
        {
            mServants.keySet().removeAll( mContainer.garbage() );
        }
    }

    public Servant findServant( String id )
    {
        synchronized( mServants )
        {
            return (Servant)mServants.get( id );
        }
    }

    public boolean entryServant( Servant servant )
    {
        synchronized( mServants )
        {
            if( !mContainer.entryServant( servant ) ) return false;
            mServants.put( servant.getID(), servant );
            return true;
        }
    }

    public boolean ejectServant( String id )
    {
        return ejectServant( id, false );
    }

    public boolean ejectServant( String id, boolean force )
    {
        synchronized( mServants )
        {
            Servant servant = (Servant)mServants.get( id );
            if( servant == null || !mContainer.ejectServant( servant, force ) ) return false;
            mServants.remove( id );
            return true;
        }
    }

    public long getReceiveCount()
    {
        synchronized( mServants )
        {
            return mReceiveCount;
        }
    }

    public long getPublishCount()
    {
        return mContainer.getPublishCount();
    }
}
