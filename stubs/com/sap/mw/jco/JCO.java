/*
 * Stand-in, written from this tree's callers, for the version-2 remote-function connector (package com.sap.mw.jco).
 * No remote system is contacted. Function metadata comes from jco-functions.xml (com.sap.standin.Def); execute() copies
 * each from="X" parameter into its target and rewinds the tables (com.sap.standin.Rec). A client pool only records its
 * logon data and how many clients are out: getClient checks the data (client 3 digits, system number 2 digits, user,
 * password, host) and the pool size. createClient gives a client that is not connected, as the real one does: connect()
 * checks the same data, and execute() fails until then.
 */
package com.sap.mw.jco;

import com.sap.standin.Def;
import com.sap.standin.Fld;
import com.sap.standin.Rec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JCO {
    public static final int TYPE_INT = Def.INT, TYPE_INT1 = Def.INT1, TYPE_INT2 = Def.INT2, TYPE_FLOAT = Def.FLOAT,
            TYPE_DATE = Def.DATE, TYPE_TIME = Def.TIME, TYPE_BYTE = Def.BYTE, TYPE_XSTRING = Def.XSTRING,
            TYPE_STRUCTURE = Def.STRUCTURE, TYPE_TABLE = Def.TABLE;

    private static final Map<String, Pool> pools = new HashMap<>();

    private static final class Pool {
        final int max;
        final String logonProblem;
        final Set<Client> out = new HashSet<>();

        Pool(int max, String logonProblem) { this.max = max; this.logonProblem = logonProblem; }
    }

    public static synchronized void addClientPool(String pool, int max, String client, String user, String passwd,
            String lang, String ashost, String sysnr) {
        pools.put(pool, new Pool(max, Rec.logonProblem(client, user, passwd, ashost, sysnr)));
    }

    /** An unknown pool is ignored. */
    public static synchronized void removeClientPool(String pool) {
        pools.remove(pool);
    }

    public static synchronized Client getClient(String pool) {
        Pool p = pools.get(pool);
        if (p == null) throw new IllegalArgumentException("no client pool " + pool);
        if (p.logonProblem != null) throw new IllegalStateException("logon to pool " + pool + " failed: " + p.logonProblem);
        if (p.out.size() >= p.max) throw new IllegalStateException("client pool " + pool + " exhausted: " + p.max + " clients out");
        Client c = new Client(pool, null);
        p.out.add(c);
        return c;
    }

    public static synchronized void releaseClient(Client c) {
        Pool p = c == null || c.pool == null ? null : pools.get(c.pool);
        if (p != null) p.out.remove(c);
    }

    public static Client createClient(String client, String user, String passwd, String lang, String ashost, String sysnr) {
        return new Client(null, Rec.logonProblem(client, user, passwd, ashost, sysnr));
    }

    public static synchronized IRepository createRepository(String name, String pool) {
        if (!pools.containsKey(pool)) throw new IllegalArgumentException("no client pool " + pool);
        return new Repository(name, null);
    }

    public static class Client {
        private final String pool, logonProblem;
        private boolean alive;

        Client(String pool, String logonProblem) {
            this.pool = pool;
            this.logonProblem = logonProblem;
            alive = pool != null;
        }

        public void connect() {
            if (logonProblem != null) throw new IllegalStateException("logon failed: " + logonProblem);
            alive = true;
        }

        public void execute(Function f) {
            if (!alive) throw new IllegalStateException("client is not connected");
            Rec.execute(f.imports, f.exports, f.tables);
        }

        public boolean isAlive() { return alive; }

        public boolean isPooled() { return pool != null; }

        public void disconnect() { alive = false; }
    }

    /** Function metadata is read from the definition file on first use. */
    public static class Repository implements IRepository {
        private Map<String, Def.Func> funcs;

        public Repository(String name, Client client) {}

        /** A fresh function per call; null for an unknown name. */
        public synchronized IFunctionTemplate getFunctionTemplate(String name) {
            if (funcs == null) funcs = Def.load();
            Def.Func f = funcs.get(name);
            return f == null ? null : () -> new Function(f);
        }
    }

    public static class Function {
        private final ParameterList imports, exports, tables;

        Function(Def.Func f) {
            imports = new ParameterList(f.imports);
            exports = new ParameterList(f.exports);
            tables = new ParameterList(f.tables);
        }

        public ParameterList getImportParameterList() { return imports; }

        public ParameterList getExportParameterList() { return exports; }

        public ParameterList getTableParameterList() { return tables; }

        /** The definition file declares no exceptions of the remote function, so there are none. */
        public AbapException getException(String key) { return null; }

        public AbapException[] getExceptionList() { return null; }
    }

    public static class AbapException extends RuntimeException {}

    public abstract static class Record extends Rec {
        Record(Def[] defs, boolean table) { super(defs, table); }

        protected Rec make(Def d) { return d.type == Def.TABLE ? new Table(d.fields) : new Structure(d.fields); }

        public Field getField(int i) { return new Field(this, i); }
    }

    public static class ParameterList extends Record {
        ParameterList(Def[] defs) { super(defs, false); }

        /** Null for an unknown name. */
        public Field getField(String name) {
            int i = index(name);
            return i < 0 ? null : new Field(this, i);
        }

        /** Null for an unknown name or a field that is no table. */
        public Table getTable(String name) {
            int i = index(name);
            return i >= 0 && defs[i].type == Def.TABLE ? (Table) value(i) : null;
        }
    }

    public static class Structure extends Record {
        Structure(Def[] defs) { super(defs, false); }
    }

    public static class Table extends Record {
        Table(Def[] defs) { super(defs, true); }
    }

    public static class Field extends Fld {
        Field(Rec rec, int index) { super(rec, index); }

        public Structure getStructure() { return (Structure) structure(); }
    }
}
