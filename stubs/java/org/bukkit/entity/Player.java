/*
 * Stand-in for a Bukkit player (stubs/): one object a name for the server's life, with an
 * offline-mode UUID, a place, metadata and the messages received. Operators hold every
 * permission, other players none. Sounds and effects are not rendered.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.metadata.MetadataValue;

public class Player implements CommandSender, OfflinePlayer {
	private final Server server;
	private final String name;
	private final UUID uniqueId;
	private final Map<String, MetadataValue> metadata = new HashMap<String, MetadataValue>();
	private final List<String> received = new ArrayList<String>();
	private boolean online;
	private boolean op;
	private Location location;
	private Player killer;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
		this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean hasPermission(String permission) {
		// Non-operators hold no permission here, though Bukkit grants them any permission whose
		// default is true.
		return op;
	}

	public void sendMessage(String message) {
		received.add(message);
		server.print(name, message);
	}

	/** Every message this player has received, oldest first. */
	public List<String> getReceivedMessages() {
		return received;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public List<MetadataValue> getMetadata(String key) {
		MetadataValue value = metadata.get(key);
		return value == null ? Collections.<MetadataValue>emptyList() : Collections.singletonList(value);
	}

	public void setMetadata(String key, MetadataValue value) {
		// This stub keeps one value per key, while Bukkit keeps one per plugin.
		metadata.put(key, value);
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
	}

	public void playEffect(Location location, Effect effect, int data) {
	}

	/**
	 * Says a line as the player: a line with a slash is a command, which runs unless its
	 * PlayerCommandPreprocessEvent is cancelled; other lines are chat, which every recipient left
	 * in the AsyncPlayerChatEvent receives in the event's format, unless it is cancelled.
	 */
	public void chat(String line) {
		if (line.startsWith("/")) {
			PlayerCommandPreprocessEvent event = server.getPluginManager().callEvent(new PlayerCommandPreprocessEvent(this, line));
			if (!event.isCancelled()) {
				server.dispatchCommand(this, event.getMessage().substring(1));
			}
			return;
		}
		AsyncPlayerChatEvent event = server.getPluginManager().callEvent(
				new AsyncPlayerChatEvent(this, line, new LinkedHashSet<Player>(server.getOnlinePlayers())));
		if (!event.isCancelled()) {
			String text = String.format(event.getFormat(), name, event.getMessage());
			for (Player recipient : event.getRecipients()) {
				recipient.sendMessage(text);
			}
			server.getConsoleSender().sendMessage(text);
		}
	}
}
