package tit.service.jndi;

import javax.naming.NamingException;

/**
 * Finds objects bound in a JNDI naming service.
 */
public interface JndiFinder {
	public Object lookup(String pName) throws NamingException;

	/**
	 * Fails with a NamingException when the object found is not a pType.
	 */
	public Object lookup(String pName, Class pType) throws NamingException;
}
