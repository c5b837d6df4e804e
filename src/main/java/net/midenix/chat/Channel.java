/*
 * Holds one chat channel's member list, mute list and tag, and decides who hears a given sender.
 * Subclasses supply formatChat, which builds the chat line. Chat keys instances by their Channels
 * type. The member list is shared by reference: getPlayers returns it, and so does getRecipients
 * for channel types it does not filter.
 */
package net.midenix.chat;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;
import com.palmergames.bukkit.towny.object.Nation;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownyUniverse;

import java.util.ArrayList;
import java.util.List;

import net.midenix.CustomRanks;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public abstract class Channel {

	private Channels type = null;
	/**
	 * Members in join order; addPlayer keeps it free of duplicates.
	 */
	private ArrayList<Player> players;
	private String name = null;
	/**
	 * Muted players are stored by name, not by Player object, so lookups are case-sensitive string
	 * matches.
	 */
	private ArrayList<String> mutedPlayers;
	private String format = null;
	/**
	 * Stays null until setChannelTag is called; ChannelFormatter concatenates it into every line,
	 * where it would appear as "null".
	 */
	private String tagFormat = null;
	
	/* Channel - Constructor
	 * @param type - The type of channel to create
	 */
	public Channel(Channels type) {
		this.type = type;
		this.players = new ArrayList<Player>();
		// The enum constant's name, e.g. "GLOBAL"; Chat.getChannel(String) matches against it
		// ignoring case.
		this.name = type.toString();
		this.mutedPlayers = new ArrayList<String>();
	}
	
	public ArrayList<Player> getPlayers() {
		return this.players;
	}
	
	public Channels getType() {
		return this.type;
	}
	
	/**
	 * A BROADCAST channel holds at most one member: the first add succeeds and every later add
	 * returns false, even for the same player. Other types accept any player not already present.
	 */
	public boolean addPlayer(Player player) {
		if (this.type.equals(Channels.BROADCAST)) {
			if (this.players.isEmpty()) {
				this.players.add(player);
				return true;
			} else {
				return false;
			}
		} else {
			if (!getPlayers().isEmpty()) {
				if (!getPlayers().contains(player)) {
					this.players.add(player);
					return true;
				} else {
					return false;
				}
			} else {
				this.players.add(player);
				return true;
			}
		}

	}
	
	/**
	 * Does nothing when the player is not a member.
	 */
	public void removePlayer(Player player) {
		if ((!this.getPlayers().isEmpty()) && (getPlayers().contains(player))) {
			players.remove(player);
		}
	}
	
	/**
	 * Picks who hears the sender. LOCAL keeps members in the sender's world within localradius
	 * blocks of the sender, TOWN and
	 * NATION keep members online in the sender's town or nation, and every other type gets the
	 * member list itself rather than a copy.
	 */
	public ArrayList<Player> getRecipients(Player sender) {
		
		// Fresh list for the filtered types, so callers can change it without touching membership.
		ArrayList<Player> recipients = new ArrayList<Player>();
		
		switch (this.type) {
		
		case LOCAL:
			// The check is inclusive: with localradius 100, a member exactly 100 blocks away is
			// included. The sender, if a member, is always included at distance 0.
			int radius = CustomRanks.getPlugin().getChat().getLocalRadius();
			for (Player chatter: this.players) {
				// Location.distance throws if the two locations are in different worlds, so only
				// members in the sender's world are measured.
				if (chatter.getWorld().equals(sender.getWorld())
						&& chatter.getLocation().distance(sender.getLocation()) <= radius) {
					recipients.add(chatter);
				}
			}
			break;
		
		case TOWN:
			try {
				// If the sender has no Towny resident or town record, the exception is printed and
				// an empty recipient list is returned.
				Town town = TownyUniverse.getDataSource().getResident(sender.getName()).getTown();
				List<Player> onlineTownResidents = TownyUniverse.getOnlinePlayers(town);
				for (Player chatter: this.players) {
					if (onlineTownResidents.contains(chatter)) {
						recipients.add(chatter);
					}
				}
			} catch (NotRegisteredException e) {
				e.printStackTrace();
			}
			break;
		
		case NATION:
			try {
				// The lookup goes through the sender's town, so a sender without a town or nation
				// gets an empty recipient list.
				Nation nation = TownyUniverse.getDataSource().getResident(sender.getName()).getTown().getNation();
				List<Player> onlineNationResidents = TownyUniverse.getOnlinePlayers(nation);
				for (Player chatter: this.players) {
					if (onlineNationResidents.contains(chatter)) {
						recipients.add(chatter);
					}
				}
			} catch (NotRegisteredException e) {
				e.printStackTrace();
			}
			break;
			
		default:
			// The live member list, not a copy: anything a caller adds to or removes from the
			// result changes membership.
			recipients = this.players;
			break;
		}
		
		return recipients;
		
	}
	
	public String getName() {
		return this.name;
	}
	
	public ArrayList<String> getMutedPlayers() {
		return mutedPlayers;
	}

	public boolean isMuted(String playerName) {
		if (mutedPlayers.contains(playerName)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Adds the name once; returns false if it was already muted.
	 */
	public boolean mute(String playerName) {
		if ((mutedPlayers.isEmpty()) || (!mutedPlayers.contains(playerName))) {
			mutedPlayers.add(playerName);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Chat.getActiveChannel uses this to find a player's current channel.
	 */
	public boolean isPresent(Player player) {
		if (players.contains(player)) {
			return true;
		} else {
			return false;
		}
	}
	
	public abstract void formatChat(AsyncPlayerChatEvent event);
	
	public void setChannelTag(String tag) {
		tagFormat = tag;
	}
	
	public String getChannelTag() {
		return tagFormat;
	}

	public String getFormat() {
		return format;
	}
	
}
