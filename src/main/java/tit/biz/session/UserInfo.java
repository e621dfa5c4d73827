package tit.biz.session;

import java.util.Map;

/**
 * 사용자 정보를 위한 표준 정보<br>
 * 각 단말에 따라 사용자 인증 모듈이 틀릴 경우 넘어오는 정보가 틀릴 수 있다.<br>
 * 그래서 단말에서 넘어오는 정보를 standard화 하기 위한 표준 object
 */
public interface UserInfo {

    /**
     * 사용자 계정을 반환한다.
     *
     * @return 사용자 계정
     */
    public String getUserId();

    /**
     * 사용자 한글명을 반환한다.
     *
     * @return 사용자 한글명
     */
    public String getUserName();

    /**
     * 사용자 영문명을 반환한다.
     *
     * @return 사용자 영문명
     */
    public String getEngUserName();

    /**
     * 부서코드를 반환한다.
     *
     * @return 부서코드
     */
    public String getDeptCode();

    /**
     * 부서명을 반환한다.
     *
     * @return 부서명
     */
    public String getDeptName();

    /**
     * 임의의 사용자 정보를 가져온다.
     *
     * @param key
     * @return
     */
    public String get(String key);

    /**
     * 사용자정보 전체 Map을 반환한다.
     *
     * @return
     */
    public Map getAllInfo();
}
