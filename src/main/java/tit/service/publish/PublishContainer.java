package tit.service.publish;

import java.util.Set;

/**
 * {@linkplain Servant}를 저장하고 관리하는 컨테이너 인터페이스.
 */
public interface PublishContainer 
{
    /**
     * ServantContainer의 최대 {@linkplain Servant} 저장 개수.
     * ServantContainer가 저장할 수 있는 최대 {@linkplain Servant} 개수.
     * @return 최대 {@linkplain Servant} 저장 개수.
     */
    public int getMaxServantNum();

    /**
     * 현재 {@linkplain Servant} 저장 개수.
     * @return 현재 {@linkplain Servant} 저장 개수.
     */
    // Number Of Current Twitters
    public int getServantNum();

    /**
     * 현재 저장할 수 있는 {@linkplain Servant} 개수.
     * @return 현재 저장할 수 있는 {@linkplain Servant} 개수.
     */
    // Number Of Available Twitters.
    public int getVacantServantNum();

    /**
     * 비지니스 로직을 수행하기 위한 메시지 핸들러.
     * 저장된 {@linkplain Servant}에 의해 동시적으로 발생하는
     * 메시지를 순차적으로 처리해야 한다.
     * @param message 저장된 {@linkplain Servant}에 전달할 메시지.
     */
    public void handleMessage( Object message );

    /**
     * 새로운 {@linkplain Servant}를 저장한다.
     * @param twitter 저장할 {@linkplain Servant}.
     * @return TURE : 저장 성공 / FALSE : 저장 실패
     */
    public boolean entryServant( Servant twitter );

    /**
     * ServantContainer에 저장된 {@linkplain Servant}를 제거한다.
     * 현재 {@linkplain Servant}가 {@linkplain Servant#isAlive()} TRUE인 경우, 제거되지 않는다.
     * @param twitter 제거할 대상.
     * @return TURE : 제거 성공 / FALSE : 제거 실패
     */
    public boolean ejectServant( Servant twitter ); 
    
    /**
     * ServantContainer에 저장된 {@linkplain Servant}를 제거한다.
     * @param twitter 제거할 대상.
     * @param isForce 강제 제거 여부.
     * @return TURE : 제거 성공 / FALSE : 제거 실패
     */
    public boolean ejectServant( Servant twitter, boolean isForce ); 

    /**
     * ServantContainer에 대한 garbage collection을 처리한다.
     * 현재 모든 {@linkplain Servant}의 연결이 끊겨 있음을 확인하고, 모든 {@linkplain Servant}를 제거한다.
     * 현재 {@linkplain Servant#isAlive()}가 TRUE인 경우, 제거되지 않는다.
     * @return 정상 처리된(제거된) {@linkplain Servant}의 ID 컬렉션을 리턴한다.
     */
    public Set garbage();

    /**
     * 이 서비스를 정지한다.
     * ServantContainer 서비스가 종료될 경우, 관리하고 있는 모든 {@linkplain Servant}를 제거한다.
     * 모든 {@linkplain Servant#isAlive()} 가 TRUE인지 확인하여 FALSE인 경우, 제거한다.
     */
    public void stop();

    /**
     * 이 서비스를 제거할 때 호출하여
     * 모든 {@linkplain Servant} 에 대한 clear를 수행한다.
     * 모든 {@linkplain Servant#isAlive()} 가 TRUE인지 확인하여 FALSE인 경우, 제거한다.
     */
    public void destroy();

    /**
     * 총 송신 메시지 개수를 반환한다.
     * @return 현재 ServantContainer가 송신한 총 메시지 개수.
     */
    public long getPublishCount();


}
