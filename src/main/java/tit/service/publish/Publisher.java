package tit.service.publish;

/**
 * Publisher의 응용체의 기초 인터페이스.
 * 리액터 단위 처리를 위한 일반 기능.
 */
public interface Publisher 
{
  
	/**
	 * 지정된 ID의 {@linkplain Servant} 반환한다.
	 * 서비스 관리용.
	 *
	 * @param id  찾고자하는 {@linkplain Servant}의 ID.
	 * @return 조회된 {@linkplain Servant}. 
	 *         조회되지 않을 경우 NULL.
	 */
	public Servant findServant( String id );
	
	/**
	 * {@linkplain Servant} 를 추가한다.
	 * {@linkplain SelectController}에 등록하고, 소켓에 대한 READ 리스너를 등록한다.
	 *
	 * @param servant  등록하고자하는 {@linkplain Servant} 인스턴스.
	 */
	public boolean entryServant( Servant servant );
	
	/**
	 * 해당 ID의 {@linkplain Servant} 를 제거한다. 
	 * {@linkplain SelectController}에서 제거하고 등록된 이벤트 리스너를 해제한다.
	 * isAlive() 상태가 TRUE 이면 제거하지 않는다.
	 *
	 * @param id  제거할 대상 Servant ID.
	 */
	public boolean ejectServant( String id );
	
	/**
	 * 해당 ID의 {@linkplain Servant} 를 제거한다.
	 * {@link #ejectServant( String, boolean)} 형태로 사용할 경우 isAlive() 상태를 무시하고 옵션에 따라 강제적으로 제거한다.
	 * 이것은 Publisher 에 대한 강제적인 정리 부분에 사용하게 되며, 가급적 isAlive() 상태를 고려하는 형태로 동작시킨다.
	 *
	 * @param id  Servant 의 ID.
	 * @param force  강제 제거 여부.
	 */
	public boolean ejectServant( String id, boolean force );
	
	/**
	 * 받은 총 메시지 개수를 반환한다.
	 * 수신한 모든 메시지 카운트를 반환(data + snapshot 데이터 수신 포함)
	 * @return 받은 총 메시지 개수.
	 */
	public long getReceiveCount(); 

	/**
	 * 송신한 총 메시지 개수를 반환한다.
	 * publisher 가 전송한 모든 메시지 카운트를 반환한다.
	 * @return 송신한 총 메시지 개수.
	 */	
	public long getPublishCount();
}
