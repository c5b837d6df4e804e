/*
 * Lets a player pay a configured fee through a Vault economy to set the colour of their name, or
 * list the available colours for free. A valid colour is stored in two places as an ampersand
 * code: as namecolor under the player's UUID in the user config, and as "color" metadata on the
 * player. The sender is kept in a field so the colour-listing helper can message them.
 */
package net.midenix.commands;

import net.milkbowl.vault.economy.Economy;
import net.midenix.Config;
import net.midenix.CustomRanks;
import net.midenix.util.Colors;
import net.midenix.util.StringMgr;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.RegisteredServiceProvider;

public class ColorMeCommand implements CommandExecutor {
	
	/**
	 * This is looked up again from Vault's service registry by isEconomySetup on every colorme
	 * call.
	 */
	private Economy econ = null;
	private CustomRanks plugin = null;
	private double commandFee = 0;
	/**
	 * Set at the start of each command and read by getColors, so getColors only works after
	 * onCommand has stored the sender.
	 */
	private Player player = null;
	private Config config = null;
	
	public ColorMeCommand(CustomRanks instance) {
		plugin = instance;
		config = plugin.getDefaultConfig();
		// The fee is copied once at construction, so later changes to configSettings do not reach
		// this executor. The stored value must be a Double for this cast to succeed.
		commandFee = (double) config.configSettings.get("commandfee");
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		if (!(sender instanceof Player)) {
            return false;
        }
        
        player = (Player) sender;
        
        // Both the colorme label and a working economy are required; if either is missing, the
        // player sees only the format message. isEconomySetup runs only when the label matches.
        if (commandLabel.equalsIgnoreCase("colorme") && isEconomySetup()) {
        	
            if (player.hasPermission("customranks.color.me")) {
            	
                if (args.length == 1) {
                	
                	String playerName = player.getName();
                    String uuid = player.getUniqueId().toString();
                    String color = args[0].toUpperCase();
                    
                    // This compares against the raw argument, case-sensitively, and runs before
                    // the balance check, so listing colours costs nothing.
                    if (args[0].equals("colors")) {
                    	
                		getColors();
                		return true;
                	}
                    
                    if (econ.getBalance(playerName) >= commandFee) {
                   
                    	// mapStringToChatColorCode returns "-1" for an unknown name, and the name
                    	// is upper-cased before it is matched.
                    	if (!Colors.mapStringToChatColorCode(color).equals("-1")) {
                    		
                    		String colorCode = Colors.mapStringToChatColorCode(color);
                    		
                    		// The player's User section is created if it is absent, before any
                    		// value is written under it.
                    		if (!config.checkConfigSectionExists("User." + uuid)) {
                    					
                    			config.createChildNode("User", uuid);
                    		}
                    		
                    		econ.withdrawPlayer(playerName, commandFee);
                    		config.setUserConfigValue("User." + uuid + ".namecolor", "&" + colorCode);
                    		player.setMetadata("color", new FixedMetadataValue(plugin, "&" + colorCode));
                    		
                    		player.sendMessage(StringMgr.getString("cmd.colored") + " " + "§" + colorCode + color);
                    		
                    		if (commandFee != 0.00) {
                    			player.sendMessage(StringMgr.getString("cmd.feetaken") + " " + "$" + commandFee);
                    		}
                    		
                    		player.sendMessage(StringMgr.getString("strings.linebreak"));
                    		return true;
                    		
                    	} else {
                    		
                    		player.sendMessage(StringMgr.getString("cmd.invalidcolor"));
                    	}
                    	
                    } else {
                    	
                    	player.sendMessage(StringMgr.getString("cmd.cantafford"));
                    }

                } else {// Colorme Color
                	
                    player.sendMessage(StringMgr.getString("cmd.colorformat"));
                }
            } else {// Permission
            	
                player.sendMessage(StringMgr.getString("strings.nopermission"));
            }
        } else {// Colorme
        	
            player.sendMessage(StringMgr.getString("cmd.colorformat"));
        }

        return false;
    }

    private void getColors() {
    	
    	player.sendMessage(StringMgr.getString("cmd.colors"));
    	
    	for (String colorKey : Colors.colorsMap.keySet()) {
    		
    		// Each map value goes before the lower-cased name and its ampersand codes are
    		// translated, so a value holding a colour code shows the name in that colour.
    		player.sendMessage(ChatColor.RED + "/Colorme " + ChatColor.translateAlternateColorCodes('&', Colors.colorsMap.get(colorKey) + colorKey.toLowerCase()));
    	}
    	
    	player.sendMessage(StringMgr.getString("strings.linebreak"));
    }
    
    private boolean isEconomySetup() {
        // Returns false when Vault is not loaded, when no Economy service is registered, or when
        // the registration has no provider.
        if (Bukkit.getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }
}
