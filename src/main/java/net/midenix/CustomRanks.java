/*
 * Plugin entry point that, on enable, writes the config files, loads settings, opens a SQLite or
 * MySQL database chosen by the dbsystem setting and creates any missing tables. It then registers
 * listeners, commands and scheduled tasks according to the config flags. A missing dependency, an
 * unknown database system or a failed connection disables the plugin and returns at once, so no
 * later step runs. The database, config, chat and plugin instance sit in static fields that the
 * getters below hand to the listeners and commands built with this plugin. On disable it closes
 * the database, cancels tasks and reloads chat state for online players.
 */
package net.midenix;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.midenix.chat.Channel;
import net.midenix.chat.ChannelFormatter;
import net.midenix.chat.Channels;
import net.midenix.chat.Chat;
import net.midenix.commands.AdvMessageCommand;
import net.midenix.commands.ChannelCommand;
import net.midenix.commands.ColorMeCommand;
import net.midenix.commands.CustomRanksCommand;
import net.midenix.commands.DonorCommand;
import net.midenix.commands.DonorInfoCommand;
import net.midenix.commands.JailCommand;
import net.midenix.commands.JailStatusCommand;
import net.midenix.commands.MyCustomersCommand;
import net.midenix.commands.MyKillsCommand;
import net.midenix.commands.MyPrefixCommand;
import net.midenix.commands.RankCommand;
import net.midenix.commands.RankDemoteCommand;
import net.midenix.commands.RankInfoCommand;
import net.midenix.commands.TitleMeCommand;
import net.midenix.database.Database;
import net.midenix.database.MySQLDatabase;
import net.midenix.database.SQLiteDatabase;
import net.midenix.database.Tables;
import net.midenix.listeners.ChatListener;
import net.midenix.listeners.CommandListener;
import net.midenix.listeners.KillListener;
import net.midenix.listeners.OreListener;
import net.midenix.listeners.PlayerJoinListener;
import net.midenix.listeners.TransactionListener;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CustomRanks extends JavaPlugin
{
	/**
	 * Static so getPlugin can return the instance; it is set at the start of onEnable and is null
	 * until then.
	 */
	private static CustomRanks plugin = null;
	private static Server server = null;
	private static Logger logger = null;

	private final PluginManager pluginManager = Bukkit.getPluginManager();

	/**
	 * Created only when the updatecheck setting is true; otherwise it stays null.
	 */
	protected Updater updateChecker = null;
	protected double previousConfigVersion = 1.3;
	/**
	 * Expected config version, compared exactly with the config's own version value at the end of
	 * onEnable, so a config.yml holding 1.3 logs an out-of-date warning.
	 */
	protected double configVersion = 1.4;

	/**
	 * Filled by reload with each online player's metadata strings, keyed by the Player object.
	 */
	private Map<Player, String> metaMap = new HashMap<Player, String>();

	/**
	 * Stays null when dbsystem names neither sqlite nor mysql, which onDisable checks before
	 * closing.
	 */
	private static Database database = null;
	private static String dbSystem = null;
	private static Config config = null;
	/**
	 * Taken from config.configSettings after loadConfig runs; its values are cast to String or
	 * Boolean where they are read.
	 */
	private Map<String, Object> configSettings = null;
	/**
	 * Built after the database opens and before the connection check; it runs the autopromote,
	 * broadcast and donor-removal schedules.
	 */
	private TaskManager taskMgr = null;

	/**
	 * Set only when chat modification is enabled; reload relies on it being null otherwise.
	 */
	private static Chat chat = null;

	/**
	 * Closes the database before cancelling tasks, so a scheduled task that is still running can
	 * meet a closed connection. The database is null when onEnable disabled the plugin before
	 * opening one, and then there is nothing to close.
	 */
	public void onDisable()
	{
		logger.info("----Closing connection to database. . .");
		try
		{
			if (database != null)
			{
				database.close();
			}
		}
		catch (Exception e)
		{
			// A close failure is rethrown unchecked, so the task cancellation and reload below are
			// skipped.
			throw new RuntimeException(e);
		}
		getServer().getScheduler().cancelTasks(this);
		reload();
		logger.info("----Thanks for using Custom-Ranks");
	}

	/**
	 * Order matters here: the config files are created and loaded before any setting is read, the
	 * database is opened and checked before any table check, and tables are created before the
	 * listeners that use them are registered.
	 */
	public void onEnable()
	{	
		CustomRanks.plugin = this;
		CustomRanks.server = this.getServer();
		CustomRanks.logger = getLogger();
	
		System.out.println("(****************** Custom-Ranks v"
				+ CustomRanks.plugin.getDescription().getVersion()
				+ " *******************)");
		// All four files are created before loadConfig runs.
		config = new Config(this);
		config.createConfigFile();
		config.createChangeLog();
		config.createChatFilter();
		config.createUsersFile();
		
		try
		{
			logger.info("----Loading Config values. . . .");
			config.loadConfig();
			// Blocks the enabling thread for four seconds after loading; an interrupt only prints
			// its trace and startup continues.
			Thread.sleep(4000);
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		this.configSettings = config.configSettings;

		// Everything else depends on the permissions plugin; without it, only the severe log and
		// the disable call in the else branch run.
		if (pluginManager.getPlugin("PermissionsEx") != null)
		{

			logger.info("----Found Pex permissions plugin!");
			dbSystem = (String) configSettings.get("dbsystem");
			// The match ignores case, so SQLite or MYSQL also work; any other value logs and
			// disables before a TaskManager is made.
			if (dbSystem.equalsIgnoreCase("sqlite"))
			{
				database = new SQLiteDatabase(configSettings);
				database.open();
				logger.info("----Database System SQLite");

			}
			else if (dbSystem.equalsIgnoreCase("mysql"))
			{
				database = new MySQLDatabase(configSettings);
				database.open();
				logger.info("----Database System MySQL");
			}
			else
			{
				logger
						.info("No database system loaded - disabling plugin. Check config.yml!");
				CustomRanks.plugin.getPluginLoader().disablePlugin(this);
				return;
			}
			taskMgr = new TaskManager(this, configSettings, config, database);
			// check connection before getting or setting any table info
			if (!database.checkConnection())
			{
				logger.severe("Database connection failed, disabling plugin...");
				pluginManager.disablePlugin(this);
				return;
			}

			// Each table is created only when checkTable reports it missing, using the statement
			// text from Tables; a failure aborts enable with a RuntimeException instead of
			// disabling the plugin.
			if (!database.checkTable("CustomRanks_Shops"))
			{
				try
				{
					PreparedStatement ps = database
							.getConnection()
							.prepareStatement(
									Tables.SHOPS_TABLE);
					database.update(ps);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}

			}// check CustomRanks_Shops exists
			if (!database.checkTable("CustomRanks_Kills"))
			{
				try
				{
					PreparedStatement killtable = database.getConnection().prepareStatement(
							Tables.KILLS_TABLE);
					database.update(killtable);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
			if (!database.checkTable("CustomRanks_Donors"))
			{

				try
				{
					PreparedStatement donorTable = database
							.getConnection()
							.prepareStatement(
									Tables.DONATION_TABLE);
					database.update(donorTable);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
			if (!database.checkTable("CustomRanks_OreMined"))
			{

				try
				{
					PreparedStatement oreTable = database.getConnection().prepareStatement(
						Tables.MINING_TABLE);
					database.update(oreTable);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
			if (!database.checkTable("CustomRanks_Ranks"))
			{
				try
				{
					PreparedStatement playerRanks = database.getConnection().prepareStatement(
							Tables.RANKS_TABLE);
					database.update(playerRanks);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
			if (!database.checkTable("CustomRanks_PlacedOre"))
			{
				try
				{
					PreparedStatement placedOre = database.getConnection().prepareStatement(
							Tables.ORE_PLACED_TABLE);
					database.update(placedOre);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}

			// Disables when PvP logging, unique-customer logging and town ranks are all off;
			// mining ranks or chat alone don't keep the plugin running.
			if (!config.canLogPvp() && !config.canLogUniqueCustomers()
					&& !config.canHaveTownyRanks())
			{
				logger
						.info("All database logging and options are set to false. Check config.yml!");
				pluginManager.disablePlugin(this);
				return;
			}
			// Mining ranks need no extra plugin, so this listener is registered before any of the
			// dependency checks below.
			if (config.canHaveMiningRanks()) 
			{
				pluginManager.registerEvents(new OreListener(this) , this);
			}
			if (config.canLogUniqueCustomers())
			{
				// Customer logging needs the shop plugin; without it enable stops here, after the
				// ore listener is already registered.
				if (pluginManager.getPlugin("ChestShop") == null)
				{
					logger.severe("ChesShop plugin not detected. . . disabling plugin");
					logger.severe("Check config.yml file");
					pluginManager.disablePlugin(this);
					return;
				}
				pluginManager.registerEvents(new TransactionListener(this), this);
				getCommand("mycustomers").setExecutor(new MyCustomersCommand(this));
			}
			if (config.canLogPvp())
			{
				pluginManager.registerEvents(new KillListener(this), this);
				getCommand("mykills").setExecutor(new MyKillsCommand(this));
			}
			if (config.canModifyChat())
			{
				// Chat needs both Towny and Vault; if either is missing, the plugin disables.
				if (pluginManager.getPlugin("Towny") == null
						|| pluginManager.getPlugin("Vault") == null)
				{
					logger.severe("Towny & Vault not detected. . .disabling plugin");
					logger.severe("Check Config.yml file");
					pluginManager.disablePlugin(this);
					return;
				}
				chat = new Chat(this, configSettings);

				// All seven channels share one Chat and the same settings, and each is added to
				// chat before setChannelTags runs.
				Channel global = new ChannelFormatter(this, Channels.GLOBAL, configSettings, chat);
				Channel local = new ChannelFormatter(this, Channels.LOCAL, configSettings, chat);
				Channel town = new ChannelFormatter(this, Channels.TOWN, configSettings, chat);
				Channel nation = new ChannelFormatter(this, Channels.NATION, configSettings, chat);
				Channel mod = new ChannelFormatter(this, Channels.MOD, configSettings, chat);
				Channel broadcast = new ChannelFormatter(this, Channels.BROADCAST, configSettings,
						chat);
				Channel world = new ChannelFormatter(this, Channels.WORLD, configSettings, chat);

				chat.addChannel(global);
				chat.addChannel(local);
				chat.addChannel(town);
				chat.addChannel(nation);
				chat.addChannel(mod);
				chat.addChannel(broadcast);
				chat.addChannel(world);
				config.setChannelTags();

				pluginManager.registerEvents(new ChatListener(this), this);
				getCommand("colorme").setExecutor(new ColorMeCommand(this));
				getCommand("titleme").setExecutor(new TitleMeCommand(this));
				getCommand("ch").setExecutor(new ChannelCommand(this));
				getCommand("myprefix").setExecutor(new MyPrefixCommand(this));
			}// canModifyChat
			
			// Registered whenever startup gets this far, whatever the optional flags say.
			pluginManager.registerEvents(new PlayerJoinListener(this), this);
			
			if ((Boolean) configSettings.get("autopromote"))
			{
				logger.info("----Autopromotion Enabled!");
				taskMgr.autoPromotionTask();
				// The miningranks flag is read from getConfig directly rather than configSettings,
				// and mining promotion only starts when autopromote is also on.
				if (CustomRanks.plugin.getConfig().getBoolean("miningranks"))
				{
					taskMgr.promoteMiningRanks();
				}
			}
			
			if ((Boolean) configSettings.get("broadcast"))
			{
				logger.info("----Message BroadCasting Enabled!");
				// Server messages and user messages are scheduled together under the single
				// broadcast flag.
				taskMgr.broadcastServerMessages();
				taskMgr.broadcastUserMessages();
			}
			
			if ((Boolean) configSettings.get("donationlog"))
			{
				logger.info("----Donation Ranks Enabled!");
				getCommand("donorinfo").setExecutor(new DonorInfoCommand(this));
				getCommand("donor").setExecutor(new DonorCommand(this));
				// Donor removal is scheduled only when donation logging is also on; the donor
				// commands are registered either way.
				if (CustomRanks.plugin.getConfig().getBoolean("removedonors"))
				{
					logger.info("----Automatic Donor Removal Enabled");
					taskMgr.checkServerDonors();
				}
			}
			
			// The update check runs during enable, and updateNeeded decides which of the two
			// messages is logged.
			if ((Boolean) configSettings.get("updatecheck"))
			{
				updateChecker = new Updater(this, "http://dev.bukkit.org/bukkit-plugins/customranks/files.rss");
				if (updateChecker.updateNeeded() == true)
				{
					logger.info("A new version is available " + updateChecker.getVersion());
					logger.info("Get it at " + updateChecker.getLink());
				}
				else
				{
					logger.info("----You are running the current version!");
				}
			}

			
			// Exact double comparison: any version value other than 1.4, including a missing one
			// read as 0.0, logs the warning without stopping startup.
			if (CustomRanks.plugin.getConfig().getDouble("version") != configVersion)
			{
				logger.warning("Your Config file version is out of date");
			}
		

			// These core commands are always registered once enable reaches this point.
			this.getCommand("rank").setExecutor(new RankCommand(this));
			this.getCommand("rankinfo").setExecutor(new RankInfoCommand(this));
			this.getCommand("rankdemote").setExecutor(new RankDemoteCommand(this));
			this.getCommand("customranks").setExecutor(new CustomRanksCommand(this));
			this.getCommand("jail").setExecutor(new JailCommand(this));
            this.getCommand("jailstatus").setExecutor(new JailStatusCommand(this));
			this.getCommand("advmessage").setExecutor(new AdvMessageCommand(this));

			// Registered last, after every command executor is in place.
			pluginManager.registerEvents(new CommandListener(this), this);

			logger.info("----Thanks for using CustomRanks!!");
			System.out.println("(********************************************************)");

		}// pex check
		else
		{
			logger.severe("----Pex was not found. . . disabling plugin");
			pluginManager.disablePlugin(this);
		}
	}

	/**
	 * Returns null before onEnable has run.
	 */
	public static CustomRanks getPlugin()
	{
		return plugin;
	}

	public Server getBukkitServer()
	{
		return server;
	}

	public Database getPluginDatabase()
	{
		return database;
	}
	
	public Config getDefaultConfig()
	{
		return config;
	}
	
	public Chat getChat()
	{
		return chat;
	}

	/**
	 * Called from onDisable; it puts every online player in the global channel and records their
	 * color, prefix and dprefix metadata, and each metadata list needs at least one entry or
	 * get(0) throws.
	 */
	private void reload()
	{
		// chat only exists when chat modification is enabled
		if (chat != null && !getServer().getOnlinePlayers().isEmpty())
		{
			for (final Player player : getServer().getOnlinePlayers())
			{
				chat.addPlayer(player, Channels.GLOBAL);	
				metaMap.put(player, player.getMetadata("color").get(0).asString());
				metaMap.put(player, player.getMetadata("prefix").get(0).asString());
				metaMap.put(player, player.getMetadata("dprefix").get(0).asString());
			}
		}// player online check
	}// reload

}
