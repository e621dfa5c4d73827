package tit.service.publish;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import tit.base.ServiceManagerFactory;

/**
 * {@linkplain DefaultPublisherService}의 셀렉터 루프.
 * 서버 소켓에 접속한 구독자 채널에 READ 를 등록하고, 읽을 것이 생긴 채널은 {@linkplain Protocol#analyze}에
 * 넘긴다(헤드를 읽어 {@linkplain Servant}를 만들고 Publisher 에 등록한다).
 * select 가 돌아올 때마다(길어도 SELECT_TIMEOUT) Publisher 의 Servant 를 정리하며, 이때 오래 보내지 않은
 * Servant 는 KEEP 을 보낸다. 루프는 데몬이 아닌 스레드에서 돌아 서비스가 멈출 때까지 JVM 을 유지한다.
 */
public class SelectController implements Runnable
{
    private static final long SELECT_TIMEOUT = 200L;

    private final Selector mSelector;
    private final ServerSocketChannel mServer;
    private final Protocol mProtocol;
    private final DefaultPublisherService mPublisher;
    private final Thread mThread = new Thread( this, "SelectController" );
    private volatile boolean mRunning = true;

    public SelectController( InetSocketAddress address, Protocol protocol, DefaultPublisherService publisher ) throws IOException
    {
        mProtocol = protocol;
        mPublisher = publisher;
        mSelector = Selector.open();
        mServer = ServerSocketChannel.open();
        try
        {
            mServer.bind( address );
            mServer.configureBlocking( false );
            mServer.register( mSelector, SelectionKey.OP_ACCEPT );
        }
        catch( IOException e )
        {
            mServer.close();
            mSelector.close();
            throw e;
        }
    }

    public void start()
    {
        mThread.setDaemon( false );
        mThread.start();
    }

    public void run()
    {
        while( mRunning )
        {
            try
            {
                mSelector.select( SELECT_TIMEOUT );
                for( Iterator it = mSelector.selectedKeys().iterator(); it.hasNext(); )
                {
                    SelectionKey key = (SelectionKey)it.next();
                    it.remove();
                    if( key.isValid() && key.isAcceptable() )
                    {
                        SocketChannel channel = mServer.accept();
                        if( channel == null ) continue;
                        channel.configureBlocking( false );
                        channel.register( mSelector, SelectionKey.OP_READ );
                    }
                    else if( key.isValid() && key.isReadable() )
                    {
                        read( key );
                    }
                }
                mPublisher.garbage();
            }
            catch( Exception e )
            {
                if( mRunning ) ServiceManagerFactory.getLogger().debug( e );
            }
        }
    }

    private void read( SelectionKey key ) throws IOException
    {
        SocketChannel channel = (SocketChannel)key.channel();
        try
        {
            mProtocol.analyze( key, channel, mPublisher );
        }
        catch( Exception e )
        {
            ServiceManagerFactory.getLogger().debug( e );
            channel.close();
        }
    }

    /**
     * 루프를 멈추고 서버 소켓과 등록된 모든 채널을 닫는다. 셀렉터를 닫으면 select 중인 루프가 깨어나 끝난다.
     * 루프 스레드를 기다리지 않는다: 서비스 정의를 내리는 동안 루프가 로그를 쓰려고 기다릴 수 있다.
     */
    public void close() throws IOException
    {
        mRunning = false;
        for( Iterator it = mSelector.keys().iterator(); it.hasNext(); )
        {
            ( (SelectionKey)it.next() ).channel().close();
        }
        mSelector.close();
    }
}
