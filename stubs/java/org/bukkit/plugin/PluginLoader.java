/* Stand-in for Bukkit's PluginLoader (stubs/): the plugin manager plays its part. */
package org.bukkit.plugin;

public interface PluginLoader {
	void disablePlugin(Plugin plugin);
}
