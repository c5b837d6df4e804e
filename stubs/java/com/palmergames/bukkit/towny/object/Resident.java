/* Stand-in for a Towny resident (stubs/): its town and title; its text is its name. */
package com.palmergames.bukkit.towny.object;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;

public class Resident {
	private final TownyDataSource source;
	private final String name;

	Resident(TownyDataSource source, String name) {
		this.source = source;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean hasTown() {
		return source.data.getString("residents." + name + ".town") != null;
	}

	public Town getTown() throws NotRegisteredException {
		if (!hasTown()) {
			throw new NotRegisteredException(name + " does not belong to any town.");
		}
		// In this stub, the town is built from the name alone even when towns.<name> is absent
		// from towny.yml; Towny returns the registered town.
		return new Town(source, source.data.getString("residents." + name + ".town"));
	}

	public boolean hasNation() {
		return hasTown() && source.data.getString("towns." + source.data.getString("residents." + name + ".town") + ".nation") != null;
	}

	public String getTitle() {
		String title = source.data.getString("residents." + name + ".title");
		return title == null ? "" : title;
	}

	@Override
	public String toString() {
		return name;
	}
}
