package tit.service.resource;

/**
 * TransactionResource
 * 
 * it must implements a transaction management for a resource.
 */
public interface TransactionResource
{
	/**
	 * TransactionManager calls these on every bound resource, with close ending the thread's
	 * bindings.
	 */
	void commit() throws Exception;
	void rollback() throws Exception;
	void close() throws Exception;

	Object	getResource();
}
