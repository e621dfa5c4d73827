/*
 * Tracks logged-in users in two linked stores: the user object, kept as a session attribute in a
 * wrapper that records the last access time, and a shared table from session id to user id.
 * makeNewUserInfo fills both stores, and the removeUserInfo variants clear them. findUserInfo
 * checks both stores and expires idle users. A live session with no table entry is treated as
 * stale and invalidated on lookup. isUsing, getSessionMap and getSessionDatasetList read the same
 * table for duplicate-login checks and monitoring.
 */
package tit.biz.session2;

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
import tit.biz.session.SessionManager;
import tit.biz.session.UserInfo;

public class HttpSessionManagerService extends ServiceBase implements SessionManager,  HttpSessionManagerServiceMBean {

    /**
     * Session attribute name for the user object; while it is null, every method here falls back
     * to C_DEFAULT_KEY_NAME.
     */
    protected String mSessionKeyName = null;

    protected String[] mNotLogginActionName = null;
    
    /**
     * Idle limit in minutes, applied by findUserInfo; zero or a negative value turns the check
     * off.
     */
    protected int mMaxInactiveInterval = -1;
    
    private static final String C_DEFAULT_KEY_NAME = "_userinfo";
    
    private static final String C_LAST_TIME = "_LAST_TIME";
    
    /**
     * Session id to user id; filled by makeNewUserInfo and consulted by every lookup, removal and
     * listing below.
     */
    protected Hashtable mLoginUser = new Hashtable();
    
    public HttpSessionManagerService() {
        super();
    }

    public Object findUserInfo(HttpServletRequest request, String user_id) {
        HttpSession session = request.getSession(false);
        
        if (session == null) {
            return null;
        } else {
            // A session that the table does not know, for example after removeUserInfo cleared it,
            // is invalidated rather than used; a failing invalidate is ignored.
            if (mLoginUser.get(session.getId()) == null) {
                try {
                    session.invalidate();
                } catch (Exception ex) {}
                return null;
            }
        }

        Object userInfo = session.getAttribute((mSessionKeyName == null) ? C_DEFAULT_KEY_NAME : mSessionKeyName);
        
        if (mMaxInactiveInterval > 0 && userInfo != null && userInfo instanceof BindingUserInfo) {
            BindingUserInfo bnf = (BindingUserInfo) userInfo;
            // Example: with an interval of 30, the limit is 1000 * 60 * 30 = 1,800,000 ms, so a
            // user last seen more than 30 minutes ago is expired and the session invalidated.
            if (bnf.getLastAccessTime() < (System.currentTimeMillis() - (1000 * 60 * mMaxInactiveInterval))) {
                try {
                    session.invalidate();
                } catch (Exception ex) {}
                userInfo = null;
            } else {
                bnf.updateLastAccessTime();
                session.setAttribute((mSessionKeyName == null) ? C_DEFAULT_KEY_NAME : mSessionKeyName, bnf);
            }
        }
        
        // When no user remains, the table entry is dropped: by session id if no user id was given,
        // otherwise the first entry holding that user id, which may belong to another session.
        if (userInfo == null) {
            if (user_id == null) {
                mLoginUser.remove(session.getId());
            } else {
                removeUserInfo(user_id);
            }
        }
        
        // Callers get the wrapped user object back, not the BindingUserInfo wrapper.
        return (userInfo instanceof BindingUserInfo) ? ((BindingUserInfo) userInfo).getObject() : userInfo;
    }

    public Object findUserInfo(HttpServletRequest request) {
        return findUserInfo(request, null);
    }
    
    /* (non-Javadoc)
     * @see tit.biz.session.SessionManager#isLoggedOn(javax.servlet.http.HttpServletRequest)
     */
    public boolean isLoggedOn(HttpServletRequest request) {
        if (request.getSession(false) == null) {
            return false;
        } else {
            // Only checks the attribute, not the login table or the idle limit, so it can return
            // true where findUserInfo returns null.
            return request.getSession(false).getAttribute((mSessionKeyName == null) ? C_DEFAULT_KEY_NAME : mSessionKeyName) != null;
        }
    }

    /**
     * Returns false only for an action name listed in mNotLogginActionName; a null or empty list
     * means every action needs login.
     */
    public boolean isNeedLoggin(String request_action_name) {
        if(mNotLogginActionName != null && mNotLogginActionName.length > 0) {
            for (int i=0; i<mNotLogginActionName.length; i++) {
                if (mNotLogginActionName[i].equals(request_action_name)) {
                    return false;
                }
            }
            
            return true;
        } else {
            return true;
        }
    }

    public void makeNewUserInfo(HttpServletRequest request, Object new_user_info) {
        // This form requires new_user_info to be a UserInfo, since its user id is read by a cast
        // that throws ClassCastException otherwise.
        makeNewUserInfo(request, new_user_info, ((UserInfo) new_user_info).getUserId());
    }
    
