/*
 * Runs the command dataset rows as DefaultActionService does, but wraps all of them in one
 * UserTransaction obtained through a JNDI finder. Each row may also name its own service in a
 * BIZ_NAME column. doAction starts a per-request log, updates counters and journal, then begins
 * the transaction, executes, commits and picks an output type. On any Throwable it rolls back,
 * counts and records the error, and reports it to the client. The finder must be resolved, either
 * by startService or by the setter, before doAction runs.
 */
package tit.service.xplatform.action;

import com.tobesoft.xplatform.data.DataSet;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.UserTransaction;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.xplatform.XPlatformBusinessContext;
import tit.service.business.ServiceFactoryManager;
import tit.service.jndi.JndiFinder;
import tit.service.resource.TransactionManager;
import tit.service.writer.RecordWriteException;
import tit.service.xplatform.DatasetUtility;
import tit.service.xplatform.service.DefaultMiplatformService;
import tit.service.xplatform.service.ExecuteAfterSelectService;

public class MultilTxActionService extends DefaultActionService implements
		MultiTxActionServiceMBean {
	/**
	 * The parent's constant is private, so it is redeclared here with the same value.
	 */
	private final static String C_DEFAULT_CMD_DS_NAME = "ds_cmd"; // default command dataset name
	
	protected JndiFinder mJndiFinderService = null;
	protected ServiceName mJndiFinderServiceName = null;
	
	@Override
	public void startService() throws Exception {
		super.startService();
		// The finder is resolved only when a name is configured; otherwise any finder given
		// through setJndiFinderService is kept.
		if((mJndiFinderServiceName != null) && !(mJndiFinderServiceName.equals(""))) {
			mJndiFinderService = (JndiFinder) ServiceManagerFactory.getServiceObject(mJndiFinderServiceName);
		}
	}

	@Override
	public void doAction(XPlatformBusinessContext context) throws Exception {
		UserTransaction tx = null;
		
		try {
			getLogger().startIndividualLog(
					context.getInputVariable("titLogId"));
			long now = System.currentTimeMillis();
			// Counters are updated under the instance lock so concurrent calls on this action do
			// not lose increments.
			synchronized (this) {
				mTotCnt++;
				mLastTime = now;
			}
			
			if(isJournalMode() && (mJournalService != null)) {
				mJournalService.startJournal(getClass().getName(), new Date(now));
				mJournalService.setRequestId(getClass().getName());
			}
			
			// JNDI service를 통한 UserTransaction을 검색하여 transaction처리
			Object obj = mJndiFinderService.lookup(ServiceManagerFactory.getProperty("G_USER_TX"));
			tx = (UserTransaction) obj;
			// Every row of execute runs in this single transaction. A missing command dataset
			// makes execute record an error result and return normally, so commit still runs.
			tx.begin();
			
			execute(context);
			
			tx.commit();
			
			// An output type is chosen only when execute has not set one already, as CSV rows do.
			// Unrecognised values fall back to XML; e.g. "ZLIB" gives "ZLIB", while "JSON" gives
			// "XML".
			if (context.getOutput() == null && getOutputType() != null) {
				if (getOutputType().equals("BIN"))
					context.setOutput("BIN");
				else if (getOutputType().equals("LZSS"))
					context.setOutput("LZSS");
				else if (getOutputType().equals("ZLIB"))
					context.setOutput("ZLIB");
				else if (getOutputType().equals("CSV"))
					context.setOutput("CSV");
				else
					context.setOutput("XML");
			}
		} catch (Throwable e) {
			// RollBack Transaction
			try {
				// A failed rollback is only logged, so the original error is still reported.
				if(tx != null) tx.rollback();
			} catch (Exception e2) {
				getLogger().debug(
						"Rollback failed. [ " + e2.getMessage() + "]");
			}
			
			Throwable t = e;
			// One level of reflective wrapping is removed so the log and the error record show the
			// underlying cause.
			if (e instanceof InvocationTargetException) {
				t = e.getCause();
			}

			getLogger().debug(t.getMessage(), t);

			synchronized (this) {
				mErrCnt++;
			}

			try {
				if (mErrorCategoryService != null) {
					Map params = new HashMap();
					params
							.put(
									mErrorElementKeyName == null ? "ERROR"
											: mErrorElementKeyName, t);
					mErrorCategoryService.write(params);
				}
			} catch (RecordWriteException e1) {
				getLogger().debug(
						"Error record write failed. [ " + e1.getMessage() + "]");
			}

			// The journal receives the original throwable e, not the unwrapped t.
			if(isJournalMode() && (mJournalService != null))
				mJournalService.addInfo(mErrorElementKeyName == null ? "ERROR" : mErrorElementKeyName, e);
			
			// The error goes into the result instead of being rethrown, so doAction returns
			// normally.
			context.makeErrorResult(null, t);
		} finally {
			// Runs on both success and failure, closing transaction resources and ending the
			// journal and the log.
			TransactionManager.close();

			if(isJournalMode() && (mJournalService != null)) {
				mJournalService.endJournal(new Date());
			}
			getLogger().endIndividualLog();
		}
	}
	
	@Override
	public void execute(XPlatformBusinessContext pContext) throws Throwable {
		DataSet cmdDs = pContext.getInputDataset(C_DEFAULT_CMD_DS_NAME);
		if(cmdDs == null) {
			pContext.makeErrorResult("Command dataset is null.");
			return;
		}
		
		DefaultMiplatformService bizService = null;
		ServiceRequest request = null;
		DataSet tmpDs = null;
		
		for(int i = 0; i < cmdDs.getRowCount(); i++) {
			request = createServiceRequest(pContext, cmdDs, i);
			
			// An empty BIZ_NAME falls back to the configured biz name. Unlike the parent, the
			// service is looked up again for each row.
			String bizName = DatasetUtility.getString(cmdDs, i, "BIZ_NAME", "");

			if(request.getType().equals("AS")) { // After Select
				bizName = bizName.equals("") ? getBizName() : bizName;
				// mSelectExBizName is not consulted here; the name is always derived inside
				// getAfterBizService.
				ExecuteAfterSelectService exBizService = getAfterBizService(bizName);

				tmpDs = exBizService.execute(request.getSqlId(), request
						.getUpdateSqlId(), request.getInsertSqlId(),
						pContext.getInputDatasetList(), request
						.getVariableList());
				if(tmpDs != null)
					pContext.addOutputDataset(tmpDs);
			} else { // type
				bizName = bizName.equals("") ? getBizName() : bizName;
				bizService = getBizService(bizName);

				tmpDs = bizService.executeSql(request);
				
				if(tmpDs != null) {
					pContext.addOutputDataset(tmpDs);
					
					// A dataset added here is read by later rows, because all requests share this
					// input list.
					if(request.getUseInput().equals("Y")) {
						pContext.getInputDatasetList().add(tmpDs);
					}
				}
			}
		}
		
		pContext.makeSuccessResult("OK");
	}
	
	
	/**
	 * bizName을 인자로 받아 DefaultMiplatformService를 반환한다.
	 */
	protected DefaultMiplatformService getBizService(String pBizName)
			throws Exception {
		DefaultMiplatformService bizService = null;

		// ServiceFactoryManager is checked first; otherwise the name is parsed into a ServiceName
		// and fetched from ServiceManagerFactory.
		if (ServiceFactoryManager.contains(pBizName)) {
			bizService = (DefaultMiplatformService) ServiceFactoryManager
					.getService(pBizName);
		} else {
			ServiceNameEditor editor = new ServiceNameEditor();
			editor.setAsText(pBizName);
			bizService = (DefaultMiplatformService) ServiceManagerFactory
					.getServiceObject((ServiceName) editor.getValue());
		}

		return bizService;
	}

	/** 
	 * After Select 기능 수행시 필요한 서비스 객체를 구하는 메소드. 
	 */
	protected ExecuteAfterSelectService getAfterBizService(String pBizName)
			throws Exception {
		ExecuteAfterSelectService bizService = null;

		// For example, "orderBiz" becomes "afterOrderBiz". An empty name throws at charAt(0).
		String bizName = "after"
				+ Character.toUpperCase(pBizName.charAt(0))
				+ pBizName.substring(1);

		if (ServiceFactoryManager.contains(bizName)) {
			bizService = (ExecuteAfterSelectService) ServiceFactoryManager
					.getService(bizName);
		} else {
			ServiceNameEditor editor = new ServiceNameEditor();
			editor.setAsText(bizName);
			bizService = (ExecuteAfterSelectService) ServiceManagerFactory
					.getServiceObject((ServiceName) editor.getValue());
		}

		return bizService;
	}

	@Override
	public JndiFinder getJndiFinderService() {
		return mJndiFinderService;
	}

	@Override
	public void setJndiFinderService(JndiFinder pJndiFinderService) {
		mJndiFinderService = pJndiFinderService;		
	}


	@Override
	public ServiceName getJndiFinderServiceName() {
		return mJndiFinderServiceName;
	}


	@Override
	public void setJndiFinderServiceName(ServiceName pJndiFinderServiceName) {
		mJndiFinderServiceName = pJndiFinderServiceName;		
	}
}
