/*
 * Stand-in for Towny's data source (stubs/). towny.yml holds residents.<name> (town, title) and
 * towns.<name> (mayor, nation); a town's residents are those who name it, and a nation is a
 * name its towns share.
 */
package com.palmergames.bukkit.towny.object;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.configuration.file.YamlConfiguration;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;

public class TownyDataSource {
	private final File file;
	final YamlConfiguration data;

	public TownyDataSource(File file) {
		this.file = file;
		this.data = YamlConfiguration.loadConfiguration(file);
	}

	public Resident getResident(String name) throws NotRegisteredException {
		if (data.getConfigurationSection("residents." + name) == null) {
			throw new NotRegisteredException(name + " is not registered.");
		}
		return new Resident(this, name);
	}

	/** Registers a resident of no town, unless registered already. */
	public void newResident(String name) {
		if (data.getConfigurationSection("residents." + name) == null) {
			data.createSection("residents." + name);
			try {
				data.save(file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
