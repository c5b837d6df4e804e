/* Stand-in for Bukkit's Effect (stubs/): the one effect the plugin plays. */
package org.bukkit;

public enum Effect {
	POTION_BREAK
}
