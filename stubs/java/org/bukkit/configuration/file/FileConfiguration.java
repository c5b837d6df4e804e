/* Stand-in for Bukkit's FileConfiguration (stubs/): a configuration kept in a file, with defaults. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
	private ConfigurationSection defaults;

	protected FileConfiguration(Map<String, Object> map) {
		super(map);
	}

	/** A path this configuration lacks is read from the defaults. */
	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	@Override
	public Object get(String path) {
		Object value = super.get(path);
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public abstract void save(File file) throws IOException;
}
