/*
 * Prepares per-player state across login, join and quit. Before login it creates the player's
 * config section, keyed by UUID, with a white name colour, the default group's prefix and an empty
 * donor prefix. On join it copies those values into player metadata, adds the player to the global
 * channel, fills the remaining config entries on a first join and makes sure ore-count rows exist.
 * On quit it removes the player from their active channel. onJoin reads the entries that
 * onPreLogin writes, so the pre-login step has to run first.
 */
package net.midenix.listeners;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import net.midenix.Config;
import net.midenix.CustomRanks;
import net.midenix.chat.Channel;
import net.midenix.chat.Channels;
import net.midenix.chat.Chat;
import net.midenix.database.Database;
import net.midenix.util.Pex;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.FixedMetadataValue;

public class PlayerJoinListener implements Listener {
	private Database database = null;
	private CustomRanks plugin = null;
	private Config config = null;
	/**
	 * Settings map taken from the plugin config at construction; the defaultgroup entry is cast to
	 * String.
	 */
	private Map<String, Object> configSettings = null;
	private Chat chat = null;

	public PlayerJoinListener(CustomRanks instance){
		plugin = instance;
		database = plugin.getPluginDatabase();
		config = plugin.getDefaultConfig();
		configSettings = config.configSettings;
		chat = plugin.getChat();
	}

	@EventHandler
	public void onPreLogin(AsyncPlayerPreLoginEvent event){
		String uuid = event.getUniqueId().toString();
		// Only a missing section is filled, so a returning player keeps their colour and prefixes.
		if (!config.checkConfigSectionExists("User." + uuid)){
			config.createChildNode("User", uuid);
			config.setUserConfigValue("User." + uuid + ".namecolor", "&f");
			config.setUserConfigValue("User." + uuid + ".prefix", Pex.getGroupPrefix((String)configSettings.get("defaultgroup")));
			config.setUserConfigValue("User." + uuid + ".donorprefix", "");
		}
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event){

		String uuid = event.getPlayer().getUniqueId().toString();
		Player player = event.getPlayer();

		String playerName = event.getPlayer().getName();

		String nameColor = config.loadUserConfigValue("User." + uuid + ".namecolor");
		String prefix = config.loadUserConfigValue("User." + uuid + ".prefix");
		String donorPrefix = config.loadUserConfigValue("User." + uuid + ".donorprefix");

		// The keys color, prefix and dprefix attach the config values to the player under this
		// plugin for other code to read.
		player.setMetadata("color", new FixedMetadataValue(plugin, nameColor));
		player.setMetadata("prefix", new FixedMetadataValue(plugin, prefix));
		player.setMetadata("dprefix", new FixedMetadataValue(plugin, donorPrefix));
		chat.addPlayer(player, Channels.GLOBAL);

		// First join: initialise the remaining user entries and greet everyone online
		if (config.loadUserConfigValue("User." + uuid + ".name") == null){

			config.setUserConfigValue("User." + uuid + ".name", playerName);
			config.setUserConfigValue("User." + uuid + ".jailstatus", "");
			config.setUserConfigValue("User." + uuid + ".jailcount", 0);
			config.setUserConfigValue("User." + uuid + ".broadcast", false);

			// Each player that chat reports as online hears the level-up sound as a greeting for
			// the newcomer.
			for (Player players : chat.getOnlinePlayers()){
				players.playSound(players.getLocation(), Sound.LEVEL_UP, 1.0F, 1.0F);
			}
		}

		try {
			Connection connection = database.getConnection();
			// EXISTS yields one row holding 1 or 0. On 0 the player has no ore rows yet, so one
			// row per ore type is inserted with a count of 0, covering the same three ores that
			// OreListener counts.
			PreparedStatement playerData = connection.prepareStatement("SELECT exists(SELECT PlayerName FROM CustomRanks_OreMined WHERE PlayerName = ?) as recordExists;");
			playerData.setString(1, playerName);
			ResultSet minedRecords = playerData.executeQuery();
			while(minedRecords.next()){
				if (minedRecords.getInt("recordExists") == 0){
					String[] oreTypes = {Material.DIAMOND_ORE.name(), Material.GOLD_ORE.name(), Material.IRON_ORE.name()};

					for (String ore : oreTypes){
						PreparedStatement newMiner = connection.prepareStatement("INSERT INTO CustomRanks_OreMined (PlayerName, OreType, AmountMined) VALUES (?, ?, ?);");
						newMiner.setString(1, playerName);
						newMiner.setString(2, ore);
						newMiner.setInt(3, 0);
						newMiner.executeUpdate();
						newMiner.close();
					}
				}
			}
			minedRecords.close();
			playerData.close();

		}
		catch (Exception e){
			throw new RuntimeException(e);
		}
	}

	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent event){
		Player player = event.getPlayer();
		Channel channel = chat.getActiveChannel(player);
		channel.removePlayer(player);
	}

}
