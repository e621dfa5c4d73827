/*
 * Adapts a JCo destination to the framework's transaction resource type so that TransactionManager
 * can register and reuse it. close, commit and rollback do nothing, and both getters return the
 * same destination object.
 */
package tit.service.resource.sapjco3;

import com.sap.conn.jco.JCoDestination;

import tit.service.resource.TransactionResource;

public class JcoTransactionResource implements TransactionResource {
	private JCoDestination mDestination = null;
	public JcoTransactionResource(JCoDestination destination){
		mDestination = destination;
	}
	public void close() throws Exception{
		// null operation.
	}
	public void commit() throws Exception{
		// null operation.
	}
	public Object getResource(){
		return mDestination;
	}
	public void rollback() throws Exception{
		// null operation.
	}
	public JCoDestination getJCoDestination(){
		return mDestination;
	}
}
