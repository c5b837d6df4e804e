/*
 * Checks the update check that runs when the plugin is enabled against the local feed, and that an
 * unreachable feed reports no update.
 */
package net.midenix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

class UpdateCheckTest extends PluginTest {

	@Test
	void theFeedTellsWhetherANewerVersionIsOut() {
		// The feed serves 1.4 during the first enable, which matches the running version.
		assertTrue(log.contains("----You are running the current version!"));
		Plugin plugin = server.getPluginManager().getPlugin("CustomRanks");
		feedVersion = "1.5";
		try {
			server.getPluginManager().disablePlugin(plugin);
			server.getPluginManager().enablePlugin(plugin);
		} finally {
			// feedVersion is static, so it is set back even if re-enabling throws, which keeps
			// later tests unaffected.
			feedVersion = "1.4";
		}
		assertTrue(log.contains("A new version is available 1.5"));
		assertTrue(log.contains("Get it at https://example.org/customranks-1.5"));
		assertFalse(new Updater(CustomRanks.getPlugin(), "http://127.0.0.1:1/files.rss").updateNeeded());
	}
}
