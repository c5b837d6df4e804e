/*
 * Concrete channel that routes and formats an asynchronous chat event. It first narrows the
 * event's recipients to the members getRecipients picks for the sender. It then fills the config
 * template for this channel's type with rank metadata and Towny data, turns & color codes into
 * section signs, and sets both the event format and the message. BROADCAST instead clears the
 * recipients and sends one server-wide broadcast. The config map must hold a template key and a
 * color key for each type used, and the player must carry "color", "prefix" and "dprefix" metadata
 * before chatting.
 */
package net.midenix.chat;

import java.util.Map;

import net.midenix.CustomRanks;
import net.midenix.util.TownyUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChannelFormatter extends Channel {
	
	/**
	 * Settings map read per channel type, keyed as "<type>template" and "<type>color", plus
	 * "broadcastcolor".
	 */
	private Map<String, Object> configSettings = null;
	/**
	 * Used only to run the word filter on GLOBAL messages.
	 */
	private Chat chat = null;
	
	public ChannelFormatter(CustomRanks instance, Channels type, Map<String, Object> settings, Chat chat) {
		super(type);
		configSettings = settings;
		this.chat = chat;
	}

	/**
	 * Sends the message only to the channel's members that getRecipients picks for the sender,
	 * then builds the format and message from the template in the config map for this channel's
	 * type.
	 */
	@Override
	public void formatChat(AsyncPlayerChatEvent event) {
	  
	  // The list is cleared before refilling so that only members picked by getRecipients receive
	  // the message, not every online player.
	  event.getRecipients().clear();
	  event.getRecipients().addAll(getRecipients(event.getPlayer()));
	  
	  Player player = event.getPlayer();
	  String playerName = event.getPlayer().getName();
	  // get(0) requires at least one metadata value under each of these keys; a player without one
	  // makes this throw.
	  String nameColor = player.getMetadata("color").get(0).asString();
	  String prefix = player.getMetadata("prefix").get(0).asString();
	  String donorPrefix = player.getMetadata("dprefix").get(0).asString();
	  // Empty defaults make the Towny placeholders disappear for players without a town or nation;
	  // the final whitespace collapse then removes the gap they leave.
	  String townName = "";
	  String nationName = "";
	  String townyTitle = "";
	  String message = event.getMessage();

	  if (TownyUtil.playerHasTown(playerName)) {
	    townName = TownyUtil.getTownName(playerName);
	    townyTitle = TownyUtil.getTownyTitle(playerName);
	  } 
	  if (TownyUtil.playerHasNation(playerName)) {
	    nationName = TownyUtil.getNationName(playerName);
	  }

	  switch (getType()) {
	  case BROADCAST: 
	    String broadcastColor = (String)this.configSettings.get("broadcastcolor");
	    String formatBroadcast = getChannelTag() + ":".replaceAll(":", broadcastColor + " ").replaceAll("\\s+", " ");
	    
	    // Clearing the recipients stops normal delivery; Bukkit.broadcastMessage reaches every
	    // online player whether or not they are a member. The tag, the color and the message each
	    // have & turned into § separately.
	    event.getRecipients().clear();
	    Bukkit.broadcastMessage(formatBroadcast.replaceAll("&", "§") + broadcastColor.replaceAll("&", "§") + message.replaceAll("&", "§"));
	    break;

	  case GLOBAL: 
	    // Only GLOBAL passes the text through the bad-word filter; the other types send it
	    // unchanged.
	    String cleanMsg = chat.formatPottyMouths(message);
	    
	    String globalTemplate = (String)this.configSettings.get("globaltemplate");
	    String globalColor = (String)this.configSettings.get("globalcolor");
	    // If the template contains {namecolor}, the name is colored with the player's own color
	    // metadata, otherwise with the channel color. The token itself is then replaced with
	    // nothing, and the color goes in front of {name}. Example: with color "&b", globalcolor
	    // "&7" and template "{namecolor}{name}{S}" for Steve, the result after conversion is
	    // "§bSteve§f: §7".
	    String globalNameColor = globalTemplate.contains("{namecolor}") ? nameColor : globalColor;
	    // Placeholders are substituted before the &-to-§ conversion, so color codes inside
	    // prefixes and names are converted too. Only & followed by a valid code character is
	    // changed; an & used in other text is left as is.
	    String formatGlobal = globalTemplate.replaceAll("\\{channel\\}", getChannelTag()).
	      replaceAll("\\{world\\}", player.getWorld().getName()).
	      replaceAll("\\{D\\}", donorPrefix).
	      replaceAll("\\{townyprefix\\}", townyTitle).
	      replaceAll("\\{town\\}", townName).
	      replaceAll("\\{nation\\}", nationName).
	      replaceAll("\\{prefix\\}", prefix).
	      replaceAll("\\{namecolor\\}", "").replaceAll("\\{name\\}", globalNameColor + playerName).
	      replaceAll("\\{S\\}", "&f: " + globalColor).
	      replaceAll("(&([A-Fa-f0-9L-Ol-okKrR]))", "§$2").
	      replaceAll("\\s+", " ");

	    // Bukkit uses the format as a format string, so % in the message is doubled to print
	    // literally. The full line is also stored as the message, so listeners reading the message
	    // see the prefix as well.
	    event.setFormat(formatGlobal + cleanMsg.replace("%", "%%"));
	    event.setMessage(formatGlobal + cleanMsg);
	    break;

	  case LOCAL: 
	    String localTemplate = (String)this.configSettings.get("localtemplate");
	    String localColor = (String)this.configSettings.get("localcolor");
	    String localNameColor = localTemplate.contains("{namecolor}") ? nameColor : localColor;
	    String formatLocal = localTemplate.replaceAll("\\{channel\\}", getChannelTag()).
	      replaceAll("\\{world\\}", player.getWorld().getName()).
	      replaceAll("\\{D\\}", donorPrefix).
	      replaceAll("\\{townyprefix\\}", townyTitle).
	      replaceAll("\\{town\\}", townName).
	      replaceAll("\\{nation\\}", nationName).
	      replaceAll("\\{prefix\\}", prefix).
	      replaceAll("\\{namecolor\\}", "").replaceAll("\\{name}", localNameColor + playerName).
	      replaceAll("\\{S\\}", "&f: " + localColor).
	      replaceAll("(&([A-Fa-f0-9L-Ol-okKrR]))", "§$2").
	      replaceAll("\\s+", " ");

	    // Same steps as GLOBAL but without the word filter.
	    event.setFormat(formatLocal + message.replace("%", "%%"));
	    event.setMessage(formatLocal + message);
	    break;

	  case MOD: 
	    String modTemplate = (String)this.configSettings.get("modtemplate");
	    String modColor = (String)this.configSettings.get("modcolor");
	    String modNameColor = modTemplate.contains("{namecolor}") ? nameColor : modColor;
	    String formatMOD = modTemplate.replaceAll("\\{channel\\}", getChannelTag()).
	      replaceAll("\\{world\\}", player.getWorld().getName()).
	      replaceAll("\\{D\\}", donorPrefix).
	      replaceAll("\\{townyprefix\\}", townyTitle).
	      replaceAll("\\{town\\}", townName).
	      replaceAll("\\{nation\\}", nationName).
	      replaceAll("\\{prefix\\}", prefix).
	      replaceAll("\\{namecolor\\}", "").replaceAll("\\{name\\}", modNameColor + playerName).
	      replaceAll("\\{S\\}", "&f: " + modColor).
	      replaceAll("(&([A-Fa-f0-9L-Ol-okKrR]))", "§$2").
	      replaceAll("\\s+", " ");

	    event.setFormat(formatMOD + message.replace("%", "%%"));
	    event.setMessage(formatMOD + message);
	    break;

	  case NATION: 
	    String nationTemplate = (String)this.configSettings.get("nationtemplate");
	    String nationColor = (String)this.configSettings.get("nationcolor");
	    String nationNameColor = nationTemplate.contains("{namecolor}") ? nameColor : nationColor;
	    // Section signs typed into town and nation messages are turned into & so they do not take
	    // effect as color codes.
	    String nationMessage = event.getMessage().replaceAll("§", "&");
	    String formatNation = nationTemplate.replaceAll("\\{channel\\}", getChannelTag()).
	      replaceAll("\\{world\\}", player.getWorld().getName()).
	      replaceAll("\\{D\\}", donorPrefix).
	      replaceAll("\\{townyprefix\\}", townyTitle).
	      replaceAll("\\{town\\}", townName).
	      replaceAll("\\{nation\\}", nationName).
	      replaceAll("\\{prefix\\}", prefix).
	      replaceAll("\\{namecolor\\}", "").replaceAll("\\{name\\}", nationNameColor + playerName).
	      replaceAll("\\{S\\}", "&f: " + nationColor).
	      replaceAll("(&([A-Fa-f0-9L-Ol-okKrR]))", "§$2").
	      replaceAll("\\s+", " ");
	    
	    event.setFormat(formatNation + nationMessage.replace("%", "%%"));
	    event.setMessage(formatNation + nationMessage);
	    break;

	  case TOWN: 
	    String townTemplate = (String)this.configSettings.get("towntemplate");
	    String townColor = (String)this.configSettings.get("towncolor");
	    String townNameColor = townTemplate.contains("{namecolor}") ? nameColor : townColor;
	    String townMessage = event.getMessage().replaceAll("§", "&");
	    String formatTown = townTemplate.replaceAll("\\{channel\\}", getChannelTag()).
	      replaceAll("\\{world\\}", player.getWorld().getName()).
	      replaceAll("\\{D\\}", donorPrefix).
	      replaceAll("\\{townyprefix\\}", townyTitle).
	      replaceAll("\\{town\\}", townName).
	      replaceAll("\\{nation\\}", nationName).
	      replaceAll("\\{prefix\\}", prefix).
	      replaceAll("\\{namecolor\\}", "").replaceAll("\\{name\\}", townNameColor + playerName).
	      replaceAll("\\{S\\}", "&f: " + townColor).
	      replaceAll("(&([A-Fa-f0-9L-Ol-okKrR]))", "§$2").
	      replaceAll("\\s+", " ");

	    event.setFormat(formatTown + townMessage.replace("%", "%%"));
	    event.setMessage(formatTown + townMessage);
	    break;

	  
	  default: 
	    // Reached for WORLD, which has no case of its own; the message is left unformatted but
	    // still goes only to the recipients picked above.
	    player.sendMessage("You are not in a channel how did this happen");
	    player.sendMessage("Contact a server Administrator");
	  }
	  
	}
	
}
