// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.integration;

import com.ralsalor.server.integration.api.DataAccessService;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The platform's DataAccessService over plain JDBC (bean "dataAccessService" of
 * conf/spring-server-core.xml).
 */
public class JdbcDataAccessService implements DataAccessService {

	// seconds a statement may run, 0 for no limit
	private int queryTimeout;

	public void setQueryTimeout(int queryTimeout) {
		this.queryTimeout = queryTimeout;
	}

	@Override
	public Connection getConnection(ClassLoader loader, String driverClass, String url, String user, String password) throws SQLException {
		Driver driver;
		try {
			// the driver is used directly, since DriverManager only offers drivers its caller's loader sees
			driver = (Driver) Class.forName(driverClass, true, loader).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SQLException("JDBC driver " + driverClass + " cannot be loaded", e);
		}
		Properties info = new Properties();
		if (user != null) {
			info.setProperty("user", user);
		}
		if (password != null) {
			info.setProperty("password", password);
		}
		Connection connection = driver.connect(url, info);
		if (connection == null) {
			throw new SQLException("Driver " + driverClass + " does not accept " + url);
		}
		return connection;
	}

	@Override
	public Object execute(Connection connection, String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = sql.trim().startsWith("{") ? connection.prepareCall(sql) : connection.prepareStatement(sql)) {
			statement.setQueryTimeout(queryTimeout);
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			if (!statement.execute()) {
				return statement.getUpdateCount();
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			try (ResultSet result = statement.getResultSet()) {
				ResultSetMetaData columns = result.getMetaData();
				while (result.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int c = 1; c <= columns.getColumnCount(); c++) {
						row.put(columns.getColumnLabel(c), result.getObject(c));
					}
					rows.add(row);
				}
			}
			return rows;
		}
	}
}
