/*
 * Runs the command dataset as DefaultActionService does, but inside one JTA UserTransaction and
 * with a business name chosen per row. doAction looks the transaction up through the JNDI finder
 * resolved in startService, begins it, calls execute, commits, and then picks an output format.
 * Any Throwable rolls the transaction back and is counted, logged, written to the error category
 * and journal, and turned into the error result. execute reads an optional BIZ_NAME column per row
 * and resolves services through getBizService and getAfterBizService.
 */
package tit.service.miplatform.action;

import com.tobesoft.platform.data.Dataset;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.UserTransaction;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.BusinessContext;
import tit.service.business.ServiceFactoryManager;
import tit.service.jndi.JndiFinder;
import tit.service.miplatform.service.DefaultMiplatformService;
import tit.service.resource.TransactionManager;
import tit.service.util.miplatform.ExecuteAfterSelectService;
import tit.service.writer.RecordWriteException;
import tit.util.DatasetUtility;

public class MultilTxActionService extends DefaultActionService implements MultiTxActionServiceMBean {
	
	private static final String C_DEFAULT_CMD_DS_NAME = "ds_cmd";
	
	/**
	 * Finder used to look up the UserTransaction; it is resolved from mJndiFinderServiceName at
	 * start or set directly.
	 */
	protected JndiFinder mJndiFinderService = null;
	
	protected ServiceName mJndiFinderServiceName = null;
	
	public MultilTxActionService(){
		super();
	}
	
	public void startService() throws Exception {
		super.startService();
		// The finder is looked up only when a name is configured; otherwise any finder given to
		// setJndiFinderService stays in place.
		if(mJndiFinderServiceName != null && !mJndiFinderServiceName.equals("")){
			mJndiFinderService = (JndiFinder)ServiceManagerFactory
				.getServiceObject(mJndiFinderServiceName);
		}
	}
	
	/**
	 * UserTransaction 안에서 execute를 실행하고, 실패하면 rollback 후 에러 결과를 설정한다.
	 * @param pContext BusinessContext
	 * @exception Exception
	 */	
	
	public void doAction(BusinessContext pContext) throws Exception {
		UserTransaction ut = null;
		try {
			// Per-request logging is keyed by the client's titLogId variable and ended in the
			// finally block.
			getLogger().startIndividualLog(pContext.getInputVariable("titLogId"));
			
			long now = System.currentTimeMillis();
			// The counters are updated under the instance lock, since one instance may handle
			// several requests at once.
			synchronized (this) {
				mTotCnt++;
				mLastTime = now;
			}

			if (isJournalMode() && mJournalService != null) {
				mJournalService.startJournal(getClass().getName(), new Date(
						now));
				mJournalService.setRequestId(getClass().getName());
			}

			// The transaction is found under the JNDI name in the G_USER_TX property. Without a
			// finder, the lookup fails inside the try and takes the error path with no transaction
			// to roll back.
			ut = (javax.transaction.UserTransaction)
			mJndiFinderService.lookup(ServiceManagerFactory
					.getProperty("G_USER_TX"));
			ut.begin();
			
	 		execute(pContext);
	 		
	 		// All command rows share this one transaction, so a failure in any row also rolls back
	 		// the work of earlier rows.
	 		ut.commit();
	 			 		
	 		// The output format is set only after a successful commit and only when execute left
	 		// none; a CSV request, for example, has already set "CSV". An unrecognised output type
	 		// falls back to XML.
	 		if (pContext.getOutput() == null && this.getOutputType() != null ) {
	 			if(this.getOutputType().equals("BIN")){
	 				pContext.setOutput("BIN");
	 			}else if(this.getOutputType().equals("LZSS")){
	 				pContext.setOutput("LZSS");
	 			}else if(this.getOutputType().equals("ZLIB")){
	 				pContext.setOutput("ZLIB");
	 			}else if(this.getOutputType().equals("CSV")){
	 				pContext.setOutput("CSV");
	 			}else{
	 				pContext.setOutput("XML");
	 			}
	 		}
		} catch (Throwable ex) {
			if(ut != null) {
				try {
					ut.rollback();
				} catch (Exception rbex) {
					getLogger().debug(
							"Rollback failed. [ " + rbex.getMessage() + "]");
				}
			}
			// Reflective calls wrap the real failure, so its cause is what gets logged and
			// reported.
			Throwable th = ex;
			if (ex instanceof InvocationTargetException)
				th = ex.getCause();
			getLogger().debug(th.getMessage(), th);
			synchronized (this) {
				mErrCnt++;
			}
			// A failure writing the error record is only logged, so the original error still
			// reaches the result.
			try {
				if (mErrorCategoryService != null) {
					Map rec = new HashMap();
					rec.put(mErrorElementKeyName == null ? "ERROR"
							: mErrorElementKeyName, th);
					mErrorCategoryService.write(rec);
				}
			} catch (RecordWriteException rwex) {
				getLogger().debug(
						"Error record write failed. [ " + rwex.getMessage()
								+ "]");
			}

			if (isJournalMode() && mJournalService != null)
				mJournalService.addInfo(mErrorElementKeyName == null ? "ERROR"
						: mErrorElementKeyName, ex);

			pContext.makeErrorResult(null, th);
		} finally {
			// Runs on success and failure alike, releasing transaction resources and closing the
			// journal and the individual log.
			TransactionManager.close();
			if (isJournalMode() && mJournalService != null)
				mJournalService.endJournal(new Date());
			getLogger().endIndividualLog();
		}		
	}
	
