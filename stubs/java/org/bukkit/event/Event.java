/* Stand-in for Bukkit's Event (stubs/): the base of every event the plugin manager calls. */
package org.bukkit.event;

public abstract class Event {
	public String getEventName() {
		return getClass().getSimpleName();
	}
}
