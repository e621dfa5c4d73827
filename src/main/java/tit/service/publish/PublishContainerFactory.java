package tit.service.publish;

/**
 * {@linkplain PublishContainer}를 생성하는 팩토리 인터페이스.
 */
public interface PublishContainerFactory 
{
    /**
     * {@linkplain PublishContainer} 인스턴스를 새로 생성하여 반환한다.
     * 실제로 필요에 따라서 서비스가 구현될 수 있기 때문에(아주 간단히는 팩토리가 매번 생성할 때마다 새로운 
     * 서비스를 만들 수도 있다.), 팩토리 인스턴스를 관리하는 서비스와 생성되는 인스턴스를 관리하는 서비스를
     * 중복관리하지 않도록 유의해야 한다.
     * @return {@linkplain PublishContainer} 인스턴스를 새로 생성하여 반환한다.
     * @exception Exception 생성할 수 없는 경우 예외를 일으킨다.
     */
    public PublishContainer createContainer() throws Exception;
}
