/*
 * Contract for calling one remote SAP function: fill imports and tables from values or Datasets,
 * execute, then read exports and tables back as values, Datasets or CSV. An optional ValueHelper
 * converts values, and a CSV stream redirects Dataset output.
 */
package tit.service.sapjco3;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.tobesoft.platform.data.Dataset;

import java.io.OutputStream;

public interface Rfc {
	public void execute() throws RfcException;
	public JCoParameterList getExportParameterList();
	public JCoParameterList getImportParameterList();
	public JCoParameterList getTableParameterList();
	public AbapException[] getExceptionList();
	public AbapException getException(String name);
	public JCoTable getTable(String name);

	
	public Object getExportValue(String name);
	public void setImportValue(String name, Object value);
	public Dataset getDatasetFromJcoTable(String name);
	public Dataset getDatasetFromExportParameter();
	public Dataset getDatasetFromExportParameter(String dsName);

	public void setJcoTableFromDataset(Dataset ds, String name);
	public void setImportParameterFromDataset(Dataset ds);
	
	public void setValueHelper(ValueHelper helper);
	
	public void setCsvStream(OutputStream stream, String encoding);
	
}
