package tit.service.business;

/**
 * 이름으로 지정한 서비스를 생성하는 인터페이스.
 */
public interface ServiceFactory  {
	/**
	 * 새로운 서비스를 생성한다.
	 * 
	 * @param serviceName 생성하고자 하는 서비스 이름
	 * @return 생성된 서비스 객체
	 * @throws Exception 서비스를 생성하다 문제가 있는 경우,
	 *     생성자나 초기화 작업에서 발생하는 Exception.
	 */
	public Object createService(String serviceName) throws Exception;
	
	/**
	 * 이 서비스 팩토리에서 해당 서비스를 생성할 수 있는지 확인.
	 * 
	 * @param serviceName 서비스 이름
	 * @return 서비스 가능 여부. 생성가능한 서비스이면 <code>true</code>, 그렇지 않으면
	 *          <code>false</code>
	 */
	public boolean containsService(String serviceName);
}
