/* Stand-in for a PermissionsEx group (stubs/): its prefix and rank ladder from permissions.yml. */
package ru.tehkode.permissions;

public class PermissionGroup {
	private final PermissionManager manager;
	private final String name;

	PermissionGroup(PermissionManager manager, String name) {
		this.manager = manager;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		String prefix = manager.data.getString("groups." + name + ".prefix");
		return prefix == null ? "" : prefix;
	}

	/** A group set on no ladder is on the "default" one. */
	public String getRankLadder() {
		String ladder = manager.data.getString("groups." + name + ".options.rank-ladder");
		return ladder == null ? "default" : ladder;
	}
}
