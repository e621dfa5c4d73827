package tit.service.publish;

import tit.base.ServiceBase;

/**
 * 부를 때마다 새 {@linkplain DefaultPublishContainer}를 만드는 팩토리 서비스.
 * 만든 컨테이너는 부른 쪽({@linkplain DefaultPublisherService})이 관리한다.
 */
public class DefaultPublishContainerFactoryService extends ServiceBase implements PublishContainerFactory
{
    // 컨테이너 하나에 담을 수 있는 최대 Servant 수.
    private int mMaxServantNum = 100;

    public void setMaxServantNum( int maxServantNum )
    {
        mMaxServantNum = maxServantNum;
    }

    public PublishContainer createContainer() throws Exception
    {
        return new DefaultPublishContainer( mMaxServantNum );
    }
}
