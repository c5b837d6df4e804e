/*
 * Base class for the CustomRanks JUnit tests. Before each test it starts a local RSS feed (once
 * per JVM) and routes plain HTTP to it through the proxy system properties. It then copies the
 * sample server into a fresh temporary folder, optionally overlays config.yml, attaches a log
 * capture and starts the server through Host. Subclasses drive players with act, then read the
 * outcome from received messages, UsersConfig.yml and the plugin's database. stop shuts the server
 * down before detaching the log capture.
 */
package net.midenix;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import example.Host;
import net.midenix.util.StringMgr;

/**
 * Boots the stand-in server on a copy of the sample data, with CustomRanks enabled as the example
 * host does, and drives it with the host's actions.
 */
abstract class PluginTest {
	/** The plugin's update feed, which every test reaches through a proxy on this machine. */
	static volatile String feedVersion = "1.4";
	/**
	 * Static so the feed is created only once and shared by every test class in the JVM; the proxy
	 * properties send each plain HTTP request to it, whatever host the URL names.
	 */
	private static HttpServer feed;

	/**
	 * JUnit gives each test a new empty directory, which Host.copy needs because Files.copy there
	 * fails on an existing target.
	 */
	@TempDir
	Path folder;
	Server server;
	/**
	 * Raw record messages from the CustomRanks logger during one test; getMessage returns the text
	 * before any parameters are filled in.
	 */
	final List<String> log = new ArrayList<String>();
	private final Logger pluginLogger = Logger.getLogger("CustomRanks");
	private final Handler logHandler = new Handler() {
		public void publish(LogRecord record) {
			log.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};

	/** Settings written over the bundled config.yml before enabling; none keeps the bundled file. */
	Map<String, Object> settings() {
		// Subclasses override this; start calls it twice, so it must return the same entries on
		// each call.
		return Collections.emptyMap();
	}

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		if (feed == null) {
			feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			feed.createContext("/", exchange -> {
				// feedVersion is read on every request, so a test can change it between enables;
				// with 1.5 the title is "CustomRanks v1.5" and the link ends in customranks-1.5.
				byte[] body = ("<rss><channel><item><title>CustomRanks v" + feedVersion + "</title><link>https://example.org/customranks-"
						+ feedVersion + "</link></item></channel></rss>").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			feed.start();
			// These properties are JVM-wide and are never cleared, so every later test also sends
			// plain HTTP through the feed.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(feed.getAddress().getPort()));
		}
		Host.copy(Paths.get("stubs/server"), folder);
		if (!settings().isEmpty()) {
			// The bundled config.yml comes from the classpath, the overrides are set on it, and it
			// replaces the copied plugins/CustomRanks/config.yml before the server starts.
			YamlConfiguration config = YamlConfiguration.loadConfiguration(new InputStreamReader(
					getClass().getClassLoader().getResourceAsStream("config.yml"), StandardCharsets.UTF_8));
			for (Map.Entry<String, Object> setting : settings().entrySet()) {
				config.set(setting.getKey(), setting.getValue());
			}
			config.save(file("CustomRanks/config.yml"));
		}
		// Attached before Host.start so that messages logged while the plugin is enabled, such as
		// the update check result, are captured.
		pluginLogger.addHandler(logHandler);
		server = Host.start(folder.toFile(), null);
	}

	@AfterEach
	void stop() {
		// The server is shut down before the handler is removed, so messages logged while the
		// plugin disables are still recorded.
		server.shutdown();
		pluginLogger.removeHandler(logHandler);
	}

	/** Carries out the example host's actions, one a line. */
	void act(String... lines) {
		for (String line : lines) {
			// Host.act throws IllegalArgumentException for an unknown action or a player who is
			// not online, which fails the test.
			Host.act(server, line);
		}
	}

	Player player(String name) {
		return server.getOfflinePlayer(name);
	}

	List<String> received(String name) {
		return player(name).getReceivedMessages();
	}

	String last(String name) {
		List<String> messages = received(name);
		// Returns null when the player has received nothing yet.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** The last count messages the player received. */
	List<String> tail(String name, int count) {
		List<String> messages = received(name);
		// Returns a view of the message list that throws IndexOutOfBoundsException when count is
		// greater than the number of messages received.
		return messages.subList(messages.size() - count, messages.size());
	}

	static String text(String key) {
		return StringMgr.getString(key);
	}

	File file(String pathInPlugins) {
		return new File(folder.toFile(), "plugins/" + pathInPlugins);
	}

	/** A value of the player's entry in UsersConfig.yml. */
	String user(String name, String key) {
		// The file is reloaded on every call, so the value reflects the latest save; the path is
		// User.<uuid>.<key>, and a missing entry gives null.
		return YamlConfiguration.loadConfiguration(file("CustomRanks/UsersConfig.yml"))
				.getString("User." + player(name).getUniqueId() + "." + key);
	}

	String advert(String key) {
		return YamlConfiguration.loadConfiguration(file("CustomRanks/UsersConfig.yml")).getString("Messages.useradverts." + key);
	}

	/** The first column of each row the query gives on the plugin's database. */
	List<String> rows(String sql, Object... params) throws SQLException {
		List<String> rows = new ArrayList<String>();
		// Each value is read as a string; a query that matches no rows gives an empty list.
		try (ResultSet result = prepare(sql, params).executeQuery()) {
			while (result.next()) {
				rows.add(result.getString(1));
			}
		}
		return rows;
	}

	void update(String sql, Object... params) throws SQLException {
		prepare(sql, params).executeUpdate();
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException {
		// Uses the plugin's own database connection, so tests see and change the plugin's live
		// data.
		PreparedStatement statement = CustomRanks.getPlugin().getPluginDatabase().getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters start at 1, so params[0] fills the first question mark.
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	/**
	 * Loads, sets and saves in one step; the calling tests use it to change files that plugins
	 * read after the server has started.
	 */
	static void writeYaml(File file, String path, Object value) throws IOException {
		YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
		yaml.set(path, value);
		yaml.save(file);
	}
}
