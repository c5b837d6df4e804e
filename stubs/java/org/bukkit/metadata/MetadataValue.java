/* Stand-in for Bukkit's MetadataValue (stubs/). */
package org.bukkit.metadata;

public interface MetadataValue {
	String asString();
}
