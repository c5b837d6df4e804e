/*
 * Handles the channel command for players. It reads the first argument as a subcommand and then
 * does one of three things: moves the sender into another chat channel, lists the members of a
 * channel, or reports which channel another player is in. Channel membership lives in the Chat
 * object taken from the plugin. ChannelMap turns a typed channel name into a Channels value. A
 * move always adds the player to the new channel first, and only then removes them from the
 * channel that was active when the command began. Only a successful move returns true; every other
 * outcome returns false, including help.
 */
package net.midenix.commands;

import net.midenix.CustomRanks;
import net.midenix.chat.Channel;
import net.midenix.chat.Channels;
import net.midenix.chat.Chat;
import net.midenix.util.ChannelMap;
import net.midenix.util.StringMgr;
import net.midenix.util.TownyUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChannelCommand implements CommandExecutor {
	
	private CustomRanks plugin = null;
	private Chat chat = null;
	
	public ChannelCommand(CustomRanks instance) {
		plugin = instance;
		// Chat is fetched once here, so this executor keeps the same Chat instance for its whole
		// lifetime.
		chat = plugin.getChat();
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		if (!(sender instanceof Player)) {
            return false;
        }
        
        Player player = (Player) sender;
        // This is captured before any change so the old channel can be left after a successful
        // add. The branches call getType on it directly, so every player is expected to have an
        // active channel.
        Channel activeChannel = chat.getActiveChannel(player);
        // The subcommand is read only when one or two arguments are given. With no arguments, or
        // with three or more, it is the empty string, which matches no case and falls to the
        // format message. For example, "players local" gives arg0 "players", while "g a b" gives
        // arg0 "".
        String arg0 = args.length == 0 ? "" : args.length <=2 ? args[0].toLowerCase() : "";
        // arg1 exists only when there are exactly two arguments; otherwise it is the empty
        // literal, so a one-argument players or find ends at the format message.
        String arg1 = args.length == 2 ? args[1].toLowerCase() : "";
        
        // Every case ends in a return, so no case falls into the next one or reaches the format
        // message after the switch.
        switch (arg0) {
        	case "help":
        		player.sendMessage(StringMgr.getString("channel.help"));
        		// help returns false even though it answered, like every path that does not move
        		// the player.
        		return false;
        	case "mod":
        		
        		// A request to join the channel the player is already in is refused before the
        		// permission is checked.
        		if (activeChannel.getType().equals(Channels.MOD)) {
        			
        			player.sendMessage(StringMgr.getString("channel.inchannel") + " " + StringMgr.getString("channel.mod"));
        			return false;
        		}
        		
        		if (player.hasPermission("customranks.mod.chat")) {
        			
        			// addPlayer runs before removePlayer, so a failed add leaves the player in
        			// their current channel instead of in none.
        			if (chat.addPlayer(player, Channels.MOD)) {
        				
        				activeChannel.removePlayer(player);
        				player.sendMessage(StringMgr.getString("channel.joined") + " " + StringMgr.getString("channel.mod"));
        				return true;
        				
        			} else {
        				
        				player.sendMessage(StringMgr.getString("channel.notjoined"));
        				return false;
        			}
        			
        		} else {
        			
        			player.sendMessage(StringMgr.getString("strings.nopermission"));
        			return false;
        		}
        	case "broadcast":
        		
        		if (activeChannel.getType().equals(Channels.BROADCAST)) {
        			
        			// Unlike the other branches, this names the channel by its Channels value
        			// rather than by a message string.
        			player.sendMessage(StringMgr.getString("channel.inchannel") + " " + activeChannel.getType());
        			return false;
        		}
        		
        		if (player.hasPermission("customranks.channel.broadcast")) {
        			
        			if (chat.addPlayer(player, Channels.BROADCAST)) {
        				
        				activeChannel.removePlayer(player);
        				player.sendMessage(StringMgr.getString("channel.joinedbroadcast"));
        				return true;
        				
        			} else {
        				
        				player.sendMessage(StringMgr.getString("channel.broadcastjoinfail"));
        				return false;
        			}
        			
        		} else {
        			
        			player.sendMessage(StringMgr.getString("strings.nopermission"));
        			return false;
        		}
        	case "players":
        		
        		// The typed name must be a key of ChannelMap.channelMap and is matched in lower
        		// case. This check also rejects the one-argument form, where arg1 is empty.
        		if (!ChannelMap.channelMap.keySet().contains(arg1)) {
        			
            		player.sendMessage(StringMgr.getString("channel.cmdformat"));
            		return false;

            	}
        		
        		// Without the view permission the command ends silently, with no message to the
        		// sender.
        		if (player.hasPermission("customranks.channel.view")) {
        			
        			Channels channelType = ChannelMap.channelMap.get(arg1);
        			player.sendMessage(StringMgr.getString("strings.linebreak"));
        			
        			if (chat.getChannel(channelType).getPlayers().isEmpty()) {
        				
        				player.sendMessage(StringMgr.getString("channel.emptychannel"));
        				player.sendMessage(StringMgr.getString("strings.linebreak"));
        				return false;
        			}
        			
        			for (Player cm : chat.getChannel(channelType).getPlayers()) {
        				
        				// Each member line uses the message key "channel." followed by the type's
        				// text in lower case, so a type whose text is LOCAL reads channel.local.
        				player.sendMessage(StringMgr.getString("channel." + channelType.toString().toLowerCase()) + ": " + "§7" + cm.getName());
        			}
        			
        			player.sendMessage(StringMgr.getString("strings.linebreak"));
        			return false;
        			
        		} else {
        			
        			return false;
        		}
        	case "find":
        		
        		// With one argument, arg1 holds the empty literal assigned above, so the format
        		// message is shown.
        		if (arg1 == "" || arg1 == " " || arg1 == null) {
        			
            		player.sendMessage(StringMgr.getString("channel.cmdformat"));
            		return false;
            	}
        		
        		if (player.hasPermission("customranks.find.player")) {
        			
        			if (Bukkit.getServer().getPlayer(arg1) != null) {
        				
        				Player playerToFind = Bukkit.getServer().getPlayer(arg1);
        				// The found player must also appear in Chat's own online list; a player
        				// the server knows but Chat does not gets a generic error message.
        				if (chat.getOnlinePlayers().contains(playerToFind)) {
        					
        					// Channels are searched in the iteration order of ChannelMap's values,
        					// and the first channel holding the player is reported. If none holds
        					// them, the method returns false without any message.
        					for (Channels channelType : ChannelMap.channelMap.values()) {
        						
        						Channel channel = chat.getChannel(channelType);
        		                	
        		                if (channel.isPresent(playerToFind)) {

        		                	player.sendMessage(StringMgr.getString("channel.playerschannel") + " " + channel.getName());
        		                    player.sendMessage(StringMgr.getString("strings.linebreak"));
        		                    return false;
        		                }
        		            }
        					
        					return false;
        					
        				} else {
        					
        					player.sendMessage("An error has occured contact an Administrator");
        					return false;
        				}
        				
        			} else {
        				
        				player.sendMessage(StringMgr.getString("channel.noplayer"));
        				return false;
        			}

        		} else {
        			
        			player.sendMessage(StringMgr.getString("strings.nopermission"));
        			return false;
        		}

        	// Global and local joins need no permission, unlike mod and broadcast.
        	case "g":
        		
        		if (activeChannel.getType().equals(Channels.GLOBAL)) {
        			
        			player.sendMessage(StringMgr.getString("channel.inchannel") + " " + StringMgr.getString("channel.global"));
        			return false;
        		}
        		
        		if (chat.addPlayer(player, Channels.GLOBAL)) {
    				
    				activeChannel.removePlayer(player);
    				player.sendMessage(StringMgr.getString("channel.joined") + " " + StringMgr.getString("channel.global"));
    				return true;
    				
    			} else {
    				
    				player.sendMessage(StringMgr.getString("channel.notjoined"));
    				return false;
    			}
        			
        	case "l":
        		
        		if (activeChannel.getType().equals(Channels.LOCAL)) {
        			
        			player.sendMessage(StringMgr.getString("channel.inchannel") + " " + StringMgr.getString("channel.local"));
        			return false;
        		}
        		
        		if (chat.addPlayer(player, Channels.LOCAL)) {
    				
    				activeChannel.removePlayer(player);
    				player.sendMessage(StringMgr.getString("channel.joined") + " " + StringMgr.getString("channel.local"));
    				return true;
    				
    			} else {
    				
    				player.sendMessage(StringMgr.getString("channel.notjoined"));
    				return false;
    			}
        			
        	case "tc":
        		
        		if (!activeChannel.getType().equals(Channels.TOWN)) {
        			
        			// Town chat is open only to players Towny reports as having a town, checked by
        			// player name. Nation chat below applies the same rule to nations.
        			if (TownyUtil.playerHasTown(player.getName())) {
        				
        				if (chat.addPlayer(player, Channels.TOWN)) {
        					
        					activeChannel.removePlayer(player);
        					player.sendMessage(StringMgr.getString("channel.joined") + " " + StringMgr.getString("channel.town"));
        					return true;
        					
        				} else {
        					
        					player.sendMessage(StringMgr.getString("channel.notjoined"));
        					return false;
        				}
        				
        			} else {
        				
        				player.sendMessage(StringMgr.getString("channel.needtown"));
        				return false;
        			}
        			
        		} else {
        			
        			player.sendMessage(StringMgr.getString("channel.inchannel") + " " + StringMgr.getString("channel.town"));
        			return false;
        		}
        		
        	case "nc":
        		
        		if (!activeChannel.getType().equals(Channels.NATION)) {
        			
        			if (TownyUtil.playerHasNation(player.getName())) {
        				
        				if (chat.addPlayer(player, Channels.NATION)) {
        					
        					activeChannel.removePlayer(player);
        					player.sendMessage(StringMgr.getString("channel.joined") + " " + StringMgr.getString("channel.nation"));
        					return true;
        					
        				} else {
        					
        					player.sendMessage(StringMgr.getString("channel.notjoined"));
        					return false;
        				}
        				
        			} else {
        				
        				player.sendMessage(StringMgr.getString("channel.neednation"));
        				return false;
        			}
        			
        		} else {
        			
        			player.sendMessage(StringMgr.getString("channel.inchannel") + " " + StringMgr.getString("channel.nation"));
        			return false;
        		}
        }
        
        // Reached for an empty or unknown subcommand, and for any call with three or more
        // arguments.
        player.sendMessage(StringMgr.getString("channel.cmdformat"));
        
		return false;
	}
}
