package tit.biz.domain;

/**
 * 모든 도메인 객체는 해당 인터페이스를 구현해야한다.
 */
public interface DomainObject {

    /**
     * 사용자로 부터 넘어온 데이터를 해당 클래스의 변수로 loading 한다.
     *
     * @param obj
     */
    void loadData(Object obj)
            throws DomainObjectLoadException;
}
