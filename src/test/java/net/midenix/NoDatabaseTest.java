package net.midenix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Each test class runs in a JVM of its own (see pom.xml), so no earlier enable left a database. */
class NoDatabaseTest extends PluginTest {

	@Override
	Map<String, Object> settings() {
		// "none" names no known database system.
		return Collections.<String, Object>singletonMap("dbsystem", "none");
	}

	@Test
	void anUnknownDatabaseSystemDisablesThePluginThroughTheWholeDisable() {
		assertTrue(log.contains("No database system loaded - disabling plugin. Check config.yml!"));
		assertFalse(CustomRanks.getPlugin().isEnabled());
		// The disable ran through to its last message.
		assertTrue(log.contains("----Thanks for using Custom-Ranks"));
	}
}
