/*
 * Runs each row of the command dataset "ds_cmd" as one service request, in row order, through a
 * ServiceExecuteStatus that both builds each request and records results back into that row. For
 * each row the BIZ_NAME column picks the service, falling back to the action's default name when
 * it is blank. Rows of type "AS" go to an ExecuteAfterSelectService and all other rows go to a
 * DefaultMiplatformService. Each non-null result dataset is added to the output, and the command
 * dataset, now carrying the per-row status columns, is output last.
 */
package tit.service.miplatform.base;

import com.tobesoft.platform.data.Dataset;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.AbstractAction;
import tit.biz.BusinessContext;
import tit.service.business.ServiceFactoryManager;
import tit.service.miplatform.action.ServiceRequest;
import tit.util.DatasetUtility;

public class DefaultMiplatformAction extends AbstractAction implements DefaultMiplatformActionMBean {
	/**
	 * Name of the input dataset with one command row per service call; the same dataset is sent
	 * back under this name.
	 */
	private static final String C_DEFAULT_CMD_DS_NAME = "ds_cmd";
	// 확장된 처리 서비스명
	private String mSelectExBizName = null;

	public DefaultMiplatformAction() {
		super();
	}

	/**
	 * @return mSelectExBizName을 반환합니다.
	 */
	public String getSelectExBizName() {
		return mSelectExBizName;
	}

	/**
	 * @param pSelectExBizName
	 *        mSelectExBizName을 설정합니다.
	 */
	public void setSelectExBizName(String pSelectExBizName) {
		mSelectExBizName = pSelectExBizName;
	}

	@Override
	public void startService() throws Exception {
		super.startService();
	}

	@Override
	public void stopService() throws Exception {
		super.stopService();
	}
	
	public void execute(BusinessContext context) throws Throwable {
		// Without the command dataset nothing runs and only an error result is produced.
		Dataset dscmd = context.getInputDataset(C_DEFAULT_CMD_DS_NAME);
		
		if (dscmd == null) {
			context.makeErrorResult("Command dataset is null.");
			return;
		}
		
		DefaultMiplatformService bizService = null;
		ExecuteAfterSelectService afterService = null;
		String bizName = null;
		String beforeBizName = "";
		Dataset ds;
		
		ServiceExecuteStatus sm = new ServiceExecuteStatus(dscmd, context);
		
		ServiceRequest req = null;
		
		while ((req = sm.next()) != null) {
			bizName = DatasetUtility.getString(dscmd, sm.currow, "BIZ_NAME", "");
			
			if (bizName.equals("")) { // Default 서비스.
				bizName = mBizName;
			}
			
			// Both cached services are dropped when the name changes, so rows named A, A, B look
			// up A's service once and then look up B's.
			if (!bizName.equals(beforeBizName)) {
				bizService = null;
				afterService = null;
			}
			
			beforeBizName = bizName;
			
			// An "AS" row uses the after-service whose name is derived from BIZ_NAME by
			// getAfterBizService.
			if (req.getType().equals("AS")) { // After
				if (afterService == null) {
					afterService = getAfterBizService(beforeBizName);
				}
				
				// The same status object is passed in, so the service reads the current row's
				// request from it and writes EXEC, FAIL and MSG into that row.
				ds = afterService.executeService(sm);
				
				if (ds != null) {
					context.addOutputDataset(ds);
				}
			} else {
				if (bizService == null) {
					bizService = getBizService(beforeBizName);
				}
				
				ds = bizService.executeService(sm);
				
				if (ds != null) {
					context.addOutputDataset(ds);
					// USE_INPUT이 Y이면 결과를 입력 Dataset 목록에도 추가한다.
					if (req.getUseInput().equals("Y")) {
						// Stored under its own id, the dataset reaches later rows because
						// ServiceExecuteStatus.next adds the context's input dataset list to every
						// new request.
						context.getInputDatasetList().addDataset(ds.getId(), ds);
					}
				}
			}
		}
		
		// Added after the loop so the client receives the status columns written by every executed
		// row.
		context.addOutputDataset(C_DEFAULT_CMD_DS_NAME, dscmd);
	}

	/**
	 * A service registered in ServiceFactoryManager wins; otherwise the name is parsed with
	 * ServiceNameEditor and fetched from ServiceManagerFactory, and a service not implementing
	 * DefaultMiplatformService fails at the cast.
	 */
	protected DefaultMiplatformService getBizService(String bizName) throws Exception {
		if (ServiceFactoryManager.contains(bizName)) {
			return (DefaultMiplatformService) ServiceFactoryManager.getService(bizName);
		} else {
			ServiceNameEditor pname = new ServiceNameEditor();
			pname.setAsText(bizName);
			
			return (DefaultMiplatformService) ServiceManagerFactory.getServiceObject((ServiceName) pname.getValue());
		}
	}

	protected ExecuteAfterSelectService getAfterBizService(String bizName) throws Exception {
		// For "saveUser" the lookup name becomes "afterSaveUser"; the name must be non-empty or
		// charAt(0) throws.
		char temp = Character.toUpperCase(bizName.charAt(0));
		
		bizName = "after" + temp + bizName.substring(1);
		
		if (ServiceFactoryManager.contains(bizName)) {
			return (ExecuteAfterSelectService) ServiceFactoryManager.getService(bizName);
		} else {
			ServiceNameEditor pname = new ServiceNameEditor();
			pname.setAsText(bizName);
			
			return (ExecuteAfterSelectService) ServiceManagerFactory.getServiceObject((ServiceName) pname.getValue());
		}
	}
}
