/*
 * Keeps a logged-in user's object in the HTTP session and records each session id against a user
 * key in a shared table, so callers can find the current user, expire idle logins and see which
 * keys are in use. makeNewUserInfo wraps the user object with an access time and records the
 * session id. findUserInfo unwraps it, applies the idle limit, and drops table entries whose
 * session no longer holds a user. The removeUserInfo overloads clear the session, the table, or
 * both.
 */
package tit.biz.session;

import com.tobesoft.platform.data.Dataset;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import tit.base.ServiceBase;

/**
 * {@link ServiceBase}를 이용하여 기본적인 세션관리 서비스를 구현한다.
 */
public class HttpSessionManagerService extends ServiceBase implements SessionManager, HttpSessionManagerServiceMBean {
    /**
     * Session attribute name used when no name is configured; every read and write of the user
     * object falls back to it.
     */
    private static final String C_DEFAULT_KEY_NAME = "_userinfo";

    protected String mSessionKeyName = null;
    protected String[] mNotLogginActionName = null;
    protected int mMaxInactiveInterval = -1;
    /**
     * Maps each session id to the user key given at login; it is shared by all requests and is
     * scanned by value in isUsing and removeUserInfo(String).
     */
    protected Hashtable mLoginUser = new Hashtable();

    /**
     * Returns the unwrapped user object, or null. When sessionId is given and no user is found, it
     * names the user key whose table entry is dropped; otherwise the entry for this request's own
     * session is dropped.
     */
    public Object findUserInfo(HttpServletRequest request, String sessionId) {
        Object retOb = null;
        // Passing false avoids creating a session just to look up a user.
        HttpSession sess = request.getSession(false);
        if (sess == null) {
            return null;
        }
        Object obj = sess.getAttribute(
                (mSessionKeyName == null) ? C_DEFAULT_KEY_NAME : mSessionKeyName);
        // The idle check runs only when a positive limit is set and the stored object is a wrapper
        // made by makeNewUserInfo.
        if (mMaxInactiveInterval > 0 && obj != null && obj instanceof BindingUserInfo) {
            BindingUserInfo rsuinfo = (BindingUserInfo) obj;
            // The limit is in minutes: with 30, a wrapper last touched more than 1,800,000 ms ago
            // is expired.
            if (rsuinfo.getLastAccessTime() < System.currentTimeMillis() - (1000 * 60 * mMaxInactiveInterval)) {
                // Session timeout.
                try {
                    // Failures of invalidate, such as on a session already invalidated, are
                    // ignored so the lookup still returns null.
                    sess.invalidate();
                } catch (Exception e) {
                }
                obj = null;
            } else {
                rsuinfo.updateLastAccessTime();
                // Stores the refreshed wrapper back under the same attribute name.
                sess.setAttribute(
                        (mSessionKeyName == null) ? C_DEFAULT_KEY_NAME : mSessionKeyName, rsuinfo);
            }
        }
        // An absent or expired user also removes the matching login-table entry, so isUsing stops
        // reporting it.
        if (obj == null) {
            if (sessionId == null) {
                mLoginUser.remove(sess.getId());
            } else {
                removeUserInfo(sessionId);
            }
        } else {
            if (obj instanceof BindingUserInfo) {
                obj = ((BindingUserInfo) obj).getObject();
            }
            retOb = obj;
        }
        return retOb;
    }

    public Object findUserInfo(HttpServletRequest request) {
        return findUserInfo(request, null);
    }

    /**
     * Checks only that the attribute exists; unlike findUserInfo, it applies no idle limit and
     * does not update the access time.
     */
    public boolean isLoggedOn(HttpServletRequest request) {
        //조회
        HttpSession sess = request.getSession(false);
        if (sess == null) {
            return false;
        }
        return sess.getAttribute(
                (mSessionKeyName == null) ? C_DEFAULT_KEY_NAME : mSessionKeyName) != null;
    }

    /*****
     * 로그인 여부를 확인하지 않아도 되는 action인지 확인한다.
     * @param actionName : 확인 할 action의 명
     * @return : 로그인 여부를 확인하지 않아도 되는 action일 경우 false
     * 로그인 여부를 확인해야 하는 action일 경우 true
     * 일치하는 명이 없다면 true
     */

    public boolean isNeedLoggin(String actionName) {
        if (mNotLogginActionName == null || mNotLogginActionName.length <= 0) {
            return true;
        }

        // Matching is exact and case-sensitive against each configured name.
        for (int i = 0; i < mNotLogginActionName.length; i++) {
            if (mNotLogginActionName[i].equals(actionName)) {
                return false;
            }
        }
        return true;
    }

    public void makeNewUserInfo(HttpServletRequest request, Object oUserInfo) {
        // The object must implement UserInfo because of this cast. The three-argument form is
        // reached through dynamic dispatch, so a subclass override of it also applies here.
        makeNewUserInfo(request, oUserInfo, ((UserInfo) oUserInfo).getUserId());
    }

