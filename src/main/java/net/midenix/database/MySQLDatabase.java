package net.midenix.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

/**
 * The logs in a MySQL or MariaDB database: "host", "port" and "database", reached as "username"
 * with "password".
 */
public class MySQLDatabase extends SQLDatabase {

	private final Map<String, Object> settings;

	public MySQLDatabase(Map<String, Object> settings) {
		this.settings = settings;
	}

	@Override
	protected Connection connect() throws SQLException {
		String url = "jdbc:mysql://" + settings.get("host") + ":" + settings.get("port") + "/" + settings.get("database");
		// Username and password must be strings in the settings, or the casts throw.
		return DriverManager.getConnection(url, (String) settings.get("username"), (String) settings.get("password"));
	}
}
