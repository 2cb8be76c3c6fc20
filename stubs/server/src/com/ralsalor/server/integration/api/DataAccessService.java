// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.integration.api;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * JDBC access for adapters: the Spring bean "dataAccessService" of the server platform.
 */
public interface DataAccessService {

	/**
	 * Connects through the JDBC driver class, which is loaded by the given class loader.
	 */
	Connection getConnection(ClassLoader loader, String driverClass, String url, String user, String password) throws SQLException;

	/**
	 * Runs a statement, or a stored procedure written "{call name(?)}", with the values of its "?"
	 * in order: the rows of its result as column-to-value maps, or else its update count.
	 */
	Object execute(Connection connection, String sql, Object... parameters) throws SQLException;
}