    public void makeNewUserInfo(HttpServletRequest request, Object oUserInfo, Object key) {
        // Creates the session if it is absent, so login works on a first request.
        HttpSession sess = request.getSession(true);
        // A null key falls back to the user id, so by default the table value is the login id.
        mLoginUser.put(sess.getId(), (key == null) ? ((UserInfo) oUserInfo).getUserId() : key);
        BindingUserInfo rsuinfo = new BindingUserInfo(oUserInfo);
        sess.setAttribute((mSessionKeyName == null) ? C_DEFAULT_KEY_NAME : mSessionKeyName, rsuinfo);
    }

    public void removeUserInfo(HttpServletRequest request) {
        removeUserInfo(request.getSession(false));
    }

    /**
     * 세션의 사용자 정보와 동시사용자 목록의 항목을 삭제하고 세션을 해지한다.
     *
     * @param session
     */
    public void removeUserInfo(HttpSession session) {
        if (session == null) {
            return;
        }
        // Clears the attribute before invalidating, so later lookups find no user even if
        // invalidate fails.
        session.setAttribute((mSessionKeyName == null) ? C_DEFAULT_KEY_NAME : mSessionKeyName, null);
        mLoginUser.remove(session.getId());
        try {
            // Sets this marker just before invalidating; exceptions from either call are
            // swallowed.
            session.setAttribute("__fsp", "y");
            session.invalidate();
        } catch (Exception e) {
        }
    }

    public String[] getNotLogginActionName() {
        return mNotLogginActionName;
    }

    public String getUserInfoKeyName() {
        return mSessionKeyName;
    }

    public void setNotLogginActionName(String[] notLogginActionName) {
        mNotLogginActionName = notLogginActionName;
    }

    public void setUserInfoKeyName(String userInfoKeyName) {
        mSessionKeyName = userInfoKeyName;
    }

    /**
     * Removes only the first table entry whose value equals the given user key; other sessions
     * with the same key stay.
     */
    public void removeUserInfo(String sessionId) {
        //세션ID로 호출하는게 아니고, 사용자ID로 동시사용을 삭제할때 호출한다.
        String sessKey = "";
        Enumeration e = mLoginUser.keys();
        while (e.hasMoreElements()) {
            sessKey = (String) e.nextElement();
            String sessValue = (String) mLoginUser.get(sessKey);
            if (sessionId.equals(sessValue)) {
                mLoginUser.remove(sessKey);
                break;
            }
        }
    }

    /**
     * True if any session was recorded with this user key; for example, a table holding S1=user01
     * gives true for user01.
     */
    public boolean isUsing(String sessionId) {
        String sessKey = "";
        boolean result = false;

        Enumeration e = mLoginUser.keys();
        while (e.hasMoreElements()) {
            sessKey = (String) e.nextElement();
            if (sessionId.equals(mLoginUser.get(sessKey))) {
                result = true;
                break;
            }
        }
        return result;
    }

    public int getMaxInactiveInterval() {
        return mMaxInactiveInterval;
    }

    public void setMaxInactiveInterval(int minutes) {
        mMaxInactiveInterval = minutes;
    }

    /**
     * Returns the live table, not a copy, so changes made through it affect login tracking.
     */
    public Map getSessionMap() {
        return mLoginUser;
    }

    /**
     * Builds one row per table entry, holding the session id and the user key, in the Hashtable's
     * unspecified enumeration order.
     */
    public Dataset getSessionDatasetList() {
        String sessKey = "";
        Dataset res = new Dataset("ds_session");
        res.addColumn("SESSION_ID", (short) 1, 30);
        res.addColumn("USER_ID", (short) 1, 100);
        Enumeration e = mLoginUser.keys();
        while (e.hasMoreElements()) {
            sessKey = (String) e.nextElement();
            int row = res.appendRow();
            res.setColumn(row, "SESSION_ID", sessKey);
            res.setColumn(row, "USER_ID", (String) mLoginUser.get(sessKey));
        }
        return res;
    }

    /**
     * Session-stored wrapper that pairs the user object with the time it was last used, the basis
     * of the idle limit.
     */
    private class BindingUserInfo implements HttpSessionBindingListener, Serializable {
        private static final long serialVersionUID = 3112398756039613938L;
        private Object orgObj = null;
        private long accessTime = System.currentTimeMillis();

        BindingUserInfo(Object o) {
            orgObj = o;
        }

        public void valueBound(HttpSessionBindingEvent event) {
        }

        public void valueUnbound(HttpSessionBindingEvent event) {
        }

        public Object getObject() {
            return orgObj;
        }

        public long getLastAccessTime() {
            return accessTime;
        }

        public void updateLastAccessTime() {
            accessTime = System.currentTimeMillis();
        }

        /**
         * Only orgObj is written, and the access time is not. Write errors are rethrown unchecked.
         */
        private void writeObject(ObjectOutputStream oos) {
            //serialize
            if (orgObj == null) {
                return;
            }

            try {
                oos.writeObject(orgObj);
            } catch (IOException e1) {
                throw new IllegalStateException(e1);
            }
        }

        /**
         * The access time restarts at deserialization, so a restored session gets a full idle
         * interval.
         */
        private void readObject(ObjectInputStream ois) {
            //deserialize
            try {
                orgObj = ois.readObject();
                updateLastAccessTime();
            } catch (OptionalDataException e) {
                // Nothing is written for a null user object.
                if (!e.eof) {
                    throw new IllegalStateException(e);
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

}
