package tit.biz.domain;

import tit.base.TitSystemException;

/**
 * 도메인 객체 loading 시 발생되는 exception
 *
 */
public class DomainObjectLoadException
        extends TitSystemException {

    /**
     * 기본 생성자
     */
    public DomainObjectLoadException() {
    }

    /**
     * 기본 생성자
     *
     * @param msg 에러 메시지
     */
    public DomainObjectLoadException(String msg) {
        super(msg);
    }

    /**
     * 기본 생성자
     *
     * @param t Throwable class
     */
    public DomainObjectLoadException(Throwable t) {
        // The message is taken from the cause, so t must not be null. Use the two-argument form to
        // give a separate message.
        this(t.getMessage(), t);
    }

    /**
     * 기본 생성자
     *
     * @param msg 에러 메시지
     * @param t   Throwable class
     */
    public DomainObjectLoadException(String msg, Throwable t) {
        super(msg, t);
    }
}
