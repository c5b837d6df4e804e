/*
 * Stand-in for the Bukkit server (stubs/): plain state for one world under a server folder, with
 * its players, plugins, commands, scheduler and services. Players have offline-mode UUIDs. What a
 * player or the console receives is kept by them and, when an output is given, printed to it.
 */
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final Logger logger = Logger.getLogger("Minecraft");
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager servicesManager = new ServicesManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, Command> commands = new HashMap<String, Command>();

	/** Starts a server on the folder; out, when not null, prints every message sent. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	public File getPluginsFolder() {
		return new File(folder, "plugins");
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public World getWorld() {
		return world;
	}

	public List<Player> getOnlinePlayers() {
		List<Player> online = new ArrayList<Player>();
		for (Player player : players.values()) {
			if (player.isOnline()) {
				online.add(player);
			}
		}
		return online;
	}

	/** Every player this server has known, online or not. */
	public OfflinePlayer[] getOfflinePlayers() {
		return players.values().toArray(new OfflinePlayer[0]);
	}

	/** The online player of that name, in any case, or null. */
	public Player getPlayer(String name) {
		// Only an exact name matches here. Bukkit's getPlayer also accepts the start of an online
		// player's name.
		Player player = players.get(name.toLowerCase());
		return player != null && player.isOnline() ? player : null;
	}

	/** The player of that name, known from now on if new; one object a name for the server's life. */
	public Player getOfflinePlayer(String name) {
		Player player = players.get(name.toLowerCase());
		if (player == null) {
			player = new Player(this, name);
			players.put(name.toLowerCase(), player);
		}
		return player;
	}

	public int broadcastMessage(String message) {
		List<Player> online = getOnlinePlayers();
		// Every online player gets the message here. Bukkit sends it only to holders of
		// bukkit.broadcast.user.
		for (Player player : online) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
		return online.size();
	}

	/** Logs a player in at a place: the pre-login event, then the join event. */
	public Player join(String name, double x, double y, double z) {
		Player player = getOfflinePlayer(name);
		// Bukkit fires this event off the main thread. Here it runs on the caller's thread, before
		// the player is marked online.
		pluginManager.callEvent(new AsyncPlayerPreLoginEvent(player.getName(), player.getUniqueId()));
		player.setOnline(true);
		player.teleport(new Location(world, x, y, z));
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		player.setOnline(false);
	}

	public void register(Command command) {
		commands.put(command.getName().toLowerCase(), command);
	}

	public Command getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	/** Runs a command line (without its slash) as Bukkit does; a command that throws is logged. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		Command command = getPluginCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			return false;
		}
	}

	/** Disables every plugin, the last enabled first. */
	public void shutdown() {
		Plugin[] plugins = pluginManager.getPlugins();
		for (int i = plugins.length - 1; i >= 0; i--) {
			pluginManager.disablePlugin(plugins[i]);
		}
	}

	public void print(String receiver, String message) {
		if (out != null) {
			out.println("[" + receiver + "] " + message);
		}
	}
}
