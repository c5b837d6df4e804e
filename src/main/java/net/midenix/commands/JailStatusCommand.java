/*
 * Lets a player check their own jail state. The sender's Essentials user supplies the jailed flag
 * and timeout. The reason text and jail count come from the plugin config under
 * User.<uuid>.jailstatus and User.<uuid>.jailcount, the keys JailCommand writes when it jails
 * someone.
 */
package net.midenix.commands;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;

import net.midenix.Config;
import net.midenix.CustomRanks;
import net.midenix.util.StringMgr;
import net.midenix.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class JailStatusCommand implements CommandExecutor {

	/**
	 * Looked up by plugin name once, at construction, and reused for every command.
	 */
	private Essentials ess = null;
	private Config config = null;
	
	public JailStatusCommand(CustomRanks instance) {
		
		ess = (Essentials) Bukkit.getServer().getPluginManager().getPlugin("Essentials");
		config = instance.getDefaultConfig();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		if(!(sender instanceof Player))
		{
			return false;
		}
		
		final Player player = (Player) sender;
		
		User jailedPlayer = ess.getUser(player.getName());

		if (jailedPlayer.isJailed()) {

			long jailTime = jailedPlayer.getJailTimeout();
			// Same formatter JailCommand uses for its success message, so both show the sentence
			// alike.
			String jailSentence = TimeUtil.formatDateDiff(jailTime);
			String uuid = player.getUniqueId().toString();
			// Holds the reason string chosen by the jail keyword, not the keyword itself.
			String reason = config.loadUserConfigValue("User." + uuid + ".jailstatus");
			
			player.sendMessage(StringMgr.getString("strings.linebreak"));
			player.sendMessage(reason + " " + StringMgr.getString("jail.sentence") + jailSentence);
			player.sendMessage(StringMgr.getString("jail.timesjailed") + config.loadUserConfigValue("User." + uuid + ".jailcount"));
			player.sendMessage(StringMgr.getString("strings.linebreak"));
			
			// True only when a status was shown; the not-jailed path falls through to false.
			return true;
		} else {

			player.sendMessage(StringMgr.getString("jail.notjailed"));
		}

		return false;
	}
}
