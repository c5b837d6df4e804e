/* Stand-in for a Bukkit world (stubs/): a name only; no terrain is kept. */
package org.bukkit;

public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
