package tit.service.miplatform.jco;

import com.tobesoft.platform.data.Dataset;

import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.biz.AbstractAction;
import tit.biz.BusinessContext;
import tit.service.sapjco3.Rfc;
import tit.service.sapjco3.RfcFactory;

public class DefaultJcoAction extends AbstractAction {
	
	private static final String C_DEFAULT_CMD_DS_NAME	= "ds_jco"; // jco 명령어가 포함된 데이터셋 이름
	
	private static final String TYPE_SINGLE = "is";
	private static final String TYPE_TABLE = "it";
	private static final String TYPE_RESULT_SINGLE = "os";
	private static final String TYPE_RESULT_TABLE = "ot";
	private ServiceName mRfcFactoryServiceName = null; // RfcFactory 서비스 이름 (ResourceFactory 가 아니므로 ResourceFactoryServiceName 과 따로 둔다)
	public void setRfcFactoryServiceName(ServiceName name){ mRfcFactoryServiceName = name; }
	
	
	/**
	 * ds_jco 데이터셋을 이용하여 Jco를 수행한다. 
	 *  ds_jco 데이터셋은 다음의 구조를 가진다.
	 *  ** type : is:importParameter / it:importTable / os:exportParameter / ot:exportTable
	 *  단순 명령어 처리의 경우 물리적으로 파일을 만들 필요 없이 ds_jco data 를 만든 후 변수를 설정하고 action을 delegate한다.
	 *  처리결과는 ds 컬럼에 지정한 이름의 데이터셋으로 돌아오는 것이 기본이지만 CSV를 받고 싶은 경우에는 변수에서 CSV를 설정해야한다. 
	 *  
	 *   ds_jco.addColumn('ds', 'String')
	 *   ds_jco.addColumn('rfc', 'String')
	 *   ds_jco.addColumn('type', 'String')
	 *   ds_jco.addColumn('table', 'String')
	 *   
	 *   ds_jco.addRow();
	 *   ds_jco.setColumn(0, 'ds', 'ds_jco');
	 *   ds_jco.setColumn(0, 'rfc', 'MSC0001');
	 *   ds_jco.setColumn(0, 'type', 'is');
	 *   
	 *   ds_jco.addRow();
	 *   ds_jco.setColumn(1, 'ds', 'ds_table');
	 *   ds_jco.setColumn(1, 'rfc', 'MSC0001');
	 *   ds_jco.setColumn(1, 'type', 'it');
	 *   ds_jco.setColumn(1, 'table', 'T_TEST');
	 *   
	 *   ds_jco.addRow();
	 *   ds_jco.setColumn(2, 'ds', 'L_UDATE');
	 *   ds_jco.setColumn(2, 'rfc', 'MSC0001');
	 *   ds_jco.setColumn(2, 'type', 'os');
	 *   
	 *   ds_jco.addRow();
	 *   ds_jco.setColumn(3, 'ds', 'L_TEST_DATA');
	 *   ds_jco.setColumn(3, 'rfc', 'MSC0001');
	 *   ds_jco.setColumn(3, 'type', 'os');
	 *   
	 *   ds_jco.addRow();
	 *   ds_jco.setColumn(4, 'ds', 'ds_table');
	 *   ds_jco.setColumn(4, 'rfc', 'MSC0001');
	 *   ds_jco.setColumn(4, 'type', 'ot');
	 *   ds_jco.setColumn(4, 'table', 'T_TEST');
	 *   
	 *  transaction.addVariable("rfc", "MSC0001");
	 *  transaction.addVariable("cvs", "");
	 */
	public void execute(BusinessContext businessContext) throws Exception {
		Dataset dataset = businessContext.getInputDataset( C_DEFAULT_CMD_DS_NAME);
		if(dataset == null){
			businessContext.makeErrorResult("Jco dataset is null.");
			return;
		}
		
		String fcn_name = businessContext.getInputVariable("rfc"); // Function name loaded on SAP
		if(fcn_name		== null	|| fcn_name.equals("")){
			businessContext.makeErrorResult("Function name is null.[use variable: 'rfc=rfc name']");
			return;
		}
		
		RfcFactory rfcFactory = ( RfcFactory)ServiceManagerFactory.getService( mRfcFactoryServiceName);
		if( rfcFactory == null)
		{
			businessContext.makeErrorResult("RfcFactory is not found.");
			return;
		}
		
		Rfc rfc = rfcFactory.createRfc( fcn_name);
		String ds_name = "";
		String ds_type = "";
		String ds_it_name = "";
		
		
		/*******************************************************************************
		 * Jco 파라메터(import) 처리를 위임, 
		 * parameter 의 경우 미플의 jco 호출시 호출한 데이터셋이름 자체의 데이터를 사용한다.
		 ******************************************************************************/
		for (int i= 0; i < dataset.getRowCount(); i++)
		{
			String FcnName = dataset.getColumnAsString(i,"rfc");
			
			if(FcnName == null || (fcn_name	!= null && !fcn_name.equals(FcnName)))	continue;
			
			ds_name = dataset.getColumnAsString(i, "ds");	// Dataset ID, Name of RFC parameter , actually only at calling.
			
			// Use dataset name as input parameter instead of input parameter.
			Dataset importDs = businessContext.getInputDataset(ds_name);
			if(importDs == null)
				continue;
			
			ds_type = dataset.getColumnAsString(i, "type");	// Type of parameter is, import
			
			if(ds_type.equals(TYPE_SINGLE))
				rfc.setImportParameterFromDataset(importDs);	// SAP Import parameter is setting.
			else if(ds_type.equals(TYPE_TABLE)){
				
				ds_it_name = dataset.getColumnAsString(i, "table");
				
				rfc.setJcoTableFromDataset(importDs, ds_it_name);
			}
		}
		rfc.execute(); // Jco 호출
		
		if(rfc.getExceptionList() != null && rfc.getExceptionList().length > 0){
			// Jco 처리 중 에러 발생.
			businessContext.makeErrorResult(rfc.getExceptionList()[0]);
			return;
		}
		
		/*******************************************************************************
		 *  Result or table is returned to the dataset named in the 'ds' column.
		*******************************************************************************/
		
		// CSV 처리
		String v_cvs = businessContext.getInputVariable("cvs"); // CSV
		boolean csv_use = false;
		if(v_cvs != null && v_cvs.equalsIgnoreCase("y")){// CSV 스트림 처리
				csv_use = true;
				String charset = businessContext.getInputVariable("encoding");
				if(charset == null || charset.equals(""))
					charset = businessContext.getCharset();
				rfc.setCsvStream(businessContext.getOutputStream(), charset);
				businessContext.setOutput( "CSV");	// 출력형태를 알려준다.
		}
		
		String dsname = "";
		/*******************************************************************************
		 * Export parameter / table dataset
		*******************************************************************************/
		for (int i= 0; i < dataset.getRowCount(); i++)
		{
			String v_fcn_name = dataset.getColumnAsString(i, "rfc");
			
			if(v_fcn_name == null || (fcn_name	!= null && !fcn_name.equals(v_fcn_name))) continue;
			
			ds_type = dataset.getColumnAsString(i, "type"); // 'os' means exportstructure parameter, 'ot' means export table
			dsname = dataset.getColumnAsString(i, "ds");
			
			if(ds_type.equals(TYPE_RESULT_SINGLE))
			{
				Dataset o_ds = rfc.getDatasetFromExportParameter(dsname); // SAP 처리후 결과를 data set형태로 돌려받은 경우만 사용가능하다.
				if(csv_use == false && o_ds != null) businessContext.addOutputDataset(dsname, o_ds);
			}
			else if(ds_type.equals(TYPE_RESULT_TABLE))
			{
				Dataset o_ds = rfc.getDatasetFromJcoTable(dataset.getColumnAsString(i, "table")); // SAP 처리후 결과를 data set형태로 돌려받은 경우만 사용가능하다.
				if(csv_use == false && o_ds != null) businessContext.addOutputDataset(dsname, o_ds);
			}
		}
	}
}
