/*
 * Adds CSV-streaming settings to SqlRequest: the mode flag, a writer or byte stream, an encoding,
 * rows per flush and a current row index, plus delete-row and order flags. The executor in this
 * package reads these while it runs a query and binds parameters.
 */
package tit.service.sqlmap.dataset;

import java.io.OutputStream;
import java.io.Writer;

import tit.service.sqlmap.SqlRequest;

public interface DatasetSqlRequest extends SqlRequest {
	public boolean isCsvMode();
	public void setCsvMode(boolean iscsv);
	public void setCsvWriter(Writer pw);
	public Writer getCsvWriter();
	public OutputStream getCsvStream();
	public void setCsvStream(OutputStream ps);
	public void setRowIndex(int rowindex);
	public void setEncoding(String encoding);
	public String getEncoding();
	public void setDeleteRow(boolean isDeleteRow);
	public boolean isDeleteRow();
	public int getSendRowCount();
	public void setSendRowCount(int sendRow);
	public void setUseOrder(boolean isUseOrder);
	public boolean isUseOrder();
	public int getRowIndex();
}
