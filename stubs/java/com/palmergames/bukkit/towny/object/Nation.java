/* Stand-in for a Towny nation (stubs/): a name. */
package com.palmergames.bukkit.towny.object;

public class Nation {
	private final String name;

	Nation(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
