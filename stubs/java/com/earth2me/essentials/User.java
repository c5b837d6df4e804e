/*
 * Stand-in for an Essentials user (stubs/): mute and jail state read from and written to the
 * user's file; authorisation asks the player's permissions.
 */
package com.earth2me.essentials;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class User {
	private final Player base;
	private final File file;
	private final YamlConfiguration data;

	User(Player base, File file) {
		this.base = base;
		this.file = file;
		this.data = YamlConfiguration.loadConfiguration(file);
	}

	public Player getBase() {
		return base;
	}

	public UUID getConfigUUID() {
		return base.getUniqueId();
	}

	public boolean isAuthorized(String permission) {
		return base.hasPermission(permission);
	}

	public boolean isMuted() {
		return data.getBoolean("muted");
	}

	public boolean isJailed() {
		return data.getBoolean("jailed");
	}

	public void setJailed(boolean jailed) {
		set("jailed", jailed);
	}

	public void setJail(String jail) {
		set("jail", jail);
	}

	/** The time, in ms since the epoch, when the sentence ends. */
	public long getJailTimeout() {
		return data.getLong("timestamps.jail");
	}

	public void setJailTimeout(long time) {
		set("timestamps.jail", time);
	}

	private void set(String path, Object value) {
		data.set(path, value);
		try {
			data.save(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
