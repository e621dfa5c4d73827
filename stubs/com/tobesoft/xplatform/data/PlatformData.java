// Stand-in, written from this tree's callers, for the library class of the same name:
// the datasets and variables of one request or response.
package com.tobesoft.xplatform.data;

public class PlatformData {
	private DataSetList dataSets = new DataSetList();
	private VariableList variables = new VariableList();

	public DataSetList getDataSetList() { return dataSets; }
	public VariableList getVariableList() { return variables; }
	public void setDataSetList(DataSetList l) { dataSets = l; }
	public void setVariableList(VariableList l) { variables = l; }
}
