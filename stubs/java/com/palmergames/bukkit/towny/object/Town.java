/* Stand-in for a Towny town (stubs/): its mayor, residents and nation. */
package com.palmergames.bukkit.towny.object;

import java.util.ArrayList;
import java.util.List;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;

public class Town {
	private final TownyDataSource source;
	private final String name;

	Town(TownyDataSource source, String name) {
		this.source = source;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Resident getMayor() {
		return new Resident(source, source.data.getString("towns." + name + ".mayor"));
	}

	public List<Resident> getResidents() {
		List<Resident> residents = new ArrayList<Resident>();
		// In this stub, a towny.yml with no residents section throws NullPointerException here,
		// where Towny returns the town's resident list.
		for (String resident : source.data.getConfigurationSection("residents").getKeys()) {
			if (name.equals(source.data.getString("residents." + resident + ".town"))) {
				residents.add(new Resident(source, resident));
			}
		}
		return residents;
	}

	public Nation getNation() throws NotRegisteredException {
		String nation = source.data.getString("towns." + name + ".nation");
		if (nation == null) {
			throw new NotRegisteredException(name + " does not belong to any nation.");
		}
		return new Nation(nation);
	}
}
