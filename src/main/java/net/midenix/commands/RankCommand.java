/*
 * Promotes a player into a PermissionsEx group. With the promote permission and two arguments
 * (player, group), it adds the player through Pex and copies the group's prefix into
 * User.<uuid>.prefix and onto the online player's metadata. It then inserts a CustomRanks_Ranks
 * row and broadcasts the promotion with the translated prefix.
 */
package net.midenix.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;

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

public class RankCommand implements CommandExecutor {

	private CustomRanks plugin = null;
	private Config config = null;

	public RankCommand(CustomRanks instance) {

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

		// Label compared ignoring case, so "rank" and "RANK" also match.
		if (commandLabel.equalsIgnoreCase("Rank")) {

			if (player.hasPermission("customranks.rank.promote")) {

				if (args.length == 2) {

					String group = args[1];
					String tplayer = args[0];

					// Group, UUID and prefix are resolved before the validity check below, so
					// these Pex calls run even for bad input. Their results are used only once the
					// check passes.
					PermissionGroup newGroup = Pex.getGroup(group);
					String uuid = Pex.getPlayersUUID(tplayer);
					String prefix = Pex.getGroupPrefix(group);

					if (Pex.isValidPlayer(tplayer) && Pex.isValidGroup(args[1])) {

						Pex.addGroup(tplayer, newGroup);
						config.setUserConfigValue("User." + uuid + ".prefix",
								prefix);

						// getPlayer returns null for an offline target; then only the config holds
						// the new prefix.
						if (Bukkit.getServer().getPlayer(tplayer) != null) {
							Player onlinePlayer = Bukkit.getServer().getPlayer(
									tplayer);
							onlinePlayer.setMetadata("prefix",
									new FixedMetadataValue(plugin, prefix));
						}

						try {

							Connection connection = plugin
									.getPluginDatabase().getConnection();

							// A new row is inserted on every promotion, so promoting twice records
							// two rows. The stored group name comes from newGroup.getName() rather
							// than the raw argument.
							PreparedStatement addRank = connection
									.prepareStatement("INSERT INTO CustomRanks_Ranks (PlayerName, GroupName) VALUES (?, ?);");
							addRank.setString(1, tplayer);
							addRank.setString(2, newGroup.getName());

							addRank.executeUpdate();
							addRank.close();

						} catch (Exception e) {
							// Any failure here comes after the group and prefix were already
							// changed.
							throw new RuntimeException(e);
						}

						// Broadcast to every online player, showing the group prefix with & codes
						// translated.
						Bukkit.broadcastMessage(StringMgr.getString("strings.plugintag")
								+ " "
								+ ChatColor.GOLD
								+ tplayer
								+ " "
								+ StringMgr.getString("cmd.promotionmsg")
								+ " "
								+ ChatColor.translateAlternateColorCodes('&',
										prefix));

					} else {

						player.sendMessage(StringMgr
								.getString("strings.invalidinfo"));

					}

				} else {

					player.sendMessage(StringMgr
							.getString("cmd.rankformat"));

				}

			} else {

				player.sendMessage(StringMgr
						.getString("strings.nopermission"));

			}

		}

		return false;
	}
}
