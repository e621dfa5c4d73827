/*
 * Extends ResourceFactory with a method that returns a JDBC Connection for a named resource and
 * may throw SQLException.
 */
package tit.service.resource.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import tit.service.resource.ResourceFactory;

public interface JdbcConnectionFactory extends ResourceFactory
{
	Connection	makeConnection(String pResourceName) throws SQLException;
}
