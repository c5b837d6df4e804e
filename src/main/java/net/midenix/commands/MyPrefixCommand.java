/*
 * Sets a custom chat prefix for the sending player. A single argument of at most 75 characters is
 * stored under User.<uuid>.prefix in the plugin config and attached to the player as "prefix"
 * metadata. It is then echoed back with & colour codes translated.
 */
package net.midenix.commands;

import net.midenix.Config;
import net.midenix.CustomRanks;
import net.midenix.util.StringMgr;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

public class MyPrefixCommand implements CommandExecutor {
	
	private CustomRanks plugin	= null;
	private Config config		= null;
	
	public MyPrefixCommand(CustomRanks instance)
	{
		plugin = instance;
		config = plugin.getDefaultConfig();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		if(!(sender instanceof Player))
		{
			return false;
		}
		
		final Player player = (Player) sender;
		
		if(commandLabel.equalsIgnoreCase("myprefix"))
		{
			
			// Bukkit splits arguments on spaces, so a prefix with spaces arrives as several
			// arguments and gets the usage line.
			if(args.length == 1)
			{
				
				String uuid = player.getUniqueId().toString();
				String adminPrefix = args[0];
				
				// Length is measured before colour translation, so each &x code counts two
				// characters toward the 75.
				if(adminPrefix.length() <= 75)
				{
					// Needs both the permission and an existing User.<uuid> section; a player with
					// no stored section gets the same nopermission reply.
					if(player.hasPermission("customranks.admin.prefix") && config.checkConfigSectionExists("User." + uuid))
					{
						
						config.setUserConfigValue("User." + uuid + ".prefix", adminPrefix);
						// Metadata updates the online player right away, while the config entry
						// keeps the value under the UUID.
						player.setMetadata("prefix", new FixedMetadataValue(plugin, adminPrefix));
						player.sendMessage(ChatColor.AQUA + "You have successfully changed your prefix to "
						+ ChatColor.translateAlternateColorCodes('&', adminPrefix));
					}else
					{
						player.sendMessage(StringMgr.getString("strings.nopermission"));
					}
				}
				else
					{
					player.sendMessage(StringMgr.getString("cmd.prefixformat"));
					}
				
			}else
			{
				player.sendMessage(ChatColor.RED + "Use /myprefix " + ChatColor.GOLD + " [prefix]" + ChatColor.RED +" (without spaces)");
			}
		}

		return false;
	}

}
