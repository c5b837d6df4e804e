package net.midenix.commands;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.midenix.Config;
import net.midenix.CustomRanks;
import net.midenix.util.Pex;
import net.midenix.util.StringMgr;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /AdvMessage: stores a player's town or shop advert in the user config and marks both the
 * slot and the player as taken.
 */
public class AdvMessageCommand implements CommandExecutor {
	
	private Config config = null;
	
    public AdvMessageCommand(CustomRanks instance) {
    	config = instance.getDefaultConfig();
    }
    
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
    	/*
    	 * Usage: /AdvMessage <town/shop> <player> <message>
    	 */
        if (!(sender instanceof Player)) {
            // Console senders are rejected because the advert is tied to the sender as a Player.
            return false;
        }
        
        Player player = (Player) sender;
        
        // At least type, player and one word of message are needed; more than 500 arguments are
        // rejected with the usage text.
        if (args.length >= 3 && args.length <= 500) {
        	
            if (player.hasPermission("customranks.server.adv")) {
            	
            	if (args[0].equalsIgnoreCase("town") || args[0].equalsIgnoreCase("shop")) {
            		
            		if (Pex.isValidPlayer(args[1])) {
            			
            			// Look up the player's UUID
                		String uuid = Pex.getPlayersUUID(args[1]);
                		
                		// The slot is occupied so cancel the command
                		if ((args[0].equalsIgnoreCase("town") && config.loadUserConfigBoolean("Messages.useradverts.townisocc")) || (args[0].equalsIgnoreCase("shop") && config.loadUserConfigBoolean("Messages.useradverts.shopisocc"))) {
                			
                			player.sendMessage(StringMgr.getString("advert.isoccupied"));
    						
                		// Cancelled because they player has already rented an ad
                        } else if (config.loadUserConfigBoolean("User." + uuid + ".broadcast")) {
                        	
                        	player.sendMessage(StringMgr.getString("advert.hasrented"));
                        	
                        	// Nothing occupies the slot we can move on :-)
                        } else {
                    		
                    		// Build the message for the command
        					StringBuilder sb = new StringBuilder();
        					
        					// Words from index 2 on form the message; each is followed by a space,
        					// so "/AdvMessage town Bob hi there" stores "hi there " with a
        					// trailing space.
        					for (int i = 2; i < args.length; i++) {
        						
        						sb.append(args[i] + " ");
        					}
        					
        					// Set the message into a string
        					String msg = sb.toString();
        					
        					// Create a simple date formatter
        					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        					// The expiry is five days after today in the server's default time
        					// zone, formatted yyyy-MM-dd, e.g. 2024-03-28 becomes 2024-04-02
        					// across the month end.
        					Calendar cal = Calendar.getInstance();
        					cal.setTime(new Date());
        					
        					// Add five days to the calendar instance for a date to use in setting when an ad expires
        					cal.add(Calendar.DAY_OF_MONTH, 5);
        					
        					// Set the calendar and format the date as a string
        					String expires = sdf.format(cal.getTime());
        					
        					// Give the ad some structure
    	   					String message = "&a[PlayerAdvert]&r " + msg;
    	   					
    	   					// Save the settings
    	   					String type = args[0].toLowerCase();
    	   					config.setUserConfigValue("Messages.useradverts." + type, message);
        					// The key suffix is appended directly to the lower-cased type, giving
        					// "townexpires" or "shopexpires", and "townisocc" below; these must
        					// match the keys checked above.
        					config.setUserConfigValue("Messages.useradverts." + type + "expires", expires);
        					config.setUserConfigValue("Messages.useradverts." + type + "isocc", true);
        					// Marking the player as having a broadcast blocks them from renting
        					// the other slot too.
        					config.setUserConfigValue("User." + uuid + ".broadcast", true); 
            				
        					// Sent a success message to the player
            				player.sendMessage(StringMgr.getString("advert.addsuccessful"));
                        }
            				
            			// Invalid information supplied cancel the command
            		} else {
            			
            			player.sendMessage(StringMgr.getString("strings.invalidinfo"));
            		}
            		
            		// Wrong ad type supplied cancel the command
            	} else {
            		
            		player.sendMessage(StringMgr.getString("advert.invalidtype"));
            	}
            	
            	// No Permission!
            } else {
            	
            	player.sendMessage(StringMgr.getString("strings.nopermission"));
            }
            
        } else {// AdvBroadCast Name Message
        	
        	player.sendMessage(StringMgr.getString("advert.format"));
        }

        return true;
    }
}
