package tit.service.sapjco;

import com.sap.mw.jco.JCO;
import com.tobesoft.platform.data.Dataset;

/** 
 * RFC 
 * 
 *  - JCO의 SAP 인터페이스를 사용하여 호출한다.
 *  - 입력값, RFC Table, 출력값은 Dataset으로 주고받는다.
 */
public interface Rfc {
	/** call method. RFC를 발동한다. */
    public void execute()throws RfcException;
	/** export Parameter list. */
    public JCO.ParameterList getExportParameterList();
	/** import Parameter list. */
    public JCO.ParameterList getImportParameterList();
	/** table Parameter list. */
    public JCO.ParameterList getTableParameterList();
    
    /** exception 리스트를 얻는다. */
    public JCO.AbapException[] getExceptionList();
    /** exception을 얻는다. */
    public JCO.AbapException getException(String exceptionStatus);
    /** Table 을 얻는다. */
    public JCO.Table getTable(String exportName);
    /** Export Value의 값을 얻는다. */
    public Object getExportValue(String exportName);
    /** import parameter에 값을 세팅한다. */
    public void setImportValue(String exportName, Object value);
    /** Export Value 값들중 리스트만 Dataset로 변환. 상태,에러값을 알수있다. */
    public Dataset getDatasetFromExportParameter();
    /** Export Table 에서 Dataset을 뽑아낸다. */
    public Dataset getDatasetFromJcoTable(String rfcTableName);
    /** import Parameter에 값을 세팅한다. */
    public void setImportParameterFromDataset(Dataset importDs);
    /** RFC Table 에 Dataset 값을 세팅한다. */
    public void setJcoTableFromDataset(Dataset tableDs, String rfcTableName);
    
}
