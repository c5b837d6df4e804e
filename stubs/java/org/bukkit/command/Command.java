/* Stand-in for a Bukkit plugin command (stubs/): a command of plugin.yml and its executor. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {
	private final String name;
	private final Plugin plugin;
	private CommandExecutor executor;

	public Command(String name, Plugin plugin) {
		this.name = name;
		this.plugin = plugin;
	}

	public String getName() {
		return name;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** A command of a disabled plugin, or one given no executor, does nothing. */
	public boolean execute(CommandSender sender, String label, String[] args) {
		// Bukkit throws for a disabled plugin's command, but this stub returns false.
		if (executor == null || !plugin.isEnabled()) {
			return false;
		}
		return executor.onCommand(sender, this, label, args);
	}
}
