/*
 * Records each distinct killer and victim pair the first time one player kills another, and tells
 * the killer about the new entry. On each player death it looks up the pair in CustomRanks_Kills
 * and inserts a row only when none is found, so repeat kills of the same victim leave the table
 * unchanged.
 */
package net.midenix.listeners;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.midenix.CustomRanks;
import net.midenix.database.Database;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class KillListener implements Listener {
	private CustomRanks plugin = null;
	private Database database = null;

	public KillListener(CustomRanks instance){
		plugin = instance;
		database = plugin.getPluginDatabase();
	}

	/**
	 * MONITOR priority runs this after the other handlers have settled the event, and
	 * ignoreCancelled skips cancelled deaths.
	 */
	@EventHandler(priority=EventPriority.MONITOR,
			ignoreCancelled = true)
			public void onDeath(PlayerDeathEvent event){

				Connection connection = database.getConnection();

				Player player = event.getEntity();

				// Only deaths caused by another player are recorded
				if (player.getKiller() == null)
					return;

				String deadPlayer = player.getName();
				String killer = player.getKiller().getName();

				try {
					PreparedStatement existing = connection.prepareStatement("SELECT Killer, Killee FROM CustomRanks_Kills WHERE Killer = ? AND Killee = ?;");
					existing.setString(1, killer);
					existing.setString(2, deadPlayer);
					ResultSet result = existing.executeQuery();
					// isBeforeFirst() is false for an empty result set, so this branch runs only
					// when no row for this killer and victim exists yet.
					if (!result.isBeforeFirst()){
						PreparedStatement newKill = connection.prepareStatement("INSERT INTO CustomRanks_Kills VALUES (?, ?);");
						newKill.setString(1, killer);
						newKill.setString(2, deadPlayer);
						newKill.executeUpdate();
						newKill.close();
						player.getKiller().sendMessage(ChatColor.RED + "you have a new mykill " + ChatColor.GRAY + deadPlayer);
					}
					result.close();
					existing.close();
				}
				catch (Exception e){
					// Any SQL failure is rethrown unchecked, so it leaves the handler as a runtime
					// exception.
					throw new RuntimeException(e);
				}
			}
}
