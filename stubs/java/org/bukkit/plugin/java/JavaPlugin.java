/*
 * Stand-in for Bukkit's JavaPlugin (stubs/): the data folder plugins/<name>, config.yml with the
 * jar's copy as defaults (kept as first loaded until reloadConfig), the jar's resources, and the
 * commands of plugin.yml.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private FileConfiguration config;

	/** Called by the plugin manager when it loads the plugin. */
	public final void init(Server server, PluginDescriptionFile description) {
		this.server = server;
		this.description = description;
		this.dataFolder = new File(server.getPluginsFolder(), description.getName());
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public String getName() {
		return description.getName();
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		// A plain logger named after the plugin, whereas Bukkit gives a PluginLogger that prefixes
		// each message with the plugin's name.
		return Logger.getLogger(getName());
	}

	public boolean isEnabled() {
		// The plugin manager is asked here, whereas Bukkit's JavaPlugin keeps its own enabled
		// flag.
		return server.getPluginManager().isPluginEnabled(this);
	}

	public PluginLoader getPluginLoader() {
		return server.getPluginManager();
	}

	/** A command of this plugin's plugin.yml, or null. */
	public Command getCommand(String name) {
		Command command = server.getPluginCommand(name);
		return command != null && command.getPlugin() == this ? command : null;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		InputStream defaults = getResource("config.yml");
		if (defaults != null) {
			config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	public void saveDefaultConfig() {
		if (!new File(dataFolder, "config.yml").exists()) {
			saveResource("config.yml", false);
		}
	}

	/** Copies a resource of the jar into the data folder; an existing file is kept unless replace. */
	public void saveResource(String resourcePath, boolean replace) {
		// The path is not checked here, whereas Bukkit throws IllegalArgumentException for a null
		// or empty one.
		File target = new File(dataFolder, resourcePath);
		if (target.exists() && !replace) {
			getLogger().warning("Could not save " + target.getName() + " to " + target + " because it already exists.");
			return;
		}
		InputStream in = getResource(resourcePath);
		if (in == null) {
			throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
		}
		try {
			target.getParentFile().mkdirs();
			Files.deleteIfExists(target.toPath());
			Files.copy(in, target.toPath());
			in.close();
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save " + target.getName() + " to " + target, e);
		}
	}

	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}
}
