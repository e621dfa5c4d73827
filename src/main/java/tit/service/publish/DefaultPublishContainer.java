package tit.service.publish;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import tit.base.ServiceManagerFactory;

/**
 * 메모리에 {@linkplain Servant}를 ID 별로 담는 컨테이너.
 * {@linkplain DefaultPublishContainerFactoryService}가 만들며, 모든 메소드는 이 컨테이너에 대해
 * 동기화되어 메시지 전송, 연결 확인(KEEP), 등록과 제거가 차례로 처리된다.
 */
public class DefaultPublishContainer implements PublishContainer
{
    private final Map mServants = new LinkedHashMap();
    private final int mMaxServantNum;
    private long mPublishCount = 0;

    public DefaultPublishContainer( int maxServantNum )
    {
        mMaxServantNum = maxServantNum;
    }

    public int getMaxServantNum()
    {
        return mMaxServantNum;
    }

    public synchronized int getServantNum()
    {
        return mServants.size();
    }

    public synchronized int getVacantServantNum()
    {
        return mMaxServantNum - mServants.size();
    }

    /**
     * 메시지를 모든 {@linkplain Servant}에 건넨다. 받을지는 각 Servant 가 주석(그룹, 토픽, 사용자)으로 정한다.
     */
    public synchronized void handleMessage( Object message )
    {
        mPublishCount++;
        for( Iterator it = mServants.values().iterator(); it.hasNext(); )
        {
            Servant servant = (Servant)it.next();
            try
            {
                servant.sendMessage( message );
            }
            catch( MessageSendException e )
            {
                ServiceManagerFactory.getLogger().write( DefaultServantServiceBean.MSG_ID_00002, servant.getID(), e );
            }
        }
    }

    public synchronized boolean entryServant( Servant twitter )
    {
        if( mServants.size() >= mMaxServantNum || mServants.containsKey( twitter.getID() ) ) return false;
        twitter.setContainer( this );
        mServants.put( twitter.getID(), twitter );
        return true;
    }

    public boolean ejectServant( Servant twitter )
    {
        return ejectServant( twitter, false );
    }

    public synchronized boolean ejectServant( Servant twitter, boolean isForce )
    {
        if( mServants.get( twitter.getID() ) != twitter || ( !isForce && twitter.isAlive() ) ) return false;
        mServants.remove( twitter.getID() );
        twitter.close( true );
        return true;
    }

    /**
     * 살아 있지 않은 {@linkplain Servant}를 닫고 제거한다. isAlive() 가 마지막 전송 뒤 일정 시간이 지난
     * Servant 에 KEEP 을 보내 연결을 확인한다.
     */
    public synchronized Set garbage()
    {
        Set ids = new HashSet();
        for( Iterator it = new ArrayList( mServants.values() ).iterator(); it.hasNext(); )
        {
            Servant servant = (Servant)it.next();
            if( ejectServant( servant, false ) ) ids.add( servant.getID() );
        }
        return ids;
    }

    /**
     * 모든 {@linkplain Servant}를 닫고 제거한다.
     */
    public synchronized void stop()
    {
        for( Iterator it = new ArrayList( mServants.values() ).iterator(); it.hasNext(); )
        {
            ejectServant( (Servant)it.next(), true );
        }
    }

    public void destroy()
    {
        stop();
    }

    public synchronized long getPublishCount()
    {
        return mPublishCount;
    }
}
