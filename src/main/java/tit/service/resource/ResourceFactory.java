package tit.service.resource;

/**
 * ResourceFactory
 *
 * creates a named transaction resource.
 */
public interface ResourceFactory
{
	/**
	 * Builds a resource for the given name; any failure propagates as Exception.
	 */
	TransactionResource	makeResource(String pResourceName) throws Exception;
}
