/*
 * Runs a client request described row by row in the "ds_cmd" command dataset. execute resolves one
 * business service from the biz name and turns each row into a DefaultServiceRequest through
 * createServiceRequest. It then sends each request either to an after-select service (type AS) or
 * to the business service's executeSql. Output datasets are added to the context in row order, and
 * a row with USE_INPUT "Y" also feeds its output back into the input dataset list for later rows.
 */
package tit.service.miplatform.action;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.Variant;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.beans.ServiceNameEditor;
import tit.biz.AbstractAction;
import tit.biz.BusinessContext;
import tit.service.business.ServiceFactoryManager;
import tit.service.miplatform.MiplatformBusinessContext;
import tit.service.miplatform.service.DefaultMiplatformService;
import tit.service.util.miplatform.ExecuteAfterSelectService;

public class DefaultActionService extends AbstractAction implements
		DefaultActionServiceMBean {

	private static final String C_DEFAULT_CMD_DS_NAME = "ds_cmd";
	
	/**
	 * Explicit after-select service name; when it is null or empty, execute derives a name from
	 * the biz name.
	 */
	private String mSelectExBizName = null;
	
	public DefaultActionService(){
		super();		
	}
	
	/**
	 * A missing command dataset ends with an error result and no rows run. "OK" is set only after
	 * every row completes, so an exception from any row skips it.
	 */
	public void execute(BusinessContext pContext) throws Throwable{
		DefaultMiplatformService service = null;
		ExecuteAfterSelectService afSelectService = null;
		
		Dataset cmdDs = pContext.getInputDataset(C_DEFAULT_CMD_DS_NAME);
		Dataset outDs = null;
		if(cmdDs == null){
			pContext.makeErrorResult("Command dataset is null.");
			return;
		}		
		
		DefaultServiceRequest req = null;
		// The business service is looked up once for all rows. A name registered in the factory
		// wins; otherwise the text is parsed into a ServiceName and fetched from the service
		// manager.
		if(ServiceFactoryManager.contains(getBizName())){
			service = (DefaultMiplatformService)ServiceFactoryManager.
				getService(getBizName());
		}else{
			ServiceNameEditor editor = new ServiceNameEditor();
			editor.setAsText(getBizName());
			service = (DefaultMiplatformService)ServiceManagerFactory.
					getServiceObject((ServiceName)editor.getValue());			
		}
		for(int i = 0; i < cmdDs.getRowCount(); i++){
			req = createServiceRequest(pContext, cmdDs, i);
			
			// 요청에 서버 charset을 설정
			req.setEncoding(pContext.getCharset());
			
			if(req.getType().equals(ServiceRequest.AFTER_SELECT)){
				String biz = mSelectExBizName;
				
				// Derives the name by capitalising the first letter, e.g. biz name "member" gives
				// "afterMember"; the biz name must be non-empty here.
				if(biz == null || biz.equals("")){
					biz = "after"+Character.toUpperCase(getBizName().charAt(0))
					+ getBizName().substring(1);	
				}
				
				if(ServiceFactoryManager.contains(biz)){
					afSelectService = (ExecuteAfterSelectService)ServiceFactoryManager.
						getService(biz);
				}else{
					ServiceNameEditor editor = new ServiceNameEditor();
					editor.setAsText(biz);
					afSelectService = (ExecuteAfterSelectService)ServiceManagerFactory.
							getServiceObject((ServiceName)editor.getValue());			
				}
				// The after-select service receives the row's SQL, update and insert ids, the
				// whole input dataset list and the converted variables, not the request itself.
				outDs = afSelectService.execute(req.getSqlId(), req.getUpdateSqlId(), 
						req.getInsertSqlId(), pContext.getInputDatasetList(), req.getVariableList());
				if(outDs != null)
					pContext.addOutputDataset(outDs);					
			}else{
				outDs = service.executeSql(req);
				if(outDs != null){
					pContext.addOutputDataset(outDs);
					// Registering the output under its own id lets later command rows read it as
					// input, so row order matters.
					if(req.getUseInput().equals("Y"))
						pContext.getInputDatasetList().addDataset(outDs.getId(), outDs);
				}
			}
		}
			
		pContext.makeSuccessResult("OK");
	}
	
	/**
	 * DefaultServiceRequest 객체 생성 메소드
	 * @param pContext BusinessContext
	 * @param dataset Dataset
	 * @param idx 명령 dataset의 행 번호
	 * @return DefaultServiceRequest
	 */
	protected DefaultServiceRequest createServiceRequest(BusinessContext pContext, 
			Dataset dataset, int idx){
		// Every request shares the context's input dataset list reference, as addDatasetList only
		// stores it.
		DefaultServiceRequest req = new DefaultServiceRequest(dataset, idx);
		req.addDatasetList(pContext.getInputDatasetList());
		
		Map varList = new HashMap();
		Iterator iter = pContext.getInputVariableList().getMapIter();
		Map.Entry ent = null;
		Variant varVlaue = null;
		String sKey = null;
		
		// Converts each request variable to a plain Java value, testing integer, then double, then
		// string, and falling back to the raw object; e.g. an integer Variant 5 becomes Integer 5.
		while(iter.hasNext()){
			ent = (Map.Entry)iter.next();
			sKey = (String)ent.getKey();
						
			varVlaue = (Variant)ent.getValue();
			
			if(varVlaue.isInteger()){
				varList.put(sKey, Integer.valueOf(varVlaue.getInteger()));
			}else if(varVlaue.isDouble()){
				varList.put(sKey, Double.valueOf(varVlaue.getDouble()));
			}else if(varVlaue.isString()){
				varList.put(sKey, varVlaue.getString());
			}else{
				varList.put(sKey, varVlaue.getObject());
			}
		}
		req.setVariableList(varList);			
		
		// Both CSV types switch the context to CSV output and give the request a stream to write
		// to. The zipped form takes its stream from the context, which must be a
		// MiplatformBusinessContext for the cast.
		if(req.getType().equals(ServiceRequest.OUT_CSV)){
			pContext.setOutput(ServiceRequest.OUT_CSV);
			req.setCSVOutStream(pContext.getOutputStream());
		}else if(req.getType().equals(ServiceRequest.OUT_CSV_ZIP)){
			
			pContext.setOutput(ServiceRequest.OUT_CSV);
			try {
				req.setCSVOutStream(((MiplatformBusinessContext)pContext).getZipStream());
			} catch (IOException e) {
				// A failure opening the zip stream is recorded as an error result and then
				// rethrown unchecked, because this method declares no checked exceptions.
				pContext.makeErrorResult(e);
				throw new RuntimeException(e);
			}
		}
		
		if(pContext.getUserInfo() != null)
			req.setSessionInfo(pContext.getUserInfo());
		
		return req;
	}
	
	/**
	 * Returns the name of the after-select service.
	 */
	public String getSelectExBizName() {
		return mSelectExBizName;
	}
	
	/**
	 * Sets the name of the after-select service. If not set, "after" + biz name is used.
	 * @param selectExBizName
	 */	
	public void setSelectExBizName(String selectExBizName) {
		this.mSelectExBizName = selectExBizName;
	}
	
	/**
	 * Rebuilds a bare request for each command row and joins their toString text with newlines;
	 * returns an empty string when there is no command dataset.
	 */
	protected String getInputRequestForError(BusinessContext pContext){
		Dataset cmdDs = pContext.getInputDataset(C_DEFAULT_CMD_DS_NAME);
		if(cmdDs == null)
			return "";
		
		StringBuffer strBuf = new StringBuffer();
		DefaultServiceRequest req = null;
		for(int i = 0; i < cmdDs.getRowCount(); i++){
			req = new DefaultServiceRequest(cmdDs, i);
			strBuf.append(req.toString());
			strBuf.append("\n");
		}
		return strBuf.toString();
	}
}
