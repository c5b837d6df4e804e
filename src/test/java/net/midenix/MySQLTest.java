/*
 * Runs the plugin against MariaDB through settings(). A separate root connection then checks that
 * the tables and logged rows are in the server's customranks database.
 */
package net.midenix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Runs against the MariaDB server that src/test/with-mariadb.sh starts. */
class MySQLTest extends PluginTest {

	/**
	 * Fails at once with a clear message when the port variable is absent.
	 */
	private static String port() {
		String port = System.getenv("CUSTOMRANKS_MYSQL_PORT");
		if (port == null) {
			throw new IllegalStateException("CUSTOMRANKS_MYSQL_PORT is not set: run the tests through src/test/with-mariadb.sh");
		}
		return port;
	}

	@Override
	Map<String, Object> settings() {
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("dbsystem", "mysql");
		settings.put("host", "127.0.0.1");
		settings.put("port", Integer.valueOf(port()));
		return settings;
	}

	/**
	 * Runs a query on its own connection, closed by try-with-resources, and returns the first
	 * column of each row as text.
	 */
	private List<String> mariadb(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port() + "/customranks", "root", "");
				ResultSet result = connection.createStatement().executeQuery(sql)) {
			while (result.next()) {
				rows.add(result.getString(1));
			}
		}
		return rows;
	}

	@Test
	void theLogsAreKeptInMariaDB() throws Exception {
		// Enabling creates all six CustomRanks tables.
		assertEquals(6, mariadb("SHOW TABLES LIKE 'CustomRanks%'").size());
		act("join Alice", "op Alice", "join Bob", "kill Alice Bob", "kill Alice Bob", "cmd Alice /mykills");
		// The repeated kill of Bob counts once.
		assertEquals(text("cmd.mykills") + " 1 " + text("cmd.kills"), last("Alice"));
		act("place Alice IRON_ORE 1 1 1", "break Alice IRON_ORE 1 1 1", "break Alice GOLD_ORE 2 2 2", "cmd Alice /rankinfo Alice");
		// The first three of the last six lines are the ore counts, ordered by ore type and
		// written in lower case.
		assertEquals(Arrays.asList("§6Ore count: §a0 diamond_ore", "§6Ore count: §a1 gold_ore", "§6Ore count: §a0 iron_ore"),
				tail("Alice", 6).subList(0, 3));
		assertEquals(Arrays.asList("Alice Bob"), mariadb("SELECT CONCAT(Killer, ' ', Killee) FROM CustomRanks_Kills"));
		// The broken iron ore was placed, so it is not counted, and only the natural gold shows
		// above zero.
		assertEquals(Arrays.asList("GOLD_ORE 1"), mariadb("SELECT CONCAT(OreType, ' ', AmountMined) FROM CustomRanks_OreMined WHERE PlayerName = 'Alice' AND AmountMined > 0"));
		assertEquals(Arrays.asList("IRON_ORE 1 1 1 Alice"), mariadb("SELECT CONCAT_WS(' ', OreType, X, Y, Z, PlacedBy) FROM CustomRanks_PlacedOre"));
	}
}
