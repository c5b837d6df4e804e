/* Stand-in for Bukkit's FixedMetadataValue (stubs/): a value a plugin set. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
	private final Object value;

	public FixedMetadataValue(Plugin owningPlugin, Object value) {
		this.value = value;
	}

	public String asString() {
		return value == null ? "" : value.toString();
	}
}
