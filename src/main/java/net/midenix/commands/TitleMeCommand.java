/*
 * Lets a player choose one of their own permission groups as a display title, paid through the
 * Vault economy. The argument titles lists the eligible groups. A group name is checked for
 * membership, permission, ladder and balance; the fee is then withdrawn, the group prefix is
 * stored under the player's UUID in the plugin config, and the prefix is attached to the player as
 * metadata. Groups on the configured intro and donation ladders are never listed or accepted. The
 * fee is read once, when the command object is built.
 */
package net.midenix.commands;

import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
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
import org.bukkit.plugin.RegisteredServiceProvider;

public class TitleMeCommand implements CommandExecutor {
	
	private CustomRanks plugin = null;
	private Economy econ = null;
	private double commandFee = 0.0;
	private Config config = null;
	
	public TitleMeCommand(CustomRanks instance) {
		plugin = instance;
		config = plugin.getDefaultConfig();
		// The fee is fixed at construction, so a later change to commandfee does not reach this
		// instance.
		commandFee = (Double)config.configSettings.get("commandfee");
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!(sender instanceof Player))
			return false;
		
		Player player = (Player) sender;
		
		// One argument is used as given. No argument or several arguments give an empty string;
		// for example, /titleme a b takes the usage branch.
		String titleCommand = args.length == 0 ? "" : (args.length == 1 ? args[0] : "");
		String[] playerGroups = Pex.getPlayersGroups(player.getName());
		List<String> groupsList = Arrays.asList(playerGroups);		
		String introLadder = (String)config.configSettings.get("introladder");
		String donationLadder = (String)config.configSettings.get("donationladder");
		String playerName = player.getName();
		String uuid = player.getUniqueId().toString();
		String ladder = Pex.getRankLadder(titleCommand);

		// An empty argument prints the usage text without a permission check, while titles
		// requires customranks.title.me.
		if (titleCommand.equals("titles") || titleCommand.equals("")) {
			if (titleCommand.equals("titles")){
				if (player.hasPermission("customranks.title.me")){
					player.sendMessage(StringMgr.getString("cmd.titles"));
					for (String group : playerGroups) {
						String rankLadder = Pex.getRankLadder(group);
						if (!rankLadder.equals(introLadder) && !rankLadder.equals(donationLadder)) {
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', Pex.getGroupPrefix(group)) + ChatColor.RED + " - /Titleme " + ChatColor.GOLD + Pex.getGroupName(group));
						}
					}
					player.sendMessage(StringMgr.getString("strings.linebreak"));
					return true;
				}
				else
					player.sendMessage(StringMgr.getString("strings.nopermission"));
			}
			else
				player.sendMessage(StringMgr.getString("cmd.titleformat"));
		}
		else {
			// Short-circuiting means isEconomySetup runs only when the player holds the group.
			// That call is what assigns econ, which the balance check and withdrawal below rely
			// on.
			if (groupsList.contains(titleCommand) && isEconomySetup()) {
				if (player.hasPermission("customranks.title.me")) {					
					// This holds whenever the branch is reached, because a non-empty titleCommand
					// other than titles comes only from exactly one argument.
					if (args.length == 1) {
						if (!ladder.equals(introLadder) && !ladder.equals(donationLadder)) {
							// A balance equal to the fee is enough, and a zero fee lets any
							// balance through.
							if (econ.getBalance(playerName) >= commandFee) {
								String prefix = Pex.getGroupPrefix(args[0]);
								// The user section is created before the prefix value is written
								// into it.
								if (!config.checkConfigSectionExists("User." + uuid))
									config.createChildNode("User", uuid);
								econ.withdrawPlayer(playerName, commandFee);
								config.setUserConfigValue("User." + uuid + ".prefix", prefix);
								player.setMetadata("prefix", new FixedMetadataValue(plugin, prefix));
								player.sendMessage(StringMgr.getString("cmd.titled") + ChatColor.translateAlternateColorCodes('&', prefix));
								// The charge line appears only when the fee is nonzero.
								if (commandFee != 0)
									player.sendMessage(StringMgr.getString("cmd.titlecharge") + " " + "$" + commandFee);
								player.sendMessage(StringMgr.getString("strings.linebreak"));
							}
							else
								player.sendMessage(StringMgr.getString("cmd.cantafford"));
						}
						else
							player.sendMessage(StringMgr.getString("cmd.invalidtitle"));
					}
					else
						player.sendMessage(StringMgr.getString("cmd.titleformat"));
				}
				else
					player.sendMessage(StringMgr.getString("strings.nopermission"));
			}
			else
				player.sendMessage(StringMgr.getString("cmd.notitle"));
		}
		return true;
	}
	
	/**
	 * Requires the Vault plugin and a registered Economy service. It stores the provider in econ
	 * on each call and returns false if either is missing.
	 */
	private boolean isEconomySetup() {
		if (Bukkit.getServer().getPluginManager().getPlugin("Vault") == null) 
				return false; 	                
		RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);        
		if (rsp == null)   
				return false;         
		econ = rsp.getProvider(); 
		if (econ != null)
			return true;
		return false;
	}
}
