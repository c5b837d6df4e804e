/* Stand-in for Bukkit's Sound (stubs/): the one sound the plugin plays. */
package org.bukkit;

public enum Sound {
	LEVEL_UP
}
