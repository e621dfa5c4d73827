/*
 * Adapts a JDBC Connection to TransactionResource, acting on commit, rollback and close only while
 * the connection is still open.
 */
package tit.service.resource.jdbc;

import java.sql.Connection;

import tit.service.jdbc.TitJdbcConnection;
import tit.service.resource.TransactionResource;

/**
 * Transaction resource wrapping a jdbc Connection.
 * 
 */
public class JdbcConnectionTransactionResource implements TransactionResource {
	private Connection mCon = null;

	public JdbcConnectionTransactionResource(Connection con) {
		mCon = con;
	}

	public void commit() throws Exception {
		// Commit is skipped under auto-commit, where each statement is already committed and JDBC
		// rejects an explicit commit.
		if (!mCon.isClosed() && !mCon.getAutoCommit())
			mCon.commit();
	}

	public void rollback() throws Exception {
		if (!mCon.isClosed())
			mCon.rollback();
	}

	public void close() throws Exception {
		if (!mCon.isClosed()) {
			// A TitJdbcConnection is ended through trueClose instead of its plain close.
			if (mCon instanceof TitJdbcConnection)
				((TitJdbcConnection) mCon).trueClose();
			else
				mCon.close();
		}
	}

	public Object getResource() {
		return mCon;
	}
}
