/*
 * Keeps a per-thread map from resource names to TransactionResource objects, so a thread's commit,
 * rollback or close acts on every resource it has bound. Callers bind resources, look them up by
 * name, call commit or rollback, and finally call close, which closes each resource and clears the
 * thread's map. The overloads that take no name all use one fixed default name.
 */
package tit.service.resource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * TransactionManager
 * 
 * keeps named transaction resources per thread (inherited by child threads) and commits, rolls back or closes them together.
 */
public class TransactionManager {
    /**
     * Stays null until bindResource creates a HashMap; an InheritableThreadLocal hands a child
     * thread the parent's map reference, so names bound later in either thread show up in both.
     */
    private static ThreadLocal mTxInfo = new InheritableThreadLocal();

    private static final String C_DEFAULT_NAME = "_default";

    public static TransactionResource getResource() {
        return getResource(C_DEFAULT_NAME);
    }

    public static TransactionResource getResource(String pResourceName) {
        Map tTxInfo = (Map) mTxInfo.get();

        // No map and an empty map both give null, and neither case creates a map.
        if (tTxInfo == null || tTxInfo.size() == 0) {
            return null;
        } else {
            return (TransactionResource) tTxInfo.get(pResourceName);
        }
    }

    public static void close() throws Exception {
        Map tTxInfo = (Map) mTxInfo.get();

        if (tTxInfo == null || tTxInfo.size() == 0) {
            // Setting null here also drops an empty map left behind by unbindResource.
            mTxInfo.set(null);
        } else {
            try {
                // Every resource is closed even if one fails; the first failure is rethrown
                // afterwards, and the finally drops the whole map.
                Exception tFirstError = null;
                for (Iterator tIterKey = tTxInfo.keySet().iterator(); tIterKey.hasNext(); ) {
                    String tKeyName = (String) tIterKey.next();
                    TransactionResource tTranResource = (TransactionResource) tTxInfo.get(tKeyName);
                    try {
                        tTranResource.close();
                    } catch (Exception closeEx) {
                        if (tFirstError == null) {
                            tFirstError = closeEx;
                        }
                    }
                }
                if (tFirstError != null) {
                    throw tFirstError;
                }
            } catch (Exception ex) {
                throw ex;
            } finally {
                mTxInfo.set(null);
            }
        }
    }

    public static void rollback() throws Exception {
        Map tTxInfo = (Map) mTxInfo.get();

        if (tTxInfo == null || tTxInfo.size() == 0) {

        } else {
            TransactionResource tTranResource;

            // The loop stops at the first rollback that throws, so resources later in HashMap
            // order are not rolled back, and the map stays bound until close.
            for (Iterator tIterKey = tTxInfo.keySet().iterator(); tIterKey.hasNext(); ) {
                String tKeyName = (String) tIterKey.next();
                tTranResource = (TransactionResource) tTxInfo.get(tKeyName);
                tTranResource.rollback();
            }
        }
    }

    public static void commit() throws Exception {
        Map tTxInfo = (Map) mTxInfo.get();

        if (tTxInfo == null || tTxInfo.size() == 0) {

        } else {
            TransactionResource tTranResource;

            for (Iterator tIterKey = tTxInfo.keySet().iterator(); tIterKey.hasNext(); ) {
                String tKeyName = (String) tIterKey.next();
                tTranResource = (TransactionResource) tTxInfo.get(tKeyName);
                // Order follows the HashMap, not the order of binding, so a throw here can leave
                // some resources committed and others not.
                tTranResource.commit();
            }
        }
    }

    /**
     * 트랜잭션 이름과 함께 트랜잭션 리소스를 설정한다.
     */
    public static void bindResource(String pResourceName, TransactionResource pTransactionResource) {
        Map tTxInfo = (Map) mTxInfo.get();

        // The map is created on the first bind; binding a name that is already present replaces
        // the old resource without closing it.
        if (tTxInfo == null) {
            tTxInfo = new HashMap();
            mTxInfo.set(tTxInfo);
        }

        tTxInfo.put(pResourceName, pTransactionResource);
    }

    public static void bindResource(TransactionResource pTransactionResource) {
        bindResource(C_DEFAULT_NAME, pTransactionResource);
    }

    public static TransactionResource unbindResource() {
        return unbindResource(C_DEFAULT_NAME);
    }

    public static TransactionResource unbindResource(String pResourceName) {
        Map tTxInfo = (Map) mTxInfo.get();
        TransactionResource tTranResource;

        if (tTxInfo == null) {
            tTranResource = null;
        } else {
            // This only detaches the resource without closing it, and the map stays bound even
            // when it becomes empty.
            tTranResource = (TransactionResource) tTxInfo.remove(pResourceName);
        }

        return tTranResource;
    }
}
