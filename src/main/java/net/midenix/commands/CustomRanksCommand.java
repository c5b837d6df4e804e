/*
 * Handles the plugin's own subcommands: two help pages, a version report and a config reload, each
 * behind a permission. The arguments are checked by a series of separate if blocks with no early
 * exit on refusal. A permission refusal therefore falls through to the end and returns false.
 */
package net.midenix.commands;

import net.midenix.CustomRanks;
import net.midenix.util.StringMgr;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CustomRanksCommand implements CommandExecutor {
	
	private CustomRanks plugin;
	
	public CustomRanksCommand(CustomRanks instance) {
		plugin = instance;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		if (!(sender instanceof Player)) {
            return false;
        }
        
        Player player = (Player) sender;
		// Only one or two arguments yield a subcommand; three or more leave it empty, so nothing
		// matches. secondCommand is read whenever there are at least two arguments, so "help 2"
		// shows the second page.
		String firstCommand = args.length == 0 ? "" : args.length <= 2 ? args[0].toLowerCase() : "";
		String secondCommand = args.length == 0 ? "" : args.length > 1 ? args[1].toLowerCase() : "";
		
		// help alone shows page one. With any second argument other than 2, nothing matches and
		// the method returns false.
		if (firstCommand.equalsIgnoreCase("help") && !firstCommand.equals("") && args.length <= 1) {
			
			if (player.hasPermission("customranks.help.plugin")) {
				
				player.sendMessage(StringMgr.getString("cr.helpdisplay1"));
				return true;
				
			} else {
				
				player.sendMessage(StringMgr.getString("strings.nopermission"));
			}
		}
		
		if (firstCommand.equalsIgnoreCase("help") && secondCommand.equals("2")) {
			
			if (player.hasPermission("customranks.help.plugin")) {
				
				player.sendMessage(StringMgr.getString("cr.helpdisplay2"));
				return true;
				
			} else {
				
				player.sendMessage(StringMgr.getString("strings.nopermission"));
			}
		}
        
        if (firstCommand.equalsIgnoreCase("version") && !firstCommand.equals("") && args.length <= 1) {
        	
        	if (player.hasPermission("customranks.help.plugin")) {
        		
        		player.sendMessage(StringMgr.getString("cr.version") + " " + plugin.getDescription().getVersion());
        		return true;
        		
        	} else {
        		
        		player.sendMessage(StringMgr.getString("strings.nopermission"));
        	}
        }
        
        if (firstCommand.equalsIgnoreCase("reloadconfig") && !firstCommand.equals("") && args.length <= 1) {
        	
        	if (player.hasPermission("customranks.reload.config")) {
        		
        		player.sendMessage(StringMgr.getString("cr.configloading"));
        		
        		try {
        			
					// Bukkit's reloadConfig rereads config.yml from disk before the plugin's own
					// Config reloads its values and channel tags.
					plugin.reloadConfig();
					plugin.getDefaultConfig().loadConfig();
	        		plugin.getDefaultConfig().setChannelTags();
					// The thread handling the command waits four seconds before the loaded message
					// is sent. If that wait is interrupted, the stack trace is printed and the
					// loaded message is still sent.
					Thread.sleep(4000);
					
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
        		
        		player.sendMessage(StringMgr.getString("cr.configloaded"));
        		return true;
        		
        	} else {
        		
        		player.sendMessage(StringMgr.getString("strings.nopermission"));
        	}
        }
		
		return false;
	}
}
