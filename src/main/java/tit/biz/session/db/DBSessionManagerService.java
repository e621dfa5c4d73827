/*
 * Extends the in-memory session service to also record logins in a database through configured
 * sqlmaps when storeData is true. Each database-backed method finds the resource factory if it is
 * still unset, opens a transaction, runs one sqlmap, and commits. On any Throwable it rolls back
 * and logs at debug level without rethrowing, and it closes the resource in finally. Insert and
 * delete then continue with the inherited in-memory handling, while isUsing and the session list
 * read only the database. With storeData false, every override defers to the parent.
 */
package tit.biz.session.db;

import com.tobesoft.platform.data.Dataset;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.biz.session.HttpSessionManagerService;
import tit.biz.session.UserInfo;
import tit.service.resource.ResourceFactory;
import tit.service.resource.TransactionResource;
import tit.service.sqlmap.SimpleSqlExecutor;
import tit.service.sqlmap.SqlExecutor;
import tit.service.sqlmap.SqlMapManagerUtility;
import tit.service.sqlmap.SqlRequest;
import tit.service.sqlmap.dataset.DatasetSqlExecutor;

/**
 * {@link HttpSessionManagerService}를 확장하여 user 정보를 Database에 독립적으로 관리하도록 한다.
 */
public class DBSessionManagerService extends HttpSessionManagerService {
    /**
     * Parameter name under which the user key is bound for the select, insert and delete sqlmaps;
     * those statements must refer to it by this name.
     */
    private static final String SESSION_KEY = "SESSION_KEY"; //필요한 Key 정보를 설정되어 있을 것으로 가정한다.
    /**
     * Resolved from mResourceFactoryServiceName in startService, or on first use if it is still
     * null.
     */
    protected ResourceFactory mResourceFactory;
    protected ServiceName mResourceFactoryServiceName;

    private String mSelectSqlmap = null;
    private String mInsertSqlmap = null;
    private String mDeleteSqlmap = null;
    /**
     * Not checked at startup; only getSessionDatasetList uses it.
     */
    private String mListSqlmap = null;

    //default 값은 true이고 안 쓸 경우는 설정값으로 false로 셋팅한다.
    private boolean mStoreData = true;

    public ServiceName getResourceFactoryServiceName() {
        return mResourceFactoryServiceName;
    }

    public void setResourceFactoryServiceName(ServiceName serviceName) {
        mResourceFactoryServiceName = serviceName;
    }

    /**
     * @see tit.base.ServiceBase#stopService()
     */
    @Override
    public void stopService() throws Exception {
        super.stopService();
    }

    /**
     * @see tit.base.ServiceBase#startService()
     */
    @Override
    public void startService() throws Exception {
        // Parent startup runs first. A missing factory, or a missing select, insert or delete
        // sqlmap name, then stops the service with IllegalArgumentException.
        super.startService();

        if (mResourceFactoryServiceName != null) {
            mResourceFactory = (ResourceFactory) ServiceManagerFactory.getServiceObject(mResourceFactoryServiceName);
        }

        if (mResourceFactory == null) {
            throw new IllegalArgumentException("DBResourceFactoryService is required.");
        }

        if (mSelectSqlmap == null) {
            throw new IllegalArgumentException("select sqlmap is required.");
        }

        if (mInsertSqlmap == null) {
            throw new IllegalArgumentException("insert sqlmap is required.");
        }

        if (mDeleteSqlmap == null) {
            throw new IllegalArgumentException("delete sqlmap is required.");
        }
    }

