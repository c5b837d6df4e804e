/*
 * Checks that enabling writes the plugin's files and six log tables, that every command registers,
 * and that config.yml is current. It then checks that shutting the server down closes the database
 * and stops all further messages.
 */
package net.midenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class EnableTest extends PluginTest {

	@Test
	void enableWritesItsFilesAndTablesAndRegistersEveryCommandAndDisableCloses() throws Exception {
		for (String name : new String[] {"config.yml", "ChangeLog.txt", "chatfilter.yml", "UsersConfig.yml", "customranks.db"}) {
			assertTrue(file("CustomRanks/" + name).isFile(), name);
		}
		assertEquals(Arrays.asList("CustomRanks_Donors", "CustomRanks_Kills", "CustomRanks_OreMined", "CustomRanks_PlacedOre",
				"CustomRanks_Ranks", "CustomRanks_Shops"),
				rows("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'CustomRanks%' ORDER BY name"));
		// The default config is current, so no version warning is logged.
		assertFalse(log.contains("Your Config file version is out of date"));

		// Every command answers an operator who gives it no arguments.
		act("join Alice", "op Alice");
		List<String> commands = Arrays.asList("rank", "rankdemote", "rankinfo", "mykills", "mycustomers", "ch", "colorme",
				"titleme", "myprefix", "donor", "donorinfo", "advmessage", "jail", "jailstatus");
		// Each command must send Alice at least one line, even with no arguments.
		for (String command : commands) {
			int before = received("Alice").size();
			act("cmd Alice /" + command);
			assertTrue(received("Alice").size() > before, command);
		}

		Connection connection = CustomRanks.getPlugin().getPluginDatabase().getConnection();
		server.shutdown();
		// Shutdown closes the very connection the plugin opened.
		assertTrue(connection.isClosed());
		int before = received("Alice").size();
		// A long wait after shutdown brings Alice nothing, so no scheduled task is still sending.
		act("wait 100000");
		assertEquals(before, received("Alice").size());
	}
}
