package net.midenix.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import net.midenix.Config;
import net.midenix.CustomRanks;
import net.midenix.util.Pex;
import net.midenix.util.StringMgr;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /donor: records a donation in the database, adds the player to the group and announces
 * it.
 */
public class DonorCommand implements CommandExecutor {
	
	private Map<String, Object> configSettings = null;
	private Config config = null;
	private CustomRanks plugin = null;
	
	public DonorCommand(CustomRanks instance) {
		plugin = instance;
		config = plugin.getDefaultConfig();
		configSettings = config.configSettings;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		/* 
		 * Usage: /Donor <Player> <Rank>
		 */
		
		String donationRank1 = (String) configSettings.get("donationrank1");
    	String donationRank2 = (String) configSettings.get("donationrank2");
    	String donationRank3 = (String) configSettings.get("donationrank3");
    	String donationRank4 = (String) configSettings.get("donationrank4");
    	// The cast requires "subscriptionterm" to be an Integer in the settings map.
    	int subscriptionTerm = (int) configSettings.get("subscriptionterm");

    	if (commandLabel.equalsIgnoreCase("donor")) {
        	
            if (args.length == 2) {
            	
            	// Check to see if the player and group given are valid, the group one of the four
            	// donation ranks
            	if (Pex.isValidPlayer(args[0]) && Pex.isValidGroup(args[1]) && (args[1].equalsIgnoreCase(donationRank1)
            			|| args[1].equalsIgnoreCase(donationRank2) || args[1].equalsIgnoreCase(donationRank3) || args[1].equalsIgnoreCase(donationRank4))) {
            		
            		// Player has permission to add donor
            		if (sender.hasPermission("customranks.donor.add")) {
            			
            			// Get the plugin's database connection
            			Connection connection = plugin.getPluginDatabase().getConnection();
            			
            			// Look up the player's UUID
                		String uuid = Pex.getPlayersUUID(args[0]);
                		
            			// Create a simple date formatter
            			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            			
            			// Date of donation
            			String donationDate = sdf.format(new Date());
            			
            			// Calendar instance for determining when the Donation rank expires
            			Calendar cal = Calendar.getInstance();
            			// The expiry is subscriptionTerm months after today; adding months to 31
            			// January with a term of 1 clamps to the last day of February.
            			cal.setTime(new Date());
            			
            			// Add however many months to the calendar instance then format a date out of it to use in the database query
            			cal.add(Calendar.MONTH, subscriptionTerm);
            			
            			// Assign the rest of the variables to the arguments supplied
            			String playerName = args[0];
            			String groupName = args[1];
            			// Dates are stored as yyyy-MM-dd strings, so they compare correctly as
            			// text.
            			String expirationDate = sdf.format(cal.getTime());
            			
            			try {
							
            				// Values are bound as parameters, so names are stored as given without
            				// altering the SQL.
            				PreparedStatement newDonor = connection.prepareStatement("INSERT INTO CustomRanks_Donors (PlayerName, GroupName, DateAcquired, DateExpires, Status) VALUES (?, ?, ?, ?, ?);");
            				
            				newDonor.setString(1, playerName);
            				newDonor.setString(2, groupName);
            				newDonor.setString(3, donationDate);
            				newDonor.setString(4, expirationDate);
            				newDonor.setString(5, "Active");
            				
            				newDonor.executeUpdate();
            				newDonor.close();
            				
            			} catch (Exception e) {
            				
            				// Any database error aborts the command here, before groups are added
            				// or the broadcast is sent.
            				throw new RuntimeException(e);
            			}
            			
            			// Check the group that was given to the command
                		if (groupName.equalsIgnoreCase(donationRank1)) {
                			
                			// Add the group to the user
                			Pex.addGroup(playerName, donationRank1);
                			// The donation ranks are compared case-insensitively; if two ranks
                			// share a name, the later match wins the prefix.
                			config.setUserConfigValue("User." + uuid + ".donorprefix", Pex.getGroupPrefix(donationRank1)); // Set the prefix according to the donation rank 1
    					}
                		
                		// Check the group that was given to the command
                		if (groupName.equalsIgnoreCase(donationRank2)) {
                			
                			// Add the group to the user
                			Pex.addGroup(playerName, donationRank2);
    						config.setUserConfigValue("User." + uuid + ".donorprefix", Pex.getGroupPrefix(donationRank2));  // Set the prefix according to the donation rank 2
    					}
                		
                		// Check the group that was given to the command
                		if (groupName.equalsIgnoreCase(donationRank3)) {
                			
                			// Add the group to the user
                			Pex.addGroup(playerName, donationRank3);
    						config.setUserConfigValue("User." + uuid + ".donorprefix", Pex.getGroupPrefix(donationRank3));  // Set the prefix according to the donation rank 3
    					}
                		
                		// Check the group that was given to the command
                		if (groupName.equalsIgnoreCase(donationRank4)) {
                			
                			// Add the group to the user
                			Pex.addGroup(playerName, donationRank4);
    						config.setUserConfigValue("User." + uuid + ".donorprefix", Pex.getGroupPrefix(donationRank4)); // Set the prefix according to the donation rank 4
    					}
                		
                		// Announce the new donor rank to everyone
            			Bukkit.broadcastMessage(StringMgr.getString("cmd.donoradded") + " " + groupName);
            			
            			// The player does not have permission to add donor
            		} else {
                    
                        // The permission is checked only after the player and group are validated,
                        // so unauthorised senders still learn whether the names exist.
                        sender.sendMessage(StringMgr.getString("strings.nopermission")); // (Message to player)
                    }
            		
            		// Invalid information supplied to command
            	} else {
            		
            		sender.sendMessage(StringMgr.getString("strings.invalidinfo"));
            	}

            } else {// Donor Player Rank
            	
                sender.sendMessage(StringMgr.getString("cmd.donorformat")); // (Message to player)
            }
        }

        return true;
    }
}
