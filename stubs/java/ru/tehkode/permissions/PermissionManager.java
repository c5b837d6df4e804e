/*
 * Stand-in for PermissionsEx's permission manager (stubs/). permissions.yml holds
 * groups.<name> (prefix, default, options.rank-ladder, options.rank) and users.<name> (group: a
 * list, prefix). An unknown user or group is handed out as a new one, saved only once it is
 * given something; every change is written back to the file.
 */
package ru.tehkode.permissions;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PermissionManager {
	private final File file;
	final YamlConfiguration data;

	public PermissionManager(File file) {
		this.file = file;
		this.data = YamlConfiguration.loadConfiguration(file);
	}

	public Set<String> getUserNames() {
		return keys("users");
	}

	public Set<String> getGroupNames() {
		return keys("groups");
	}

	public PermissionUser getUser(String name) {
		return new PermissionUser(this, name);
	}

	public PermissionGroup getGroup(String name) {
		return new PermissionGroup(this, name);
	}

	/** The groups on a ladder, by rank. */
	public Map<Integer, PermissionGroup> getRankLadder(String ladder) {
		Map<Integer, PermissionGroup> groups = new TreeMap<Integer, PermissionGroup>();
		for (String name : getGroupNames()) {
			if (getGroup(name).getRankLadder().equals(ladder)) {
				// Unranked groups land at rank 0 and the ladder's case counts, unlike
				// PermissionsEx, which skips unranked groups.
				groups.put(data.getInt("groups." + name + ".options.rank"), getGroup(name));
			}
		}
		return groups;
	}

	/** The groups a user without groups of their own is in. */
	List<String> getDefaultGroups() {
		List<String> groups = new ArrayList<String>();
		for (String name : getGroupNames()) {
			if (data.getBoolean("groups." + name + ".default")) {
				groups.add(name);
			}
		}
		return groups;
	}

	void save() {
		try {
			data.save(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Set<String> keys(String path) {
		ConfigurationSection section = data.getConfigurationSection(path);
		return section == null ? Collections.<String>emptySet() : section.getKeys();
	}
}
