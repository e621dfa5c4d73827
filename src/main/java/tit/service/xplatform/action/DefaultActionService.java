/*
 * Reads the "ds_cmd" command dataset and runs one service request per row, in row order. Rows of
 * type "AS" go to an after-select service; every other row goes to executeSql on a business
 * service found by the configured biz name. Each service is looked up in ServiceFactoryManager
 * first, and otherwise the name is parsed with ServiceNameEditor and fetched from
 * ServiceManagerFactory. Non-null results become output datasets, and with USE_INPUT "Y" they are
 * also appended to the shared input list so later rows can read them.
 */
package tit.service.xplatform.action;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.VariableList;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.xplatform.XPlatformAbstractAction;
import tit.biz.xplatform.XPlatformBusinessContext;
import tit.service.business.ServiceFactoryManager;
import tit.service.xplatform.XplatformBusinessContextImpl;
import tit.service.xplatform.service.DefaultMiplatformService;
import tit.service.xplatform.service.ExecuteAfterSelectService;

/**
 * The Class DefaultActionService.
 */
public class DefaultActionService extends XPlatformAbstractAction implements
		DefaultActionServiceMBean {
	
	/** The Constant C_DEFAULT_CMD_DS_NAME. */
	private final static String C_DEFAULT_CMD_DS_NAME = "ds_cmd";
	
	/** The m select ex biz name. */
	private String mSelectExBizName = null;
	protected boolean mUseReturnServiceTrace = false;

	/**
	 * Instantiates a new default action service.
	 */
	public DefaultActionService() {
		super();
	}

	/**
	 * A missing command dataset records an error result and returns. The success result "OK" is
	 * set only after every row has run, so an exception from any service skips it and reaches the
	 * caller.
	 */
	public void execute(XPlatformBusinessContext pContext) throws Throwable {
		DataSet cmdDs = pContext.getInputDataset(C_DEFAULT_CMD_DS_NAME);
		if (cmdDs == null) {
			pContext.makeErrorResult("Command dataset is null.");
			return;
		}

		DefaultMiplatformService bizService = null;
		DefaultServiceRequest request = null;
		
		// service 객체 구하기
		if (ServiceFactoryManager.contains(getBizName()) == true) {
			// The business service is resolved once, before the loop, so all non-"AS" rows share
			// the same service object.
			bizService = (DefaultMiplatformService) ServiceFactoryManager
					.getService(getBizName());
		} else {
			ServiceNameEditor editor = new ServiceNameEditor();
			editor.setAsText(getBizName());
			bizService = (DefaultMiplatformService) ServiceManagerFactory
					.getServiceObject((ServiceName) editor.getValue());
		}

		// With zero rows the loop is skipped and the result is still success "OK".
		for (int i = 0; i < cmdDs.getRowCount(); i++) {
			request = createServiceRequest(pContext, cmdDs, i);
			// setEncoding ignores a null, empty or unsupported charset, which leaves the request
			// encoding null.
			request.setEncoding(pContext.getCharset());

			DataSet tmpDs = null;
			
			if (request.getType().equals("AS")) { // After Select
				// A null or empty configured name is replaced by a derived one; e.g. biz name
				// "orderBiz" gives "afterOrderBiz". The derivation calls charAt(0), which throws
				// on an empty biz name.
				String bizName = mSelectExBizName;
				if (bizName == null || bizName.equals(""))
					bizName = "after"
							+ Character.toUpperCase(getBizName().charAt(0))
							+ getBizName().substring(1);
				ExecuteAfterSelectService exBizService = null;
				
				// service 객체 구하기
				if (ServiceFactoryManager.contains(bizName) == true) {
					exBizService = (ExecuteAfterSelectService) ServiceFactoryManager
							.getService(bizName);
				} else {
					ServiceNameEditor editor = new ServiceNameEditor();
					editor.setAsText(bizName);
					exBizService = (ExecuteAfterSelectService) ServiceManagerFactory
							.getServiceObject((ServiceName) editor.getValue());
				}
				
				// Arguments go in the order SQL id, update SQL id, insert SQL id, followed by all
				// input datasets and the row's variable map.
				tmpDs = exBizService.execute(request.getSqlId(), request
						.getUpdateSqlId(), request.getInsertSqlId(), pContext
						.getInputDatasetList(), request.getVariableList());
				
				if (tmpDs != null) {
					pContext.addOutputDataset(tmpDs);
				}

			} else { // type
				tmpDs = bizService.executeSql(request);
				
				if(tmpDs != null) {
					pContext.addOutputDataset(tmpDs);
					
					// Every request holds the same input dataset list, so a dataset added here is
					// visible to the requests of later rows.
					if(request.getUseInput().equals("Y")) {
						pContext.getInputDatasetList().add(tmpDs);
					}
				}
			}
		}

		pContext.makeSuccessResult("OK");
	}

	/**
	 * Creates the service request.
	 *
	 * @param pContext the context
	 * @param pCmdDS the cmd ds
	 * @param pIdx the idx
	 * @return the default service request
	 */
	protected DefaultServiceRequest createServiceRequest(
			XPlatformBusinessContext pContext, DataSet pCmdDS, int pIdx) {
		// The request keeps a reference to the context's input dataset list; it does not copy it.
		DefaultServiceRequest rt = new DefaultServiceRequest(pCmdDS, pIdx);
		rt.addDatasetList(pContext.getInputDatasetList());

		// A new map is built for every row, copying each input variable's value object under its
		// name.
		Map varList = new HashMap();
		VariableList xVarList = pContext.getInputVariableList();
		for (String key : (List<String>) (List) xVarList.keyList()) {
			varList.put(key, xVarList.get(key).getObject());
		}

		rt.setVariableList(varList);

		// CSV and CSV_ZIP rows switch the context output to "CSV" and send rows to the plain
		// stream or the zip stream. CSV_ZIP needs the context to be an
		// XplatformBusinessContextImpl. If the zip stream fails, an error result is recorded and
		// the IOException is rethrown wrapped, which aborts execute.
		if (rt.getType().equals(ServiceRequest.OUT_CSV)) {
			pContext.setOutput("CSV");
			rt.setCSVOutStream(pContext.getOutputStream());
		} else if (rt.getType().equals(ServiceRequest.OUT_CSV_ZIP)) {
			pContext.setOutput("CSV");
			try {
				rt.setCSVOutStream(((XplatformBusinessContextImpl)pContext).getZipStream());
			} catch (IOException e) {
				pContext.makeErrorResult(e);
				throw new RuntimeException(e);
			}
		}

		// Session info stays null when the context has no user info.
		if (pContext.getUserInfo() != null)
			rt.setSessionInfo(pContext.getUserInfo());

		return rt;
	}
	
	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.DefaultActionServiceMBean#getSelectExBizName()
	 */
	public String getSelectExBizName() {
		return mSelectExBizName;
	}

	/* (non-Javadoc)
	 * @see tit.service.xplatform.action.DefaultActionServiceMBean#setSelectExBizName(java.lang.String)
	 */
	public void setSelectExBizName(String pSelectExBizName) {
		// A null or empty value makes execute fall back to the derived "after" name.
		mSelectExBizName = pSelectExBizName;
	}

	public boolean isUseReturnServiceTrace() {
		return mUseReturnServiceTrace;
	}

	public void setUseReturnServiceTrace(boolean pUseReturnServiceTrace) {
		this.mUseReturnServiceTrace = pUseReturnServiceTrace;
	}
}
