/*
 * Creates an Rfc by name, optionally bound to a TransactionResource.
 */
package tit.service.sapjco3;

import tit.service.resource.TransactionResource;

public interface RfcFactory {
	public Rfc createRfc(String name) throws RfcException;
	public Rfc createRfc(String name, TransactionResource resource) throws RfcException;
}
