// Stand-in, written from this tree's callers, for the library class of the same name:
// DataSets in the order added; lookup by name gives the first match or null.
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.List;

public class DataSetList {
	private final List<DataSet> list = new ArrayList<>();

	public void add(DataSet ds) { list.add(ds); }
	public DataSet get(int i) { return list.get(i); }
	public int size() { return list.size(); }

	public DataSet get(String name) {
		for (DataSet ds : list)
			if (name != null && name.equals(ds.getName())) return ds;
		return null;
	}
}
