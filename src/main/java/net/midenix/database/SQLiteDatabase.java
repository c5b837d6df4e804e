package net.midenix.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import net.midenix.CustomRanks;

/**
 * The logs in an SQLite file in the plugin's data folder, named by the "database" setting.
 */
public class SQLiteDatabase extends SQLDatabase {

	private final File file;

	public SQLiteDatabase(Map<String, Object> settings) {
		// A "database" setting of customranks gives customranks.db in the plugin's data folder.
		file = new File(CustomRanks.getPlugin().getDataFolder(), settings.get("database") + ".db");
	}

	@Override
	protected Connection connect() throws SQLException {
		// The absolute path keeps the URL independent of the server's working directory.
		return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
	}
}
