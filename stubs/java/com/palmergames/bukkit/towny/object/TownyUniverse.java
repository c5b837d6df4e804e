/* Stand-in for Towny's universe (stubs/): the data source, and who of a town or nation is online. */
package com.palmergames.bukkit.towny.object;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;

public class TownyUniverse {
	private static TownyDataSource dataSource;

	public static void setDataSource(TownyDataSource source) {
		dataSource = source;
	}

	public static TownyDataSource getDataSource() {
		return dataSource;
	}

	public static List<Player> getOnlinePlayers(Town town) {
		return onlineIn(town.getName(), false);
	}

	public static List<Player> getOnlinePlayers(Nation nation) {
		return onlineIn(nation.getName(), true);
	}

	private static List<Player> onlineIn(String name, boolean nation) {
		List<Player> players = new ArrayList<Player>();
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			try {
				Town town = dataSource.getResident(player.getName()).getTown();
				if (name.equals(nation ? town.getNation().getName() : town.getName())) {
					players.add(player);
				}
			} catch (NotRegisteredException e) {
				// neither in a town nor a nation
			}
		}
		return players;
	}
}
