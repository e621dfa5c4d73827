// Stand-in for the UI server library's DatasetList, written from this tree's callers: datasets in
// insertion order, each under the name it was added with (or, if added without one, its current id).
// Adding under a name already present replaces that dataset in place.
package com.tobesoft.platform.data;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class DatasetList {
    private final List<String> names = new ArrayList<>();
    private final List<Dataset> sets = new ArrayList<>();

    public void addDataset(Dataset ds) { addDataset(null, ds); }

    public void addDataset(String name, Dataset ds) {
        int i = name != null ? indexOf(name) : indexOf(ds.getId());
        if (i < 0) {
            names.add(name);
            sets.add(ds);
        } else {
            names.set(i, name);
            sets.set(i, ds);
        }
    }

    private String nameAt(int i) { return names.get(i) != null ? names.get(i) : sets.get(i).getId(); }

    private int indexOf(String name) {
        for (int i = 0; name != null && i < sets.size(); i++) {
            if (name.equals(nameAt(i))) return i;
        }
        return -1;
    }

    public Dataset getDataset(int i) { return sets.get(i); }

    public Dataset getDataset(String name) {
        int i = indexOf(name);
        return i < 0 ? null : sets.get(i);
    }

    public int size() { return sets.size(); }

    /** Writes every dataset in this stand-in's XML under its list name; the charset is the writer's business. */
    public void writeTo(PrintWriter out, String charset) {
        for (int i = 0; i < sets.size(); i++) sets.get(i).write(out, nameAt(i));
        out.flush();
    }
}
