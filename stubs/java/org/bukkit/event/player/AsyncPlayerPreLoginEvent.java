/* Stand-in for Bukkit's AsyncPlayerPreLoginEvent (stubs/): a login before the player exists. */
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

/**
 * Unlike Bukkit's, this event cannot refuse the login.
 */
public class AsyncPlayerPreLoginEvent extends Event {
	private final String name;
	private final UUID uniqueId;

	public AsyncPlayerPreLoginEvent(String name, UUID uniqueId) {
		this.name = name;
		this.uniqueId = uniqueId;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}
}
