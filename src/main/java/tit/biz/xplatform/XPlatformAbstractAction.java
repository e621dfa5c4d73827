/*
 * Runs one request per doAction call. It reads the command variable, defaulting to "search", and
 * invokes the same-named method of the concrete subclass by reflection. Then it commits, or on any
 * Throwable rolls back, records the error and writes an error result into the context.
 * startService looks up the journal, error-record, config and resource services by name and
 * stopService drops them, so those services are used only after startService has run. Execution
 * and error counts plus the last run time feed the management interface.
 */
package tit.biz.xplatform;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.biz.AbstractBusinessService;
import tit.service.business.config.Config;
import tit.service.journal.Journal;
import tit.service.resource.ResourceFactory;
import tit.service.resource.TransactionManager;
import tit.service.writer.RecordCategory;
import tit.service.writer.RecordWriteException;

/**
 * 요청 변수(cmd)로 지정된 Action Method를 Reflection으로 실행하고 트랜잭션 commit/rollback 을 처리한다.
 * Action Method가 Exception을 Throw 하지 않고 XPlatformBusinessContext 객체의 makeErrorResult()
 * Method를 통해 Response 정보를 직접 생성할 수도 있다.
 */
public abstract class XPlatformAbstractAction extends AbstractBusinessService implements XPlatformWebAction, XPlatformAbstractActionMBean {

    /**
     * Both counters change under this object's lock in doAction; clearCount resets both to zero.
     */
    protected long mTotCnt = 0;
    protected long mErrCnt = 0;
    /**
     * Changed only through setCharset, which falls back to euc-kr when the requested name is
     * unsupported.
     */
    protected String mCharset = "euc-kr";
    protected long mLastTime = 0;
    /**
     * Name of the input variable that holds the name of the method to run.
     */
    protected String mActionCmdName = "cmd";
    protected String mBizName = "xDefaultBiz";
    protected String mMiOutputType = null;
    
    protected static final String C_DEFAULT_JOURNAL_SVC_NAME = "DefaultJournalServiec";
    protected static final String C_DEFAULT_CHARSET = "euc-kr";
    protected static final String C_DEFAULT_ERROR_ELEMENT_NAME = "ERROR";

    public void createService() throws Exception {
    }
    
    public void destoryService() throws Exception {
    }

    public void startService() throws Exception {
        if (isJournalMode()) {
            // Journal mode without a configured journal name falls back to the default journal
            // service name.
            if (mJournalServiceName == null || mJournalServiceName.equals("")) {
                mJournalServiceName = new ServiceName(C_DEFAULT_JOURNAL_SVC_NAME);
            }
            mJournalService = (Journal) ServiceManagerFactory.getServiceObject(mJournalServiceName);
        }

        if (mErrorCategoryServiceName != null && !mErrorCategoryServiceName.equals("")) {
            mErrorCategoryService = (RecordCategory) ServiceManagerFactory.getServiceObject(mErrorCategoryServiceName);
        }
        
        if (mConfigServiceName != null && !mConfigServiceName.equals("")) {
            mConfig = (Config) ServiceManagerFactory.getServiceObject(mConfigServiceName);
        }

        if (mResourceFactoryServiceName != null && !mResourceFactoryServiceName.equals("")) {
            mResourceFactory = (ResourceFactory) ServiceManagerFactory.getServiceObject(mResourceFactoryServiceName);
        }

    }
    
    public void stopService() throws Exception {
        // Zero makes getLastExecuteTime report the epoch until the next request.
        mLastTime = 0;
        mJournalService = null;
        mErrorCategoryService = null;
        mConfig = null;
        mResourceFactory = null;
    }

    public void clearCount() {
        mTotCnt = 0;
        mErrCnt = 0;
    }
    
    public long getErrorCount() {
        return mErrCnt;
    }
    
    public long getExecuteCount() {
        return mTotCnt;
    }
    
    public long getSuccessCount() {
        // Derived, not stored: for example 10 runs with 3 errors report 7 successes.
        return mTotCnt - mErrCnt;
    }
    
    public String getCharset() {
        return mCharset;
    }
    
    public void setCharset(String charset) {
        try {
            // Encoding an empty string is only a probe; it throws UnsupportedEncodingException
            // when the JVM lacks the charset.
            new String("").getBytes(charset);
            mCharset = charset;
        } catch (UnsupportedEncodingException e) {
            mCharset = C_DEFAULT_CHARSET;
        }
    }

    public Date getLastExecuteTime() {
        return new Date(mLastTime);
    }
    
