/*
 * Reads a player's Towny resident record by name through TownyUniverse's data source. The two
 * yes/no checks rethrow NotRegisteredException wrapped in a RuntimeException. The getters instead
 * print its stack trace and fall back to an empty string or zero, so a caller cannot tell a failed
 * lookup from an empty value.
 */
package net.midenix.util;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;
import com.palmergames.bukkit.towny.object.TownyUniverse;

/**
 * Utilities for Towny
 *
 */
public class TownyUtil {

	public static boolean playerHasNation(String playerName) {
		try {
			// Only a false hasNation returns false here; true falls through to the final return
			// true.
			if(TownyUniverse.getDataSource().getResident(playerName).hasNation() != true)
				return false;
		} catch (NotRegisteredException e) {
			// Unknown names surface as an unchecked exception instead of false.
			throw new RuntimeException(e);
		}
		
		return true;
	}
	
	public static boolean playerHasTown(String playerName) {
		try {
			if(TownyUniverse.getDataSource().getResident(playerName).hasTown() != true)
				return false;
		} catch (NotRegisteredException e) {
			throw new RuntimeException(e);
		}
		
		return true;
	}
	
	public static String getTownName(String playerName) {
		String townName = new String();
		
		try {
			townName = TownyUniverse.getDataSource().getResident(playerName).getTown().getName();
		} catch (NotRegisteredException e) {
			e.printStackTrace();
		}
		
		return townName;
	}
	
	public static String getNationName(String playerName) {
		String nationName = new String();
		
		try {
			// The nation is reached through the resident's town, and a NotRegisteredException from
			// any step in this chain yields "".
			nationName = TownyUniverse.getDataSource().getResident(playerName).getTown().getNation().getName();
		} catch (NotRegisteredException e) {
			e.printStackTrace();
		}
		
		return nationName;
	}
	
	public static String getMayor(String playerName) {
		String mayor = new String();
		
		try {
			mayor = TownyUniverse.getDataSource().getResident(playerName).getTown().getMayor().toString();
		} catch (NotRegisteredException e) {
			e.printStackTrace();
		}
		
		return mayor;
	}
	
	public static int getNumTownResidents(String playerName) {
		int townSize = 0;
		
		try {
			// Counts the residents of the player's town; a failed lookup leaves 0.
			townSize = TownyUniverse.getDataSource().getResident(playerName).getTown().getResidents().size();
		} catch (NotRegisteredException e) {
			e.printStackTrace();
		}
		
		return townSize;
	}
	
	public static String getTownyTitle(String playerName) {
		String title = new String();
		
		try {
			title = TownyUniverse.getDataSource().getResident(playerName).getTitle();
		} catch (NotRegisteredException e) {
			e.printStackTrace();
		}

		return title;
	}
	
}
