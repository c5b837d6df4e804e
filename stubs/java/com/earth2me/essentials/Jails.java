/* Stand-in for Essentials' jails (stubs/): jails.<name> (x, y, z) in the world; sending a user there moves them. */
package com.earth2me.essentials;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class Jails {
	private final YamlConfiguration data;

	Jails(YamlConfiguration data) {
		this.data = data;
	}

	public Collection<String> getList() throws Exception {
		ConfigurationSection jails = data.getConfigurationSection("jails");
		if (jails == null) {
			throw new Exception("There are no jails.");
		}
		return jails.getKeys();
	}

	public void sendToJail(User user, String jail) throws Exception {
		ConfigurationSection place = data.getConfigurationSection("jails." + jail);
		if (place == null) {
			throw new Exception("That jail does not exist.");
		}
		// Reads only x, y and z and always uses the server's world, so this stub ignores any world
		// or facing saved for the jail, unlike Essentials, which keeps a full location for each
		// jail.
		user.getBase().teleport(new Location(Bukkit.getServer().getWorld(), place.getDouble("x"), place.getDouble("y"), place.getDouble("z")));
		user.setJail(jail);
	}
}
