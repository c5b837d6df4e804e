package net.midenix.listeners;

import net.midenix.CustomRanks;
import net.midenix.chat.Channel;
import net.midenix.chat.Chat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Event listener for players chatting.
 * <p>
 * Messages from muted or spamming players, or from players muted in
 * their active channel, are cancelled. Otherwise the player's active
 * channel formats the message.
 */
public class ChatListener implements Listener{
	private CustomRanks plugin = null;
	private Chat chat = null;

	public ChatListener(CustomRanks instance){
		plugin = instance;
		chat = plugin.getChat();
	}
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event){
		Player player = event.getPlayer();
		Channel channel = chat.getActiveChannel(player);

		// The channel is looked up before the checks, so a player with no active channel reaches
		// channel.isMuted and formatChat with whatever getActiveChannel returns.
		if(chat.isMuted(player) || chat.isSpam(player) || channel.isMuted(player.getName()))
			event.setCancelled(true);
		else {
			channel.formatChat(event);
		}
	}
}
