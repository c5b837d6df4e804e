/*
 * Tests /jail and /jailstatus by reading both the plugin's UsersConfig.yml entries and the
 * Essentials user file where the jail itself is recorded. The helper checks a ten-minute sentence
 * with room for the time the test takes to run.
 */
package net.midenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class JailTest extends PluginTest {

	/**
	 * Loads the Essentials data file kept under the player's UUID.
	 */
	private YamlConfiguration essentialsUser(String name) {
		return YamlConfiguration.loadConfiguration(file("Essentials/userdata/" + player(name).getUniqueId() + ".yml"));
	}

	/** Checks that Alice jailed the player in cell for ten minutes, and what UsersConfig.yml holds. */
	private void assertJailedForTenMinutes(String name, String reason, String count) {
		// Time left is told in whole units, rounded down. 600000 ms reads 10 minutes, and 599999
		// ms, one millisecond later, reads 9 minutes 59 seconds.
		assertTrue(last("Alice").matches(java.util.regex.Pattern.quote(text("jail.success")) + "(9 minutes 59 seconds|10 minutes)"), last("Alice"));
		YamlConfiguration jailed = essentialsUser(name);
		assertEquals(Arrays.asList("true", "cell"), Arrays.asList(jailed.getString("jailed"), jailed.getString("jail")));
		long left = jailed.getLong("timestamps.jail") - System.currentTimeMillis();
		// The Essentials timestamp is the release time in ms since the epoch. It must lie within
		// the ten seconds below ten minutes from now.
		assertTrue(left > 590000 && left <= 600000, String.valueOf(left));
		assertEquals(Arrays.asList(reason, count), Arrays.asList(user(name, "jailstatus"), user(name, "jailcount")));
	}

	@Test
	void jailSendsThePlayerToJailAndJailStatusTellsWhy() {
		act("join Alice", "op Alice", "join Bob", "join Frank", "cmd Alice /jail Bob cell 10 grief");
		assertJailedForTenMinutes("Bob", text("jail.griefing"), "1");
		// Jailing moves Bob to the cell at 100, 40, 100.
		assertEquals(0, player("Bob").getLocation().distance(new org.bukkit.Location(server.getWorld(), 100, 40, 100)));

		act("cmd Bob /jailstatus");
		List<String> status = tail("Bob", 4);
		assertTrue(status.get(1).matches(java.util.regex.Pattern.quote(text("jail.griefing") + " " + text("jail.sentence"))
				+ "(9 minutes 5\\d seconds|10 minutes)"), status.get(1));
		assertEquals(Arrays.asList(text("strings.linebreak"), text("jail.timesjailed") + "1", text("strings.linebreak")),
				Arrays.asList(status.get(0), status.get(2), status.get(3)));
		act("cmd Frank /jailstatus");
		assertEquals(text("jail.notjailed"), last("Frank"));

		act("cmd Alice /jail Bob cell 5 pvp");
		// A second jailing replaces the reason and raises the count to 2.
		assertEquals(Arrays.asList(text("jail.illegalpvp"), "2"), Arrays.asList(user("Bob", "jailstatus"), user("Bob", "jailcount")));

		// Frank is jailed after he quits and still gets the full record.
		act("quit Frank", "cmd Alice /jail Frank cell 10 chat");
		assertJailedForTenMinutes("Frank", text("jail.chat"), "1");
	}

	@Test
	void jailRefusesBadInputAndExemptPlayers() {
		act("join Alice", "op Alice", "join Bob", "join Carol", "op Carol");
		// Each case fails one check: an unknown player, an unknown jail, a time that is not a
		// plain number, an unlisted reason, an exempt operator and a missing reason.
		String[][] cases = {{"/jail Nobody cell 10 grief", "jail.invalidplayer"}, {"/jail Bob attic 10 grief", "jail.invalidjail"},
				{"/jail Bob cell 10m grief", "jail.notime"}, {"/jail Bob cell 10 rude", "jail.noreason"},
				{"/jail Carol cell 10 chat", "jail.exempt"}, {"/jail Bob cell 10", "jail.format"}};
		for (String[] refused : cases) {
			act("cmd Alice " + refused[0]);
			assertEquals(text(refused[1]), last("Alice"), refused[0]);
		}
		act("cmd Bob /jail Bob cell 10 grief");
		assertEquals(text("strings.nopermission"), last("Bob"));
		// The refused attempt leaves Bob's count at 0.
		assertEquals("0", user("Bob", "jailcount"));
	}
}
