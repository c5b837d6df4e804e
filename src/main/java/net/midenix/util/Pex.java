/*
 * Wraps the PermissionsEx permission manager in static calls keyed by player or group name. No
 * state is kept here, and each method fetches the manager afresh. Only isValidPlayer and
 * isValidGroup test whether a name exists, by membership in the manager's name collections. The
 * other methods act on whatever user or group the manager returns for the name, so callers can
 * check validity first.
 */
package net.midenix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ru.tehkode.permissions.PermissionGroup;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Pex {

	
	public static boolean isValidPlayer(String playerName) {
		// Matches by String equality within the manager's user-name collection, so case must
		// match.
		if(PermissionsEx.getPermissionManager().getUserNames().contains(playerName))
			return true;
		else
			return false;
	}
	
	public static boolean isValidGroup(String groupName) {
		if(PermissionsEx.getPermissionManager().getGroupNames().contains(groupName))
			return true;
		else
			return false;
	}
	
	public static String getGroupPrefix(String groupName) {
		return PermissionsEx.getPermissionManager().getGroup(groupName).getPrefix();
	}
	
	
	/**
	 * Uses the same call chain as getPlayersUUID; both return the user's identifier.
	 */
	public static String getUniqueId(String playerName) {
		return PermissionsEx.getPermissionManager().getUser(playerName).getIdentifier();
	}
	
	public static void addGroup(String playerName, PermissionGroup group) {
		PermissionsEx.getPermissionManager().getUser(playerName).addGroup(group);
	}
	
	public static void addGroup(String playerName, String groupName) {
		PermissionsEx.getPermissionManager().getUser(playerName).addGroup(groupName);
	}
	
	public static void removeGroup(String playerName, PermissionGroup group) {
		PermissionsEx.getPermissionManager().getUser(playerName).removeGroup(group);
	}
	
	public static void removeGroup(String playerName, String group) {
		PermissionsEx.getPermissionManager().getUser(playerName).removeGroup(group);
	}

	public static PermissionGroup getGroup(String groupName) {
		return PermissionsEx.getPermissionManager().getGroup(groupName);
	}

	public static String getCurrentPrefix(String playerName) {
		return PermissionsEx.getPermissionManager().getUser(playerName).getPrefix();
	}
	
	public static String[] getPlayersGroups(String playerName) {
		// Unlike its neighbours, this goes through PermissionsEx.getUser rather than the
		// permission manager.
		return PermissionsEx.getUser(playerName).getGroupNames();
	}
	
	public static String getPlayersUUID(String playerName) {
		return PermissionsEx.getPermissionManager().getUser(playerName).getIdentifier();
	}
	
	public static Collection<String> getUserNames() {
		return PermissionsEx.getPermissionManager().getUserNames();
	}
	
	public static String getGroupName(String groupName) {
		return PermissionsEx.getPermissionManager().getGroup(groupName).getName();
	}
	
	public static String getRankLadder(String groupName) {
		return PermissionsEx.getPermissionManager().getGroup(groupName).getRankLadder();
	}
	
	/**
	 * The argument is passed to the manager as a ladder name; the returned map keys groups by
	 * Integer.
	 */
	public static Map<Integer, PermissionGroup> getRankLadderMap(String groupName) {
		return PermissionsEx.getPermissionManager().getRankLadder(groupName);
	}
	
	public static List<String> getAllPermissionGroups() {
		Collection<String> groups = PermissionsEx.getPermissionManager().getGroupNames();
		// Copies the names into a new ArrayList, so callers may change the list without touching
		// the manager's collection.
		List<String> allGroups = new ArrayList<String>(groups);
		
		return allGroups;
	}
	
}
