/*
 * Resolves each name through a fresh InitialContext built from the Environment properties, puts
 * Prefix before the name, and closes the context afterwards. The typed lookup adds an instance
 * check on the result.
 */
package tit.service.jndi;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import tit.base.ServiceBase;

/**
 * JndiFinder over javax.naming.InitialContext, made with the Environment attribute for each
 * lookup; the Prefix attribute is put before every name.
 */
public class JndiFinderService extends ServiceBase implements JndiFinder,
		JndiFinderServiceMBean {
	private Properties mEnvironment = null;
	private String mPrefix = "";

	public Object lookup(String pName) throws NamingException {
		InitialContext ctx = new InitialContext(mEnvironment);
		try {
			// For example, Prefix java:comp/ and name env/jdbc/X look up java:comp/env/jdbc/X.
			return ctx.lookup(mPrefix + pName);
		} finally {
			// Runs in finally, so a failed lookup still closes the context.
			ctx.close();
		}
	}

	public Object lookup(String pName, Class pType) throws NamingException {
		Object obj = lookup(pName);
		// A null result fails too, because isInstance is false for null.
		if (!pType.isInstance(obj))
			throw new NamingException(mPrefix + pName + " is not a " + pType.getName());
		return obj;
	}

	public void setEnvironment(Properties pEnvironment) {
		mEnvironment = pEnvironment;
	}

	public Properties getEnvironment() {
		return mEnvironment;
	}

	public void setPrefix(String pPrefix) {
		// Null is stored as an empty string, so the concatenation never puts null in front of a
		// name.
		mPrefix = pPrefix == null ? "" : pPrefix;
	}

	public String getPrefix() {
		return mPrefix;
	}
}
