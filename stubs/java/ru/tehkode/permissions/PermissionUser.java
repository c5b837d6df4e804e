/*
 * Stand-in for a PermissionsEx user (stubs/): identified by the player's offline-mode UUID; in
 * its own groups, or the default groups when it has none; its prefix is its own or, failing that,
 * the first of its groups' that is set.
 */
package ru.tehkode.permissions;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public class PermissionUser {
	private final PermissionManager manager;
	private final String name;

	PermissionUser(PermissionManager manager, String name) {
		this.manager = manager;
		this.name = name;
	}

	public String getIdentifier() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	public String[] getGroupNames() {
		List<String> groups = manager.data.getStringList("users." + name + ".group");
		return (groups.isEmpty() ? manager.getDefaultGroups() : groups).toArray(new String[0]);
	}

	public void addGroup(String group) {
		List<String> groups = manager.data.getStringList("users." + name + ".group");
		if (!groups.contains(group)) {
			groups.add(group);
			setGroups(groups);
		}
	}

	public void addGroup(PermissionGroup group) {
		addGroup(group.getName());
	}

	public void removeGroup(String group) {
		List<String> groups = manager.data.getStringList("users." + name + ".group");
		if (groups.remove(group)) {
			setGroups(groups);
		}
	}

	public void removeGroup(PermissionGroup group) {
		removeGroup(group.getName());
	}

	public String getPrefix() {
		String prefix = manager.data.getString("users." + name + ".prefix");
		if (prefix != null && !prefix.isEmpty()) {
			return prefix;
		}
		for (String group : getGroupNames()) {
			prefix = manager.getGroup(group).getPrefix();
			if (!prefix.isEmpty()) {
				return prefix;
			}
		}
		return "";
	}

	private void setGroups(List<String> groups) {
		manager.data.set("users." + name + ".group", groups);
		manager.save();
	}
}
