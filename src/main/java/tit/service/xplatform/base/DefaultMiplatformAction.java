/*
 * Runs each row of the "ds_cmd" input dataset as one service request and returns the results
 * through the business context. ServiceExecuteStatus walks the rows. Each row's BIZ_NAME, or the
 * inherited mBizName when it is blank, picks the service. Rows of type "AS" go to an
 * ExecuteAfterSelectService looked up under "after" plus the capitalised name, and other rows go
 * to a DefaultMiplatformService. Each returned dataset is added to the output, and the command
 * dataset, updated with per-row status columns, is added last.
 */
package tit.service.xplatform.base;

import com.tobesoft.xplatform.data.DataSet;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.xplatform.XPlatformAbstractAction;
import tit.biz.xplatform.XPlatformBusinessContext;
import tit.service.business.ServiceFactoryManager;
import tit.service.xplatform.DatasetUtility;
import tit.service.xplatform.action.ServiceRequest;

public class DefaultMiplatformAction extends XPlatformAbstractAction implements DefaultMiplatformActionMBean {
	/**
	 * Name of the input dataset that holds one command row per service call.
	 */
	private static final String C_DEFAULT_CMD_DS_NAME="ds_cmd";
	
	/**
	 * @param selectExBizName the selectExBizName to set
	 */
	public void setSelectExBizName(String selectExBizName) {
		this.mSelectExBizName = selectExBizName;
	}

	/**
	 * @return the selectExBizName
	 */
	public String getSelectExBizName() {
		return this.mSelectExBizName;
	}

	private String mSelectExBizName=null;

	public void startService()throws Exception{
		super.startService();
	}

	public void stopService()throws Exception{
		super.stopService();
	}
	public void execute(XPlatformBusinessContext ctx) throws Throwable {
		DataSet ds_cmd=ctx.getInputDataset(C_DEFAULT_CMD_DS_NAME);
		// Without the command dataset there is nothing to run, so an error result is set and no
		// output is added.
		if(ds_cmd==null){
			ctx.makeErrorResult("Command dataset is null.");
			return;
		}
		String currBizName="";
		DefaultMiplatformService bizService=null;
		ExecuteAfterSelectService afterService=null;
		
		DataSet returnDS=null;//setBizName 이 없는 요청은  mBizName 으로 수행함.
		// The status copies the context's input variables once, and every row's request shares
		// them.
		ServiceExecuteStatus status=new ServiceExecuteStatus(ds_cmd,ctx);
		
		while(status.next()!=null){
			ServiceRequest request=status.getCurrentRequest();
			
			String bizName=DatasetUtility.getString(ds_cmd, status.currow, "BIZ_NAME", "");
			if(bizName.equals("")==true){
				bizName= mBizName;
			}
			
			// Cached services are dropped only when the name changes. For rows with names A, A, B,
			// A's service is fetched once for the first two rows and fetched again for B.
			if(bizName.equals(currBizName)==false){
				bizService=null;
				afterService=null;
			}
			currBizName=bizName;
			// Datasets from "AS" rows go to the output only and are never fed back as input.
			if(request.getType().equals("AS")){
				if(afterService==null)
					afterService= getAfterBizService(currBizName);
				
				returnDS =afterService.executeService(status);
				if(returnDS!=null){
					ctx.addOutputDataset(returnDS);	
				}				
			}else{
				if(bizService==null)
					bizService= getBizService(currBizName);
				
				returnDS =bizService.executeService(status);
				if(returnDS!=null){
					ctx.addOutputDataset(returnDS);
					// A "Y" here appends the result to the context's input list, and next() hands
					// that list to every later request, so later rows can bind this dataset.
					if(request.getUseInput().equals("Y")){
						ctx.getInputDatasetList().add(returnDS);
					}
				}
			}
		}
		// A service exception propagates out of the loop before this point, so no success result
		// or command dataset is added in that case.
		ctx.addOutputDataset(ds_cmd);	// EXEC, EXEC_CNT, FAIL, FAIL_MSG, MSG written by ServiceExecuteStatus
		ctx.makeSuccessResult("OK");
	}
	
	/**
	 * Looks the name up in ServiceFactoryManager first. Otherwise it converts the name with
	 * ServiceNameEditor and fetches the object from ServiceManagerFactory. A registered object of
	 * another type fails the cast.
	 */
	protected DefaultMiplatformService getBizService(String bizName)throws Exception{
		if(ServiceFactoryManager.contains(bizName))
			return (DefaultMiplatformService)ServiceFactoryManager.getService(bizName);
		else{
			ServiceNameEditor serviceNameEdit=new ServiceNameEditor();
			serviceNameEdit.setAsText(bizName);
			return (DefaultMiplatformService)ServiceManagerFactory.getServiceObject((ServiceName)serviceNameEdit.getValue());
		}
	}
	protected  ExecuteAfterSelectService getAfterBizService(String bizName)throws Exception{
		// For example, "order" becomes "afterOrder". An empty name makes charAt(0) throw
		// StringIndexOutOfBoundsException.
		bizName="after"+Character.toUpperCase(bizName.charAt(0))+bizName.substring(1);
		if(ServiceFactoryManager.contains(bizName))
			return (ExecuteAfterSelectService)ServiceFactoryManager.getService(bizName);
		else{
			ServiceNameEditor serviceNameEdit=new ServiceNameEditor();
			serviceNameEdit.setAsText(bizName);
			return (ExecuteAfterSelectService)ServiceManagerFactory.getServiceObject((ServiceName)serviceNameEdit.getValue());
		}
	}
}