    public void makeNewUserInfo(HttpServletRequest request, Object new_user_info, Object user_id) {
        HttpSession session = request.getSession(true);
        // A null user_id falls back to the UserInfo's own id, which again requires new_user_info
        // to be a UserInfo.
        mLoginUser.put(session.getId(), (user_id == null) ? ((UserInfo) new_user_info).getUserId() : user_id);
        Object new_user_info2 = new BindingUserInfo(new_user_info);
        session.setAttribute((mSessionKeyName == null) ? C_DEFAULT_KEY_NAME : mSessionKeyName, new_user_info2);
    }

    public void removeUserInfo(HttpServletRequest request) {
        removeUserInfo(request.getSession(false));
    }
    
    public void removeUserInfo(HttpSession session) {
        if (session == null) return;
        
        // Setting the attribute to null removes it, as the servlet API defines for setAttribute.
        session.setAttribute((mSessionKeyName == null) ? C_DEFAULT_KEY_NAME : mSessionKeyName, null);
        mLoginUser.remove(session.getId());
    }
    
    public String[] getNotLogginActionName() {
        return mNotLogginActionName;
    }

    public String getUserInfoKeyName() {
        return mSessionKeyName;
    }

    public void setNotLogginActionName(String[] notLogginActionName) {
        this.mNotLogginActionName = notLogginActionName;
    }

    public void setUserInfoKeyName(String sessionKeyName) {
        this.mSessionKeyName = sessionKeyName;
    }

    /**
     * 사용자 아이디로 로그인 정보를 제거한다.
     * @param user_id
     */
    public void removeUserInfo(String user_id) {
        // Stops at the first session found for the user, so other sessions of the same user stay
        // in the table; user_id must not be null.
        Enumeration keys = mLoginUser.keys();
        String key = "";
        
        while(keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            String id = (String) mLoginUser.get(key);
            if (user_id.equals(id)) {
                mLoginUser.remove(key);
                break;
            }
        }
    }

    /**
     * 사용자 아이디로 로그인 중인지 확인한다.
     * @param user_id
     */
    public boolean isUsing(String user_id) {
        // Linear scan of all entries; true as soon as any session maps to this user id, which must
        // not be null.
        boolean rv = false;
        Enumeration keys = mLoginUser.keys();
        String key = "";
        
        while(keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            if (user_id.equals(mLoginUser.get(key))) {
                rv = true;
                break;
            }
        }
        
        return rv;
    }

    public int getMaxInactiveInterval() {
        return mMaxInactiveInterval;
    }

    public void setMaxInactiveInterval(int maxInactiveInterval) {
        this.mMaxInactiveInterval = maxInactiveInterval;
    }

    /**
     * Returns the live table itself, so changes made through the map change login tracking
     * directly.
     */
    public Map getSessionMap() {
        return mLoginUser;
    }

    public Dataset getSessionDatasetList() {
        // Each table entry becomes one row holding its session id and user id.
        Dataset ds = new Dataset("ds_session");
        ds.addColumn("SESSION_ID", (short) 1, 30);
        ds.addColumn("USER_ID", (short) 1, 100);
        Enumeration keys = mLoginUser.keys();
        String key = "";
        
        while(keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            int row = ds.appendRow();
            ds.setColumn(row, "SESSION_ID", key);
            ds.setColumn(row, "USER_ID", (String) mLoginUser.get(key));
        }
        
        return ds;
    }

    
    //=======================================================================
    private class BindingUserInfo implements HttpSessionBindingListener, Serializable {
        private Object orgObj = null;
        /**
         * Set when the wrapper is created, then refreshed by findUserInfo on each lookup that is
         * not expired and again after deserialization.
         */
        private long accessTime = System.currentTimeMillis();
        
        BindingUserInfo(Object orgObj) {
            this.orgObj = orgObj;
        }
        
        public void valueBound(HttpSessionBindingEvent event) {

        }

        public void valueUnbound(HttpSessionBindingEvent event) {

        }
        
        public Object getObject() {
            return orgObj;
        }

        public long getLastAccessTime() {
            return this.accessTime;
        }
        
        public void updateLastAccessTime() {
            this.accessTime = System.currentTimeMillis();
        }

        /**
         * Writes only the wrapped object, not the timestamp, so the access time restarts when the
         * wrapper is read back.
         */
        private void writeObject(ObjectOutputStream s) {
            // A null object writes nothing; readObject then sees an end-of-data
            // OptionalDataException and leaves the object null.
            if (orgObj != null) {
                try{
                    s.writeObject(orgObj);
                } catch(IOException e){
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * Restores the wrapped object and resets the access time to the moment of reading, so a
         * restored session does not expire at once.
         */
        private void readObject(ObjectInputStream s) {
            try {
                orgObj = s.readObject();
                updateLastAccessTime();
            } catch(OptionalDataException e){
                // Nothing is written for a null user object.
                if (!e.eof) throw new RuntimeException(e);
            } catch(IOException e){
                throw new RuntimeException(e);
            } catch(ClassNotFoundException ec){
                throw new RuntimeException(ec);
            }
          }
    }

}
