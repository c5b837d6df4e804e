/* Stand-in for Bukkit's CommandSender (stubs/): a player or the console. */
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);
}
