/*
 * The example host (stubs/): does the server's part for CustomRanks. It starts the stand-in
 * server on a server folder, enables the stand-in plugins, then CustomRanks from its plugin.yml,
 * and reads one action a line from standard input, printing every message a player or the
 * console receives:
 *
 *   join NAME [X Y Z]            quit NAME              move NAME X Y Z       op NAME
 *   cmd NAME /command args...    chat NAME text...      kill KILLER VICTIM
 *   place NAME MATERIAL X Y Z    break NAME MATERIAL X Y Z
 *   buy CLIENT OWNER ITEM PRICE  wait TICKS             stop
 *
 * Its one argument names the server folder; without it, the sample data in stubs/server is
 * copied to target/example-server (once) and used there.
 */
package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;

import com.Acrobot.ChestShop.Events.TransactionEvent;

public class Host {
	private static final String[][] STAND_INS = {
			{ "PermissionsEx", "ru.tehkode.permissions.bukkit.PermissionsEx" },
			{ "Towny", "com.palmergames.bukkit.towny.Towny" },
			{ "Vault", "net.milkbowl.vault.Vault" },
			{ "Essentials", "com.earth2me.essentials.Essentials" },
			{ "ChestShop", "com.Acrobot.ChestShop.ChestShop" } };

	/** Starts the server on the folder with the stand-in plugins, then enables CustomRanks. */
	public static Server start(File folder, PrintStream out) throws ReflectiveOperationException {
		Server server = new Server(folder, out);
		PluginManager plugins = server.getPluginManager();
		for (String[] standIn : STAND_INS) {
			plugins.enablePlugin(plugins.loadPlugin(new PluginDescriptionFile(standIn[0], "stand-in", standIn[1])));
		}
		PluginDescriptionFile customRanks = new PluginDescriptionFile(Host.class.getClassLoader().getResourceAsStream("plugin.yml"));
		plugins.enablePlugin(plugins.loadPlugin(customRanks));
		return server;
	}

	/** Carries out one action; answers false once the server has stopped. */
	public static boolean act(Server server, String line) {
		String[] words = line.trim().split("\\s+");
		PluginManager plugins = server.getPluginManager();
		switch (words[0]) {
		case "":
			break;
		case "join":
			server.join(words[1], words.length > 4 ? Double.parseDouble(words[2]) : 0,
					words.length > 4 ? Double.parseDouble(words[3]) : 64, words.length > 4 ? Double.parseDouble(words[4]) : 0);
			break;
		case "quit":
			server.quit(online(server, words[1]));
			break;
		case "move":
			online(server, words[1]).teleport(new Location(server.getWorld(), Double.parseDouble(words[2]),
					Double.parseDouble(words[3]), Double.parseDouble(words[4])));
			break;
		case "op":
			server.getOfflinePlayer(words[1]).setOp(true);
			break;
		case "cmd":
		case "chat":
			online(server, words[1]).chat(line.trim().split("\\s+", 3)[2]);
			break;
		case "kill":
			Player victim = online(server, words[2]);
			victim.setKiller(online(server, words[1]));
			plugins.callEvent(new PlayerDeathEvent(victim));
			break;
		case "place":
			plugins.callEvent(new BlockPlaceEvent(block(server, words), online(server, words[1])));
			break;
		case "break":
			plugins.callEvent(new BlockBreakEvent(block(server, words), online(server, words[1])));
			break;
		case "buy":
			plugins.callEvent(new TransactionEvent(TransactionEvent.TransactionType.BUY, server.getOfflinePlayer(words[2]),
					online(server, words[1]), new Sign(words[2], "1", "B " + words[4], words[3]), Double.parseDouble(words[4])));
			break;
		case "wait":
			server.getScheduler().tick(Long.parseLong(words[1]));
			break;
		case "stop":
			server.shutdown();
			return false;
		default:
			throw new IllegalArgumentException("unknown action " + words[0]);
		}
		return true;
	}

	private static Player online(Server server, String name) {
		Player player = server.getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private static Block block(Server server, String[] words) {
		return new Block(server.getWorld(), Material.valueOf(words[2].toUpperCase()), Integer.parseInt(words[3]),
				Integer.parseInt(words[4]), Integer.parseInt(words[5]));
	}

	/** Copies a folder tree. */
	public static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : paths.collect(Collectors.toList())) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%6$s%n");
		File folder = new File(args.length > 0 ? args[0] : "target/example-server");
		if (args.length == 0 && !folder.exists()) {
			copy(Paths.get("stubs/server"), folder.toPath());
		}
		Server server = start(folder, System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			try {
				if (!act(server, line)) {
					return;
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
		}
		server.shutdown();
	}
}
