/*
 * Removes a player from a PermissionsEx group. If the prefix stored in config was that group's
 * prefix, it is replaced with Pex.getCurrentPrefix in the config and on the online player's
 * metadata. The demotion is then broadcast with the removed group's prefix. Unlike promotion,
 * nothing is written to the database.
 */
package net.midenix.commands;

import net.midenix.Config;
import net.midenix.CustomRanks;
import net.midenix.util.Pex;
import net.midenix.util.StringMgr;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

import ru.tehkode.permissions.PermissionGroup;

public class RankDemoteCommand implements CommandExecutor {

	private CustomRanks plugin = null;
	private Config config = null;

	public RankDemoteCommand(CustomRanks instance) {

		plugin = instance;
		config = plugin.getDefaultConfig();

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		if (!(sender instanceof Player)) {
			return false;
		}

		final Player player = (Player) sender;

		if (commandLabel.equalsIgnoreCase("Rankdemote")) {

			if (player.hasPermission("customranks.rank.demote")) {

				if (args.length == 2) {

					String tplayer = args[0];

					// Here validation comes before any Pex lookup, so an invalid name or group
					// touches nothing.
					if (Pex.isValidPlayer(tplayer) && Pex.isValidGroup(args[1])) {

						String group = args[1];
						PermissionGroup groupToRemove = Pex.getGroup(group);
						String uuid = Pex.getPlayersUUID(tplayer);
						String prefix = Pex.getGroupPrefix(group);

						// Removal must come first: getCurrentPrefix below then reflects only the
						// groups the player still has.
						Pex.removeGroup(tplayer, groupToRemove);
						/*
						 * If the stored prefix belongs to the removed group,
						 * replace it with the player's current prefix
						 */
						if (config
								.loadUserConfigValue(
										"User." + uuid + ".prefix")
								.contentEquals(Pex.getGroupPrefix(group))) {
							// contentEquals is exact and case-sensitive. A prefix set by myprefix
							// survives unless it is identical to the group's prefix.
							String newPrefix = Pex.getCurrentPrefix(tplayer);

							config.setUserConfigValue("User." + uuid
									+ ".prefix", newPrefix);

							// An offline target has no metadata to update; the config value
							// applies when it is next read.
							if (Bukkit.getServer().getPlayer(tplayer) != null) {
								Player onlinePlayer = Bukkit.getServer()
										.getPlayer(tplayer);
								onlinePlayer.setMetadata("prefix",
										new FixedMetadataValue(plugin,
												newPrefix));
							}
							
						}
						// Shows the removed group's prefix, not the replacement, and is sent even
						// when the stored prefix was left alone.
						Bukkit.broadcastMessage(StringMgr.getString("strings.plugintag")
								+ " "
								+ ChatColor.GOLD
								+ tplayer
								+ " "
								+ StringMgr.getString("cmd.demoted")
								+ " "
								+ ChatColor.translateAlternateColorCodes('&',
										prefix));

					} else {

						player.sendMessage(StringMgr
								.getString("strings.invalidinfo"));
					}

				} else {

					player.sendMessage(StringMgr
							.getString("cmd.demoteformat"));

				}

			} else {
				player.sendMessage(StringMgr
						.getString("strings.nopermission"));

			}

		}

		return false;
	}
}
