package net.midenix.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.midenix.CustomRanks;

/**
 * What the SQLite and MySQL databases share: one connection, opened by connect, that every
 * statement is prepared on.
 */
abstract class SQLDatabase implements Database {

	/**
	 * Null until open succeeds; every statement is prepared on this one connection.
	 */
	private Connection connection = null;

	protected abstract Connection connect() throws SQLException;

	/**
	 * A connection that fails is logged and left null, so checkConnection then answers false.
	 */
	public Connection open() {
		try {
			connection = connect();
		} catch (SQLException e) {
			CustomRanks.getPlugin().getLogger().severe("Could not connect to the database: " + e.getMessage());
		}
		// After a failed connect this is the connection held before, or null on a first try.
		return connection;
	}

	public void close() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The result set is handed back open; the caller closes it and the statement.
	 */
	public ResultSet query(PreparedStatement sql) {
		try {
			return sql.executeQuery();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public int update(PreparedStatement sql) {
		try {
			return sql.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Asks the connection's metadata whether the table exists in the connection's own catalog.
	 */
	public boolean checkTable(String table) {
		try {
			// The table name is a JDBC pattern, so "_" and "%" in it match any character; a null
			// schema matches every schema.
			ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(), null, table, null);
			boolean exists = tables.next();
			tables.close();
			return exists;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean checkConnection() {
		try {
			// isValid waits at most five seconds for the database to answer.
			return connection != null && connection.isValid(5);
		} catch (SQLException e) {
			return false;
		}
	}

	public Connection getConnection() {
		return connection;
	}
}
