/*
 * Stand-in for the Essentials plugin (stubs/): the jails of plugins/Essentials/jail.yml, and a
 * user for each player, kept in plugins/Essentials/userdata/<uuid>.yml.
 */
package com.earth2me.essentials;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {
	private Jails jails;

	@Override
	public void onEnable() {
		jails = new Jails(YamlConfiguration.loadConfiguration(new File(getDataFolder(), "jail.yml")));
	}

	public Jails getJails() {
		return jails;
	}

	public User getUser(String name) {
		return getUser(getServer().getOfflinePlayer(name));
	}

	public User getUser(Player base) {
		// A new User every call; Essentials caches them.
		return new User(base, new File(getDataFolder(), "userdata/" + base.getUniqueId() + ".yml"));
	}
}
