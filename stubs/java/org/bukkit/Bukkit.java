/*
 * Stand-in for the Bukkit API's static entry point (stubs/): holds the one stand-in server of this
 * process.
 */
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server newServer) {
		// Bukkit refuses to set a second server, but this stub replaces the first.
		server = newServer;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static int broadcastMessage(String message) {
		return server.broadcastMessage(message);
	}
}
