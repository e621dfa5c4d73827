package tit.biz.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every field in one map under the key constants below. The getters cast to String, so a
 * non-String value put into the map fails with a ClassCastException on read. A missing key reads
 * as null.
 */
public class DefaultUserInfo
        implements UserInfo, Serializable {
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_ENG_NAME = "USER_ENG_NAME";
    public static final String USER_ID = "USER_ID";
    public static final String DEPT_CODE = "DEPT_CODE";
    public static final String DEPT_NAME = "DEPT_NAME";
    /**
     * A raw HashMap, so null keys and null values are accepted. DBSessionManagerService sends
     * every entry as an insert parameter.
     */
    private Map mData = new HashMap();

    public String get(String key) {
        return (String) mData.get(key);
    }

    /**
     * 부서코드를 반환한다.
     *
     * @return 부서코드
     */
    public String getDeptCode() {
        return (String) mData.get(DEPT_CODE);
    }

    /**
     * 부서명을 반환한다.
     *
     * @return 부서명
     */
    public String getDeptName() {
        return (String) mData.get(DEPT_NAME);
    }

    /**
     * 사용자 영문명을 반환한다.
     *
     * @return 사용자 영문명
     */
    public String getEngUserName() {
        return (String) mData.get(USER_ENG_NAME);
    }

    /**
     * 사용자 계정을 반환한다.
     *
     * @return 사용자 계정
     */
    public String getUserId() {
        return (String) mData.get(USER_ID);
    }

    /**
     * 사용자 한글명을 반환한다.
     *
     * @return 사용자 한글명
     */
    public String getUserName() {
        return (String) mData.get(USER_NAME);
    }

    /**
     * 부서코드를 설정한다.
     *
     * @param deptCode 부서코드
     */
    public void setDeptCode(String deptCode) {
        mData.put(DEPT_CODE, deptCode);
    }

    /**
     * 부서명을 설정한다.
     *
     * @param deptName 부서명
     */
    public void setDeptName(String deptName) {
        mData.put(DEPT_NAME, deptName);
    }

    /**
     * 사용자 영문명을 설정한다.
     *
     * @param engUserName 사용자 영문명
     */
    public void setEngUserName(String engUserName) {
        mData.put(USER_ENG_NAME, engUserName);
    }

    /**
     * 사용자 계정을 설정한다.
     *
     * @param userId 사용자 계정
     */
    public void setUserId(String userId) {
        mData.put(USER_ID, userId);
    }

    /**
     * 사용자 한글명을 설정한다.
     *
     * @param userName 사용자 한글명
     */
    public void setUserName(String userName) {
        mData.put(USER_NAME, userName);
    }

    /**
     * 임의의 사용자 정보를 셋팅한다.
     *
     * @param key   설정할 키
     * @param value 설정할 값
     */
    public void set(String key, String value) {
        mData.put(key, value);
    }

    /**
     * 사용자정보 전체 Map을 반환한다.
     *
     * @return
     */
    public Map getAllInfo() {
        // Returns the live map, not a copy. Changes made through it go straight into this user's
        // info.
        return mData;
    }
}
