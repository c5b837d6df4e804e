/*
 * Handles the Rankinfo command for players. After permission and argument checks it prints a named
 * player's permission groups with their colored prefixes. It then reads kill, customer and
 * ore-mined counts from the plugin database and reports whether that player is mayor of a town.
 * The database connection comes from the plugin instance given to the constructor, and three
 * prepared statements run against it in turn. Console senders get nothing, and onCommand returns
 * false on every path.
 */
package net.midenix.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.midenix.CustomRanks;
import net.midenix.util.Pex;
import net.midenix.util.StringMgr;
import net.midenix.util.TownyUtil;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RankInfoCommand implements CommandExecutor {
	
	private CustomRanks plugin = null;
	
	public RankInfoCommand(CustomRanks instance) {
		plugin = instance;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!(sender instanceof Player))
			return false;
		
		Player player = (Player) sender;
		
		// The label is compared case-insensitively, and any other label falls through to false
		// with no message.
		if (commandLabel.equalsIgnoreCase("Rankinfo")) {
			if (player.hasPermission("customranks.rank.info")) {
				if (args.length == 1) {
					String tplayer = args[0];
					if (Pex.isValidPlayer(tplayer)) {
						String[] groups = Pex.getPlayersGroups(tplayer);

						player.sendMessage(StringMgr.getString("cmd.infodisplay"));
						player.sendMessage(ChatColor.GOLD + "Player: " + ChatColor.GREEN + tplayer);
						// Each group gives one Rank line, with '&' color codes in its prefix
						// turned into chat colors.
						for (int i = 0; i < groups.length; i++) {
							String infoPrefix = Pex.getGroupPrefix(groups[i]);
							player.sendMessage(ChatColor.GOLD + "Rank: " + ChatColor.translateAlternateColorCodes('&', infoPrefix));
						}

						try {
							Connection connection = plugin.getPluginDatabase().getConnection();
							PreparedStatement customers = connection.prepareStatement("SELECT COUNT(distinct Buyer) FROM CustomRanks_Shops WHERE Owner = ?;");
							PreparedStatement kills = connection.prepareStatement("SELECT COUNT(distinct Killee) FROM CustomRanks_Kills WHERE Killer = ?;");
							PreparedStatement oreMined = connection.prepareStatement("SELECT AmountMined, OreType FROM CustomRanks_OreMined WHERE PlayerName = ?;");
							oreMined.setString(1, tplayer);
							customers.setString(1, tplayer);
							kills.setString(1, tplayer);

							ResultSet customersResult = customers.executeQuery();
							ResultSet killsResult = kills.executeQuery();
							// Each COUNT query yields exactly one row, so this loop prints the
							// pair once. A player with no matching rows shows 0 for both.
							while (customersResult.next() && killsResult.next()) {
								player.sendMessage(ChatColor.GOLD + "Kill count: " + ChatColor.GREEN + killsResult.getInt(1));
								player.sendMessage(ChatColor.GOLD + "Customer count: " + ChatColor.GREEN + customersResult.getInt(1));
							}
							customersResult.close();
							killsResult.close();
							
							// The ore query can return several rows and prints one line per row.
							// It prints nothing when the player has no stored rows.
							ResultSet oreResult = oreMined.executeQuery();
							while (oreResult.next()) {
								int amountMined = oreResult.getInt("AmountMined");
								String oreType = oreResult.getString("OreType");
								player.sendMessage(ChatColor.GOLD + "Ore count: " + ChatColor.GREEN + amountMined + " " + oreType.toLowerCase());
							}
							oreResult.close();
							customers.close();
							kills.close();
							oreMined.close();
						}
						catch(Exception e) {
							// Any SQL failure becomes an unchecked exception, which ends the
							// command before the town lines are sent.
							throw new RuntimeException(e);
						}
						
						if (TownyUtil.playerHasTown(tplayer)) {
							String townName = TownyUtil.getTownName(tplayer);
							String mayor = TownyUtil.getMayor(tplayer);
							int numResidents = TownyUtil.getNumTownResidents(tplayer);
							// Only the mayor counts as owning the town. A resident of another
							// player's town gets the same reply as a player with no town.
							if (mayor.equalsIgnoreCase(tplayer)){
								player.sendMessage(ChatColor.GOLD + "Town owned: " + ChatColor.GREEN + townName);
								player.sendMessage(ChatColor.GOLD + "Resident count: " + ChatColor.GREEN + numResidents);
								player.sendMessage(StringMgr.getString("strings.linebreak"));
								return false;
							}
							else {
								player.sendMessage(ChatColor.GOLD + tplayer + ChatColor.RED + " Does not own a town!");
								player.sendMessage(StringMgr.getString("strings.linebreak"));
							}
						}
						else {
							player.sendMessage(ChatColor.GOLD + tplayer + ChatColor.RED + " Does not own a town!");
							player.sendMessage(StringMgr.getString("strings.linebreak"));
						}
					}
					else
						player.sendMessage(StringMgr.getString("strings.invalidinfo"));
				}
				else
					player.sendMessage(StringMgr.getString("cmd.rinfoformat"));
			}
			else
				player.sendMessage(StringMgr.getString("strings.nopermission"));
			return false;
		}
		return false;		
	}	
}
