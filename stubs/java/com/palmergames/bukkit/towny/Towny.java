/*
 * Stand-in for the Towny plugin (stubs/): on enable it reads residents, towns and nations from
 * plugins/Towny/towny.yml; a player who joins becomes a resident.
 */
package com.palmergames.bukkit.towny;

import java.io.File;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

import com.palmergames.bukkit.towny.object.TownyDataSource;
import com.palmergames.bukkit.towny.object.TownyUniverse;

public class Towny extends JavaPlugin implements Listener {

	@Override
	public void onEnable() {
		TownyUniverse.setDataSource(new TownyDataSource(new File(getDataFolder(), "towny.yml")));
		getServer().getPluginManager().registerEvents(this, this);
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onJoin(PlayerJoinEvent event) {
		TownyUniverse.getDataSource().newResident(event.getPlayer().getName());
	}
}
