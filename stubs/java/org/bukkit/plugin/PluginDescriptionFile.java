/* Stand-in for Bukkit's PluginDescriptionFile (stubs/): a plugin's name, version, main class and commands. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
	private final String name;
	private final String version;
	private final String main;
	private final Set<String> commands;

	public PluginDescriptionFile(String name, String version, String main) {
		this.name = name;
		this.version = version;
		this.main = main;
		this.commands = Collections.emptySet();
	}

	/** Reads a plugin.yml. */
	public PluginDescriptionFile(InputStream pluginYml) {
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(pluginYml, StandardCharsets.UTF_8));
		// A missing name, version or main stays null here; Bukkit throws
		// InvalidDescriptionException.
		this.name = yml.getString("name");
		this.version = yml.getString("version");
		this.main = yml.getString("main");
		ConfigurationSection section = yml.getConfigurationSection("commands");
		// Only command names are kept here, not their settings.
		this.commands = section == null ? Collections.<String>emptySet() : section.getKeys();
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	public Set<String> getCommands() {
		return commands;
	}
}
