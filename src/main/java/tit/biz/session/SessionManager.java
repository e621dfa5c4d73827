package tit.biz.session;

import com.tobesoft.platform.data.Dataset;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 세션관리를 위한 기본인터페이스
 */
public interface SessionManager {

    /**
     * 세션에 exist되어 있는 사용자 정보를 얻어 온다.
     *
     * @param request
     * @return 세션이 존재하지 않을 경우 null
     */
    Object findUserInfo(HttpServletRequest request);

    /**
     * 세션에 exist되어 있는 사용자 정보를 얻어 온다.
     *
     * @param request
     * @param sessionId 세션에 사용자 정보가 없을 경우 동시사용자 목록에서 제거할 키
     * @return 세션이 존재하지 않을 경우 null
     */
    Object findUserInfo(HttpServletRequest request, String sessionId);

    /**
     * 새로운 세션을위한 사용자 정보 설정한다.
     *
     * @param request
     * @param oUserInfo 세션에 바로 올라가게될 오브젝트 주로 {@link UserInfo}를 사용한다.
     */
    void makeNewUserInfo(HttpServletRequest request, Object oUserInfo);

    /**
     * 새로운 세션을위한 사용자 정보 설정한다.
     *
     * @param request
     * @param oUserInfo 세션에 바로 올라가게될 오브젝트 주로 {@link UserInfo}를 사용한다.
     * @param key       사용자별 키 여기서는 로그인ID
     */
    void makeNewUserInfo(HttpServletRequest request, Object oUserInfo, Object key);

    /**
     * 기본적으로 로그인 되었는지 아닌지 확인한다.
     *
     * @param request
     * @return
     */
    boolean isLoggedOn(HttpServletRequest request);

    /**
     * 로그인 체크가 필요한 액션인지 아닌지 체크
     * @param actionName
     * @return
     */
    public boolean isNeedLoggin(String actionName);

    /**
     * 사용자 정보를 삭제한다.
     *
     * @param request
     */
    void removeUserInfo(HttpServletRequest request);

    /**
     * 주어진 사용자 키로 동시사용 정보를 해지한다.
     *
     * @param sessionId
     */
    void removeUserInfo(String sessionId);

    /**
     * 주어진 세션으로 세션을 해지한다.
     *
     * @param sess
     */
    void removeUserInfo(HttpSession sess);

    /**
     * 새로운 사용자가 값이 이미 접속 중인지 여부
     *
     * @param newUser
     * @return
     */
    boolean isUsing(String newUser);

    /**
     * In HttpSessionManagerService this is the live table of session id to user key. Changes to it
     * take effect directly.
     */
    Map getSessionMap();

    /**
     * Rows of SESSION_ID and USER_ID. The DB implementation builds rows with its list sqlmap
     * instead, and returns null if that query fails.
     */
    Dataset getSessionDatasetList();
}
