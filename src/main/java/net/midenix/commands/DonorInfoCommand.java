/*
 * Handles the donorinfo command. A player sender gives one argument naming a known player and must
 * hold customranks.donor.info. The command then reads that player's rows from the
 * CustomRanks_Donors table and sends each row's name, group, purchase date, expiry date and status
 * as chat lines between a header and a line break. Each failed check sends its own StringMgr
 * message.
 */
package net.midenix.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.midenix.CustomRanks;
import net.midenix.util.Pex;
import net.midenix.util.StringMgr;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DonorInfoCommand implements CommandExecutor {


	
	
	/**
	 * Main plugin instance, used only to reach the plugin database for the lookup.
	 */
	private CustomRanks plugin = null;
	
	public DonorInfoCommand(CustomRanks instance) {
		
		plugin = instance;

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		
		
		// Results go out through player.sendMessage, so console and other non-player senders get
		// no reply.
		if(!(sender instanceof Player))
		{
			return false;
		}
		
		final Player player = (Player) sender;
		
		if(commandLabel.equalsIgnoreCase("donorinfo"))
		{
			// Exactly one argument, the name to look up; any other count sends the format hint.
			if(args.length == 1)
			{
				// Validity is checked before permission, so an unknown name reports invalidinfo
				// even to a sender without the permission.
				if(Pex.isValidPlayer(args[0]))
				{
					if(player.hasPermission("customranks.donor.info"))
					{
						
						try{
							
							//Get database connection
							Connection donorConnection = plugin.getPluginDatabase().getConnection();
					    	// The name is bound as a parameter and matched literally. A player
					    	// with several donor rows gets one five-line block per row; no rows
					    	// prints only the header and line break.
					    	PreparedStatement donor = donorConnection.prepareStatement("SELECT PlayerName, GroupName, DateAcquired, DateExpires, Status from CustomRanks_Donors WHERE PlayerName = ?;");
					    	donor.setString(1, args[0]);
					    	ResultSet donorData = donor.executeQuery();
					    	
					    	player.sendMessage(StringMgr.getString("cmd.dhistory"));
					    	//Grab results for player data
					    	while(donorData.next())
					    	{
					    		//Send results
					    		player.sendMessage(ChatColor.GOLD + "Donor: " + ChatColor.GREEN + donorData.getString("PlayerName"));
					    		player.sendMessage(ChatColor.GOLD + "Rank Purchased: " + ChatColor.GREEN + donorData.getString("GroupName"));
					    		player.sendMessage(ChatColor.GOLD + "Date Purchased: " + ChatColor.GREEN + donorData.getString("DateAcquired"));
					    		player.sendMessage(ChatColor.GOLD + "Date Expires: " + ChatColor.GREEN + donorData.getString("DateExpires"));
					    		player.sendMessage(ChatColor.GOLD + "Status: " + ChatColor.GREEN + donorData.getString("Status"));
					    		
					    	}
					    	
					    	player.sendMessage(StringMgr.getString("strings.linebreak"));
					    	donorData.close();
					    	donor.close();
					    	
						}catch(Exception e)
						{
							// SQL failures reach the command dispatcher as an unchecked exception
							// rather than a chat message.
							throw new RuntimeException(e);
						}
					}else
					{
						player.sendMessage(StringMgr.getString("strings.nopermission"));
					}
				}else
				{
					player.sendMessage(StringMgr.getString("strings.invalidinfo"));
				}
					
			}else
			{
				player.sendMessage(StringMgr.getString("cmd.dformat"));
			}
		}		
		return false;
	}

}
