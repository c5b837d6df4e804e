/*
 * Stand-in for the PermissionsEx plugin (stubs/): on enable it reads groups and users from
 * plugins/PermissionsEx/permissions.yml into the permission manager.
 */
package ru.tehkode.permissions.bukkit;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.PermissionUser;

public class PermissionsEx extends JavaPlugin {
	private static PermissionManager manager;

	@Override
	public void onEnable() {
		manager = new PermissionManager(new File(getDataFolder(), "permissions.yml"));
	}

	public static PermissionManager getPermissionManager() {
		// Null before onEnable, where PermissionsEx throws instead.
		return manager;
	}

	public static PermissionUser getUser(String name) {
		return manager.getUser(name);
	}
}
