// Stand-in, written from this tree's callers, for the library class of the same name:
// prints datasets and variables in this stand-in's wire XML (see XmlFormat).
package com.tobesoft.xplatform.data;

public class Debugger {
	public String detail(DataSetList list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list != null && i < list.size(); i++)
			XmlFormat.dataSet(sb, list.get(i));
		return sb.toString();
	}

	public String detail(VariableList list) {
		StringBuilder sb = new StringBuilder();
		XmlFormat.vars(sb, list);
		return sb.toString();
	}
}
