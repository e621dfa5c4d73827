/*
 * Tracks the walk through a command dataset, one row per service request, and writes the outcome
 * of each row back into that dataset. The context's input variables are copied once into a map
 * that every request shares. next() advances the row and builds a DefaultServiceRequest from it
 * with the context's input datasets, variables, charset and user info. For CSV types it also
 * switches the context to CSV output. The setters write EXEC, EXEC_CNT, FAIL, FAIL_MSG and MSG on
 * the current row and do nothing before the first next().
 */
package tit.service.xplatform.base;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.VariableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tit.biz.xplatform.XPlatformBusinessContext;
import tit.service.xplatform.XplatformBusinessContextImpl;
import tit.service.xplatform.action.DefaultServiceRequest;
import tit.service.xplatform.action.ServiceRequest;

public class ServiceExecuteStatus {
		protected DataSet dsRequest=null;
		protected XPlatformBusinessContext ctx=null;
		protected Map variable=null;
		/**
		 * Starts at -1 before the first next(). Every setter ignores writes while it is below
		 * zero.
		 */
		protected int currow=-1;
		protected ServiceRequest currReq=null;
		public ServiceExecuteStatus(DataSet dsRequest){
			// Leaves ctx null and the variable map empty.
			this(dsRequest,null);
		}
		public ServiceExecuteStatus(DataSet dsRequest,XPlatformBusinessContext ctx){
			this.dsRequest=dsRequest;
			this.ctx=ctx;
			variable=new HashMap();
			if(ctx!=null){
			VariableList inputVariableList=ctx.getInputVariableList();
			Object o;
			// Each input variable's object value is stored under its key.
			for(String key:(List<String>)(List)inputVariableList.keyList()){
				o=inputVariableList.get(key).getObject();
				variable.put(key,o);				
			}
			}
		}
		public DataSet getStatusData(){
			return dsRequest;
		}
		public ServiceRequest next()throws Exception{
			currow++;
			// For a 3-row dataset, the calls give rows 0, 1 and 2, and then null with currow at 3,
			// which ends the caller's loop.
			if(currow >=dsRequest.getRowCount()) return null;
			//dsRequest의 column 이름에 맞춰서 ServiceRequest 로 변환함...
			DefaultServiceRequest request=new DefaultServiceRequest(dsRequest,currow);
			request.addDatasetList(ctx.getInputDatasetList());
			
			request.setVariableList(variable);			
			request.setEncoding(ctx.getCharset());
			if(request.getType().equals("CSV")){
				ctx.setOutput("CSV");
				request.setCSVOutStream(ctx.getOutputStream());
			}
			// "CSV_ZIP" writes to the zip stream, which needs the context to be an
			// XplatformBusinessContextImpl for the cast.
			if(request.getType().equals("CSV_ZIP")){
				ctx.setOutput("CSV");
				request.setCSVOutStream(((XplatformBusinessContextImpl)ctx).getZipStream());
			}
			if(ctx.getUserInfo()!=null) request.setSessionInfo(ctx.getUserInfo());
			currReq=request;
			return request;
		}
		public ServiceRequest getCurrentRequest(){
			return currReq;
		}
		public void setExec(boolean exec){
			if(currow <0) return;
			dsRequest.set(currow, "EXEC", exec?"Y":"N");			
		}
		public void setExec(boolean exec,int cnt){
			if(currow <0) return;
			dsRequest.set(currow, "EXEC", exec?"Y":"N");
			dsRequest.set(currow, "EXEC_CNT", cnt);			
		}
		public void setExecCnt(int cnt){
			setExec(true,cnt);
		}
		public void setFail(boolean fail){
			if(currow <0) return;
			dsRequest.set(currow, "FAIL", fail?"F":"S");			
		}
		public void setFail(boolean fail,String msg){
			if(currow <0) return;
			dsRequest.set(currow, "FAIL", fail?"F":"S");	
			dsRequest.set(currow, "FAIL_MSG", msg);
		}
		public void setFail(Throwable e){
			if(currow <0) return;
			// "E" marks an exception, apart from the "F" and "S" written by the boolean forms.
			dsRequest.set(currow, "FAIL", "E");
			dsRequest.set(currow, "FAIL_MSG", e.getMessage());
		}
		public void setMsg(String msg){
			if(currow <0) return;
			dsRequest.set(currow, "MSG", msg);
		}
		public String getMsg(){
			// Returns an empty string before the first row.
			return currow <0 ? "" : dsRequest.getString(currow, "MSG");
		}
}
