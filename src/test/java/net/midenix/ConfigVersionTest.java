/*
 * Starts the plugin with a config whose version is 1.3 and checks that enabling logs the
 * out-of-date warning.
 */
package net.midenix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConfigVersionTest extends PluginTest {

	@Override
	Map<String, Object> settings() {
		return Collections.<String, Object>singletonMap("version", 1.3);
	}

	@Test
	void anOlderConfigIsWarnedAbout() {
		assertTrue(log.contains("Your Config file version is out of date"));
	}
}