    public void doAction(XPlatformBusinessContext ctx) throws Exception {
        try {
            // The per-request log is keyed by the client's titLogId variable and is ended in the
            // finally block.
            getLogger().startIndividualLog(ctx.getInputVariable("titLogId"));     	
            long now = System.currentTimeMillis();
            // Count and time are updated together under the lock so concurrent calls on the same
            // instance do not lose increments.
            synchronized (this) {
                mTotCnt += 1;
                mLastTime = now;
            }

            if (isJournalMode() && mJournalService != null) {
                mJournalService.startJournal(this.getClass().getName(), new Date(now));
                mJournalService.setRequestId(this.getClass().getName());
            }

            String cmd = ctx.getInputVariable(mActionCmdName);
            if (cmd == null || cmd.equals("")) {
                cmd = "search";
            }
            
            Method action = null;
            try {
                // The method is looked up first by the first interface of the concrete context
                // class, then by XPlatformBusinessContext. getDeclaredMethod finds only methods
                // declared in the concrete subclass itself, not inherited ones, and a name found
                // in neither ends in the catch below.
                action = this.getClass().getDeclaredMethod(cmd, new Class[]{ctx.getClass().getInterfaces()[0]});
            } catch(NoSuchMethodException ne) {
                action = this.getClass().getDeclaredMethod(cmd, new Class[]{XPlatformBusinessContext.class});
            }

            trace("start action :" + cmd);
            // Exceptions thrown by the action arrive wrapped in InvocationTargetException.
            action.invoke(this, new Object[]{ctx});
            trace("end action :" + cmd);

            // Commit happens whenever the action returned without throwing, including when it
            // built an error result itself through makeErrorResult.
            TransactionManager.commit();
            trace("completed commit");

            // An output format set by the action wins; otherwise the configured type applies, and
            // any value not listed becomes XML.
            if (ctx.getOutput() == null && getOutputType() != null) {
                if (getOutputType().equals(XPlatformBusinessContext.BIN)) {
                    ctx.setOutput(XPlatformBusinessContext.BIN);
                } else if (getOutputType().equals(XPlatformBusinessContext.LZSS)) {
                    ctx.setOutput(XPlatformBusinessContext.LZSS);
                } else if (getOutputType().equals(XPlatformBusinessContext.ZLIB)) {
                    ctx.setOutput(XPlatformBusinessContext.ZLIB);
                } else if (getOutputType().equals(XPlatformBusinessContext.CSV)) {
                    ctx.setOutput(XPlatformBusinessContext.CSV);
                } else {
                    ctx.setOutput(XPlatformBusinessContext.XML);
                }
            }
            
            trace("output type:" + ctx.getOutput());
            
        } catch (Throwable e) {
            // Any failure, including a missing method or a failed commit, leads here and rolls
            // back.
            TransactionManager.rollback();

            trace("completed rollback\n error trace:");
            trace(e);
            
            Throwable nt = e;
            /* Method invoke 시 감싸진 원인 예외를 꺼낸다 */
            if (e instanceof InvocationTargetException) {
                nt = e.getCause();
            }

            getLogger().debug(nt.getMessage(), nt);
            synchronized (this) {
                mErrCnt += 1;
            }
            
            try {
                if ( mErrorCategoryService != null ) {
                    Map extVars = new HashMap();
                    extVars.put("GV_USER_ID", ctx.getInputVariable("GV_USER_ID"));
                    // The error record gets the GV_USER_ID variable and the unwrapped exception
                    // under the configured error key, ERROR by default.
                    extVars.put((mErrorElementKeyName == null) ? C_DEFAULT_ERROR_ELEMENT_NAME : mErrorElementKeyName, nt);
                    mErrorCategoryService.write(extVars);
                }
            } catch (RecordWriteException ex) {
                getLogger().debug("Error record write failed. [ " + ex.getMessage() + "]");
            }
            
            if (isJournalMode() && mJournalService != null) {
                // The journal receives the original throwable e, possibly still wrapped, unlike
                // the error record.
                mJournalService.addInfo((mErrorElementKeyName == null) ? C_DEFAULT_ERROR_ELEMENT_NAME : mErrorElementKeyName, e);
            }

            // The error goes back through the context with no error code, and the method returns
            // normally instead of rethrowing.
            ctx.makeErrorResult(null, nt);
            return;
        } finally {
            // Runs after both commit and rollback: the connection is closed first, then the
            // journal and the per-request log are ended.
            TransactionManager.close();
            trace("completed connection close");

            if (isJournalMode() && mJournalService != null) {
                mJournalService.endJournal(new Date());
            }
            getLogger().endIndividualLog();
        }
    }
    
    public void setBizName(String bizName) {
        this.mBizName = bizName;
    }

    public String getBizName() {
        return mBizName;
    }
    
    public void setOutputType(String outputType) {
        this.mMiOutputType = outputType;
    }

    public String getOutputType() {
        return mMiOutputType;
    }

}
