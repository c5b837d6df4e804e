/*
 * Stops players who lack the customranks.bukkit.cmd permission from running the help or
 * plugin-list commands, and sends them the configured refusal message instead.
 */
package net.midenix.listeners;

import net.midenix.CustomRanks;
import net.midenix.util.StringMgr;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener {

	public CommandListener(CustomRanks instance){

	}

	/**
	 * HIGHEST priority runs this after lower-priority handlers, and ignoreCancelled skips commands
	 * those handlers already cancelled.
	 */
	@EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled = true)
	public void onCommand(PlayerCommandPreprocessEvent event){
		Player player = event.getPlayer();
		String message = event.getMessage();
		String[] parts = event.getMessage().split(" ");

		// The whole message is compared, so "/pl" matches but "/pl extra" does not; "/pl" and
		// "/plugins" match in any case, while "/?" must match exactly.
		if ((message.equals("/?") || message.equalsIgnoreCase("/pl") || message.equalsIgnoreCase("/plugins")) && !event.getPlayer().hasPermission("customranks.bukkit.cmd")){
			player.sendMessage(StringMgr.getString("strings.cmdnotallowed"));
			event.setCancelled(true);
		}
	}

}