	public void execute(BusinessContext pContext) throws Throwable{
		Dataset cmdDs = pContext.getInputDataset(C_DEFAULT_CMD_DS_NAME);
		
		if(cmdDs == null){
			pContext.makeErrorResult("Command dataset is null.");
			return;
		}
		
		ExecuteAfterSelectService afSelectService = null;
		DefaultServiceRequest req = null;
		DefaultMiplatformService service = null;
		Dataset outDs = null;
		String bizName = null;
		
		// Each row resolves its own service, so rows in one request can target different business
		// names; an empty BIZ_NAME falls back to the action's biz name.
		for(int i = 0; i < cmdDs.getRowCount(); i++){
			req = createServiceRequest(pContext, cmdDs, i);
			bizName = DatasetUtility.getString(cmdDs, i, "BIZ_NAME", "");
			
			if(req.getType().equals(ServiceRequest.AFTER_SELECT)){
				afSelectService = getAfterBizService( bizName.equals("") ? getBizName() : bizName );
				
				outDs = afSelectService.execute(req.getSqlId(), req.getUpdateSqlId(), 
						req.getInsertSqlId(), pContext.getInputDatasetList(), req.getVariableList());
				if(outDs != null)
					pContext.addOutputDataset(outDs);
			}else{
				service = getBizService( bizName.equals("") ? getBizName() : bizName );
				outDs = service.executeSql(req);
				if(outDs != null){
					pContext.addOutputDataset(outDs);
					if(req.getUseInput().equals("Y"))
						pContext.getInputDatasetList().addDataset(outDs.getId(), outDs);
				}
			}
		}		
		pContext.makeSuccessResult("OK");
	}
	
	/**
	 * 비즈니스 서비스를 리턴한다.
	 * @return DefaultMiplatformService
	 */
	protected DefaultMiplatformService getBizService(String bizName) throws Exception{
		// A name registered in ServiceFactoryManager wins; otherwise the text is parsed into a
		// ServiceName and fetched from the service manager.
		if(ServiceFactoryManager.contains(bizName)){
			return (DefaultMiplatformService)ServiceFactoryManager.getService(bizName);
		}else{
			ServiceNameEditor editor = new ServiceNameEditor();
			editor.setAsText(bizName);
			return (DefaultMiplatformService)ServiceManagerFactory.
					getServiceObject((ServiceName)editor.getValue());			
		}
	}	
	
	/**
	 * "after" + 비즈니스 이름의 after-select 서비스를 리턴한다.
	 * @return ExecuteAfterSelectService
	 */
	protected ExecuteAfterSelectService getAfterBizService(String bizName) throws Exception{
		
		// Builds the after-select name from the given business name, e.g. "order" becomes
		// "afterOrder"; the name must be non-empty to be capitalised.
		bizName = "after"+Character.toUpperCase(bizName.charAt(0))+ 
			bizName.substring(1);	
		
		if(ServiceFactoryManager.contains(bizName)){
			return (ExecuteAfterSelectService)ServiceFactoryManager.getService(bizName);
		}else{
			ServiceNameEditor editor = new ServiceNameEditor();
			editor.setAsText(bizName);
			return (ExecuteAfterSelectService)ServiceManagerFactory.
					getServiceObject((ServiceName)editor.getValue());			
		}
	}	
	
	public JndiFinder getJndiFinderService() {
		return mJndiFinderService;
	}

	public void setJndiFinderService(JndiFinder jndiFinderService) {
		mJndiFinderService = jndiFinderService;
	}

	public ServiceName getJndiFinderServiceName() {
		return mJndiFinderServiceName;
	}

	public void setJndiFinderServiceName(ServiceName jndiFinderServiceName) {
		mJndiFinderServiceName = jndiFinderServiceName;
	}
	
}
