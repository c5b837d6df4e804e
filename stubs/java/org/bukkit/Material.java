/* Stand-in for Bukkit's Material (stubs/): the ores the plugin tracks, and stone. */
package org.bukkit;

public enum Material {
	STONE, DIAMOND_ORE, GOLD_ORE, IRON_ORE
}
