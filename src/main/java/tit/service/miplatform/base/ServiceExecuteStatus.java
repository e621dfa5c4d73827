package tit.service.miplatform.base;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.Variant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tit.biz.BusinessContext;
import tit.service.miplatform.MiplatformBusinessContext;
import tit.service.miplatform.action.DefaultServiceRequest;
import tit.service.miplatform.action.ServiceRequest;

public class ServiceExecuteStatus {
	/**
	 * 요청 내용.
	 */
	protected Dataset dsRequest = null;
	
	/**
	 * Business Context.
	 */
	protected BusinessContext ctx = null;

	/**
	 * Variable List.
	 */
	protected Map variable = null;
	/**
	 * 현재 레코드 위치.
	 */
	protected int currow = -1;
	/**
	 * 현재 Request.
	 */
	protected ServiceRequest currReq = null;

	/**
	 * 요청 Dataset으로 실행 상태를 생성한다.
	 */
	public ServiceExecuteStatus(Dataset dsReq){
		this(dsReq, null);
	}
	
	/**
	 * 요청 Dataset과 Business Context로 실행 상태를 생성하고 입력 변수를 복사한다.
	 */
	public ServiceExecuteStatus(Dataset dsReq, BusinessContext context){		
		this.dsRequest = dsReq;
		this.ctx = context;

		this.variable = new HashMap();
		
		// 컨텍스트 없이 만든 상태에는 입력 변수가 없다.
		Iterator vi = context == null ? Collections.emptyIterator() : context.getInputVariableList().getMapIter();
		Map.Entry ve;
		String key;
		Variant v;
		
		while(vi.hasNext()) {
			ve = (Map.Entry) vi.next();
			key = (String) ve.getKey();
			v = (Variant) ve.getValue();
			
			if (v.isInteger()) {
				variable.put(key, v.getInteger());
			} else if (v.isDouble()) {
				variable.put(key, v.getDouble());
			} else if (v.isString()) {
				variable.put(key, v.getString());
			} else {
				variable.put(key, v.getObject());
			}
		}
	}
	

	public Dataset getStatusData(){
		return dsRequest;
	}

	/**
	 * 다음 서비스 Request를 생성한다. 요청 레코드가 끝났으면 null을 반환한다.
	 * 
	 * @return 다음 서비스 요청, 없으면 null
	 * @throws Exception 예외가 발생한 경우
	 */
	public ServiceRequest next() throws Exception {
		currow += 1;
		
		if(currow >= dsRequest.getRowCount()) {
			return null;
		}
		
		
		DefaultServiceRequest req = new DefaultServiceRequest(dsRequest, currow);
		
		req.addDatasetList(ctx == null ? new DatasetList() : ctx.getInputDatasetList());

		// 변수 목록.
		req.setVariableList(variable);

		// 컨텍스트 없이 만든 상태는 입력 Dataset 없이 명령만 실행한다.
		if (ctx == null) {
			currReq = req;
			return req;
		}
		
		req.setEncoding(ctx.getCharset());
		
		if (req.getType().equals("CSV")) {
			ctx.setOutput("CSV");
			req.setCSVOutStream(ctx.getOutputStream());
		}
		
		if (req.getType().equals("CSV_ZIP")) {
			ctx.setOutput("CSV");
			req.setCSVOutStream(((MiplatformBusinessContext) ctx).getZipStream());
		}

		// 사용자 정보.
		if(ctx.getUserInfo() != null) {
			req.setSessionInfo(ctx.getUserInfo());
		}
		
		currReq = req;

		return req;
	}
	
	public ServiceRequest getCurrentRequest() {
		return currReq;
	}
	
	/**
	 * 현재 레코드 실행 여부를 설정한다.
	 * 
	 * @param bExec 실행한 레코드인 경우 true 그렇지 않으면 false
	 */
	public void setExec(boolean bExec){
		if (currow < 0) return;

		dsRequest.setColumn(currow, "EXEC", bExec ? "Y" : "N");
	}
	
	/**
	 * 현재 레코드 실행 정보를 설정한다.
	 * 
	 * @param bExec 실행한 레코드인 경우 true 그렇지 않으면 false
	 * @param execCnt 실행한 레코드인 경우 영향을 받은 건수
	 */
	public void setExec(boolean bExec, int execCnt){
		if (currow < 0) return;

		dsRequest.setColumn(currow, "EXEC", bExec ? "Y" : "N");
		dsRequest.setColumn(currow, "EXEC_CNT", execCnt);
	}
	
	/**
	 * 현재 레코드 실행 정보를 설정한다.
	 * 
	 * @param execCnt 실행한 레코드인 경우 영향을 받은 건수
	 */
	public void setExecCnt(int execCnt){
		setExec(true, execCnt);
	}
	
	/**
	 * 현재 레코드 실패 여부를 설정한다.
	 * 
	 * @param bFail 실패한 경우 true 그렇지 않으면 false
	 */
	public void setFail(boolean bFail){
		if (currow < 0) return;

		dsRequest.setColumn(currow, "FAIL", bFail ? "F" : "S");
	}

	/**
	 * 현재 레코드 실패 메시지를 설정한다.
	 * 
	 * @param bFail 실패한 경우 true 그렇지 않으면 false
	 * @param failmsg 실패시 메시지
	 */
	public void setFail(boolean bFail, String failmsg){
		if (currow < 0) return;

		dsRequest.setColumn(currow, "FAIL", bFail ? "F" : "S");
		dsRequest.setColumn(currow, "FAIL_MSG", failmsg);
	}

	/**
	 * 현재 레코드 실패 정보를 설정한다.
	 * 
	 * @param e 발생한 예외
	 */
	public void setFail(Throwable e){
		if (currow < 0) return;

		dsRequest.setColumn(currow, "FAIL", "E");
		dsRequest.setColumn(currow, "FAIL_MSG", e.getMessage());
	}

	/**
	 * 현재 레코드에 추가적인 메시지를 설정한다.
	 * 
	 * @param msg 추가 메시지
	 */
	public void setMsg(String msg){
		if (currow < 0) return;

		dsRequest.setColumn(currow, "MSG", msg);
	}

	/**
	 * 현재 레코드의 추가 메시지를 돌려준다.
	 */
	public String getMsg(){
		return currow < 0 ? "" : dsRequest.getColumnAsString(currow, "MSG");
	}

}