    /**
     * 해당세션사용자가 db에 있는지 확인한다.<br/>
     *
     * @see HttpSessionManagerService#isUsing(java.lang.String)
     */
    @Override
    public boolean isUsing(String sessionId) {
        // With storing on, the answer comes only from the database: true when the select for this
        // key returns at least one row. A null resource, connection, request or result, or any
        // error, gives false.
        if (!isStoreData()) {
            return super.isUsing(sessionId);
        }

        boolean result = false;
        TransactionResource tr = null;
        try {
            if (mResourceFactory == null) {
                mResourceFactory = (ResourceFactory) ServiceManagerFactory.getServiceObject(mResourceFactoryServiceName);
            }

            // Each call opens its own transaction resource, which is closed in finally in every
            // case.
            tr = mResourceFactory.makeResource("");
            if (tr == null) {
                return result;
            }

            Connection conn = (Connection) tr.getResource();
            if (conn == null) {
                return result;
            }

            SqlRequest request = SqlMapManagerUtility.makeSqlRequest(mSelectSqlmap);
            if (request == null) {
                return result;
            }
            request.addParamObject(SESSION_KEY, sessionId);
            SqlExecutor se = new SimpleSqlExecutor(conn);
            if (se == null) {
                return result;
            }

            ResultSet rs = (ResultSet) se.query(request).getResultObject();
            if (rs == null) {
                return result;
            }

            if (rs != null && rs.next()) { //이미 session 이 존제 하면 true
                result = true;
            }

            // Commits even though the query only reads, ending the transaction before close.
            tr.commit();
        } catch (Throwable e) {
            //에러가 나도 throw 하지 않고 결과를 반환한다.
            try {
                if (tr != null) {
                    tr.rollback();
                }
            } catch (Exception ex) {
            }

            // Errors are logged at debug level only, and the method returns false.
            getLogger().debug("### session check failed. ###", e);
        } finally {
            try {
                if (tr != null) {
                    tr.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * DB에 신규정보를 저장한다.<br/>
     * 저장 후 저장 성공 여부와 관계없이 현재 서버에 session을 설정한다.
     *
     * @see HttpSessionManagerService#makeNewUserInfo(javax.servlet.http.HttpServletRequest, java.lang.Object, java.lang.Object)
     */
    @Override
    public void makeNewUserInfo(HttpServletRequest request, Object oUserInfo, Object key) {
        // The parent's two-argument form dispatches to this method, so both login paths reach the
        // database insert.
        if (!isStoreData()) {
            super.makeNewUserInfo(request, oUserInfo, key);
            return;
        }

        TransactionResource tr = null;
        try {
            if (mResourceFactory == null) {
                mResourceFactory = (ResourceFactory) ServiceManagerFactory.getServiceObject(mResourceFactoryServiceName);
            }

            tr = mResourceFactory.makeResource("");
            Connection conn = (Connection) tr.getResource();
            SqlRequest request2 = SqlMapManagerUtility.makeSqlRequest(mInsertSqlmap);
            // As in the in-memory table, a null key is replaced by the user id.
            request2.addParamObject(SESSION_KEY, (key == null) ? ((UserInfo) oUserInfo).getUserId() : key);

            // Every entry of the user's info map is also bound by its key, such as USER_ID and
            // DEPT_CODE from a DefaultUserInfo, so the insert sqlmap can use them. A non-UserInfo
            // object contributes only SESSION_KEY.
            if (oUserInfo instanceof UserInfo) {
                Map infoMap = ((UserInfo) oUserInfo).getAllInfo();
                Object tmp = null;
                for (Object obj : infoMap.keySet()) {
                    if (obj != null) {
                        tmp = obj.toString();
                        request2.addParamObject(obj.toString(), infoMap.get(tmp));
                    }
                }
            }

            // Runs the insert; a failure here is rolled back and logged, never rethrown.
            new SimpleSqlExecutor(conn).execute(request2);
            tr.commit();
        } catch (Throwable e) {
            try {
                if (tr != null) {
                    tr.rollback();
                }
            } catch (Exception ex) {
            }

            getLogger().debug("### session insert failed.", e);
        } finally {
            try {
                if (tr != null) {
                    tr.close();
                }
            } catch (Exception e) {
            }
        }

        // Runs whether or not the insert succeeded, so the login always reaches the HTTP session
        // and the in-memory table.
        super.makeNewUserInfo(request, oUserInfo, key);
    }

    @Override
    public void removeUserInfo(String sessionId) {
        // The argument is a user key, not a session id; the delete sqlmap receives it as
        // SESSION_KEY.
        if (!isStoreData()) {
            super.removeUserInfo(sessionId);
            return;
        }

        TransactionResource tr = null;
        try {
            if (mResourceFactory == null) {
                mResourceFactory = (ResourceFactory) ServiceManagerFactory.getServiceObject(mResourceFactoryServiceName);
            }

            tr = mResourceFactory.makeResource("");
            Connection conn = (Connection) tr.getResource();
            SqlRequest request = SqlMapManagerUtility.makeSqlRequest(mDeleteSqlmap);
            request.addParamObject(SESSION_KEY, sessionId);
            new SimpleSqlExecutor(conn).execute(request);
            tr.commit();
        } catch (Throwable e) {
            try {
                if (tr != null) {
                    tr.rollback();
                }
            } catch (Exception ex) {
            }

            getLogger().debug("### session remove failed.", e);
        } finally {
            try {
                if (tr != null) {
                    tr.close();
                }
            } catch (Exception e) {
            }
        }

        // The in-memory table is cleaned even when the database delete failed.
        super.removeUserInfo(sessionId);
    }


    /**
     * {@link #removeUserInfo(String)}을 처리한 이후 HttpSession에 있는 객체를 삭제한다.
     *
     * @see tit.biz.session.HttpSessionManagerService#removeUserInfo(javax.servlet.http.HttpSession)
     */
    @Override
    public void removeUserInfo(HttpSession session) {
        if (session == null) {
            return;
        }

        // Looks up the user key recorded for this session; a session with no entry skips the
        // database delete.
        Object o = mLoginUser.get(session.getId());
        if (o != null) {
            // Dispatches to the override above, which deletes the database rows and the first
            // matching table entry.
            removeUserInfo((String) o);
        }

        // The parent then clears the attribute, removes the table entry by session id again (no
        // effect if it is already gone), and invalidates the session.
        super.removeUserInfo(session);
    }

    /**
     * 동시접속 Dataset
     */
    @Override
    public Dataset getSessionDatasetList() {
        // With storing on, the list comes from the database through the list sqlmap, not from the
        // in-memory table.
        if (!isStoreData()) {
            return super.getSessionDatasetList();
        }

        TransactionResource tr = null;
        Dataset ds = null;
        try {
            if (mResourceFactory == null) {
                mResourceFactory = (ResourceFactory) ServiceManagerFactory.getServiceObject(mResourceFactoryServiceName);
            }

            tr = mResourceFactory.makeResource("");
            Connection conn = (Connection) tr.getResource();
            SqlRequest request = SqlMapManagerUtility.makeSqlRequest(mListSqlmap);
            DatasetSqlExecutor se = new DatasetSqlExecutor(conn);
            // The result is whatever Dataset the list sqlmap yields; on any error the method
            // returns null.
            ds = (Dataset) se.query(request).getResultObject();
            tr.commit();
        } catch (Throwable e) {
            try {
                if (tr != null) {
                    tr.rollback();
                }
            } catch (Exception ex) {
            }

            getLogger().debug("### session remove failed.", e);
        } finally {
            try {
                if (tr != null) {
                    tr.close();
                }
            } catch (Exception e) {
            }
        }

        return ds;
    }

    public String getSelectSqlmap() {
        return mSelectSqlmap;
    }

    public void setSelectSqlmap(String selectSqlmap) {
        mSelectSqlmap = selectSqlmap;
    }

    public String getInsertSqlmap() {
        return mInsertSqlmap;
    }

    public void setInsertSqlmap(String insertSqlmap) {
        mInsertSqlmap = insertSqlmap;
    }

    public String getDeleteSqlmap() {
        return mDeleteSqlmap;
    }

    public void setDeleteSqlmap(String deleteSqlmap) {
        mDeleteSqlmap = deleteSqlmap;
    }

    public String getListSqlmap() {
        return mListSqlmap;
    }

    public void setListSqlmap(String listSqlmap) {
        mListSqlmap = listSqlmap;
    }

    /**
     * Read by every override. When false, behavior matches the parent, except that
     * removeUserInfo(HttpSession) still routes through removeUserInfo(String).
     */
    public boolean isStoreData() {
        return mStoreData;
    }

    public void setStoreData(boolean shareInfo) {
        mStoreData = shareInfo;
    }

}
