/* Stand-in for Bukkit's Plugin (stubs/). */
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
	String getName();

	PluginDescriptionFile getDescription();

	Logger getLogger();

	boolean isEnabled();

	void onEnable();

	void onDisable();
}
