package net.midenix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.midenix.database.Database;
import net.midenix.util.Pex;
import net.midenix.util.TownyUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;

/**
 * Schedules the plugin's repeating jobs on the Bukkit scheduler. Every task runs synchronously on
 * the main server thread, so slow queries here stall the server tick. Intervals are in ticks, at
 * 20 ticks per second.
 */
public class TaskManager {

	// The plugin
	private CustomRanks plugin = null;

	// One minute in ticks
	private final int oneMinute = 1200;

	// Config settings
	private Map<String, Object> configSettings = null;
	
	// Config instance
	private Config config;
	
	// Database instance
	private Database database = null;

	/**
	 * Stores the shared plugin, settings map, config and database; no task is scheduled until one
	 * of the public methods is called.
	 */
	public TaskManager(CustomRanks instance, Map<String, Object> settings, Config configuration, Database database) {
		this.plugin = instance;
		this.configSettings = settings;
		this.config = configuration;
		this.database = database;
	}

	///////////////////////////////////////////////////////////
	//									///
 	//	Create task for automatically promoting players	///
 	//	based on several statistics, specified in the	///
 	//	config.						///
 	//								///
 	///////////////////////////////////////////////////////////

	public void autoPromotionTask() {
		// The setting must be stored as an Integer, or this cast throws ClassCastException before
		// anything is scheduled.
		int minutes = (int) configSettings.get("promotiontimer");
		long repeatTime = convertMinutesToTicks(minutes);
		long startDelay = 600L; //30 seconds
		Server cbServer = Bukkit.getServer();

		// The first run comes 30 seconds after scheduling; later runs follow every promotiontimer
		// minutes, so 10 minutes gives 12000 ticks.
		cbServer.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

			public void run() {

				// Get a connection to the database
				Connection connection = database.getConnection();

				//
				// Promote PVP Players if chosen in config //
				//

				if (config.canLogPvp()) {

					String killsGroup2 = (String) configSettings.get("killsgroup2");
					String killsGroup1 = (String) configSettings.get("killsgroup1");
					int killsTier1 = (Integer) configSettings.get("killstier1");
					int killsTier2 = (Integer) configSettings.get("killstier2");

					try {

						// Counts distinct victims, so killing the same player again adds nothing
						// to killsAmount.
						PreparedStatement kills = connection.prepareStatement(
								"SELECT Killer, COUNT(distinct Killee) AS killsAmount FROM CustomRanks_Kills GROUP BY Killer;");
						ResultSet killsResult = kills.executeQuery();
						while (killsResult.next()) {

							int killsAmount = killsResult.getInt("killsAmount");
							String killerName = killsResult.getString("killer");
							// Get a list of the player's groups if possible
							String[] playerGroups;
							playerGroups = Pex.getPlayersGroups(killerName);
							List<String> groupsList = Arrays.asList(playerGroups);

							// Tier 2 is checked first, so a player at or above killsTier2 is never
							// given killsGroup1 in the same run.
							if (killsAmount >= killsTier2) {
								if (!groupsList.contains(killsGroup2)) {

									PreparedStatement playerRank;
									playerRank = connection.prepareStatement(
											"INSERT INTO CustomRanks_Ranks (PlayerName, GroupName) VALUES (?, ?);");
									playerRank.setString(1, killerName);
									playerRank.setString(2, killsGroup2);
									// Each run inserts a row only when the player lacks the group
									// in Pex, so a group dropped from Pex is inserted again on the
									// next run.
									playerRank.executeUpdate();
									playerRank.close();

									Pex.addGroup(killerName, killsGroup2);
									String uuid = Pex.getPlayersUUID(killerName);
									String prefix = Pex.getGroupPrefix(killsGroup2);

									// Set the user's chat prefix in the userconfig
									config.setUserConfigValue("User." + uuid + ".prefix", prefix);
								}
							} else if (killsAmount < killsTier2 && killsAmount >= killsTier1) {
								if (!groupsList.contains(killsGroup1)) {

									PreparedStatement playerRank;
									playerRank = connection.prepareStatement(
											"INSERT INTO CustomRanks_Ranks (PlayerName, GroupName) VALUES (?, ?);");
									playerRank.setString(1, killerName);
									playerRank.setString(2, killsGroup1);
									playerRank.executeUpdate();
									playerRank.close();

									Pex.addGroup(killerName, killsGroup1);
									String uuid = Pex.getPlayersUUID(killerName);
									String prefix = Pex.getGroupPrefix(killsGroup1);

									// Set the user's chat prefix in the userconfig
									config.setUserConfigValue("User." + uuid + ".prefix", prefix);
								}
							}
						}
						killsResult.close();
						kills.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				//
				// Promote nLogger Shop Owners if chosen in config //
				//

				// Check if the server lets unique customers be rewarded
				if (config.canLogUniqueCustomers()) {

					String custGroup1 = (String) configSettings.get("custgroup1");
					String custGroup2 = (String) configSettings.get("custgroup2");
					int custTier1 = (Integer) configSettings.get("customerstier1");
					int custTier2 = (Integer) configSettings.get("customerstier2");

					try {

						// Counts distinct buyers, so a repeat customer counts once toward the
						// owner's tier.
						PreparedStatement customers = connection.prepareStatement(
								"SELECT Owner, COUNT(distinct Buyer) AS customersAmount FROM CustomRanks_Shops GROUP BY Owner;");
						ResultSet customersResult = customers.executeQuery();
						while (customersResult.next()) {

							int customersAmount = customersResult.getInt("customersAmount");
							String ownerName = customersResult.getString("owner");
							// Get a list of the player's groups if possible
							String[] playerGroups;
							playerGroups = Pex.getPlayersGroups(ownerName);
							List<String> groupsList = Arrays.asList(playerGroups);

							// Uses the same ordering as the kills tiers: the higher tier wins, and
							// the lower tier applies only below custTier2.
							if (customersAmount >= custTier2) {
								if (!groupsList.contains(custGroup2)) {

									PreparedStatement playerRank;
									playerRank = connection.prepareStatement(
											"INSERT INTO CustomRanks_Ranks (PlayerName, GroupName) VALUES (?, ?);");
									playerRank.setString(1, ownerName);
									playerRank.setString(2, custGroup2);
									playerRank.executeUpdate();
									playerRank.close();

									Pex.addGroup(ownerName, custGroup2);
									
									// Set the user's chat prefix in the userconfig
									String uuid = Pex.getPlayersUUID(ownerName);
									String prefix = Pex.getGroupPrefix(custGroup2);
									config.setUserConfigValue("User." + uuid + ".prefix", prefix);
								}
							} else if (customersAmount < custTier2 && customersAmount >= custTier1) {
								if (!groupsList.contains(custGroup1)) {

									PreparedStatement playerRank;
									playerRank = connection.prepareStatement(
											"INSERT INTO CustomRanks_Ranks (PlayerName, GroupName) VALUES (?, ?);");
									playerRank.setString(1, ownerName);
									playerRank.setString(2, custGroup1);
									playerRank.executeUpdate();
									playerRank.close();

									Pex.addGroup(ownerName, custGroup1);
									
									// Set the user's chat prefix in the userconfig
									String uuid = Pex.getPlayersUUID(ownerName);
									String prefix = Pex.getGroupPrefix(custGroup1);
									config.setUserConfigValue("User." + uuid + ".prefix", prefix);
								}
							}
						}
						customersResult.close();
						customers.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				//
				// Promote Mayors based on population if chosen in config //
				//

				// Check if the server allows Towny ranks
				if (config.canHaveTownyRanks()) {

					// Goes through every user known to Pex, not just online players, so each run's
					// cost grows with the user base.
					Collection<String> collection = Pex.getUserNames();
					List<String> names = new ArrayList<>(collection);

					String residentsGroup1 = (String) configSettings.get("residentsgroup1");
					String residentsGroup2 = (String) configSettings.get("residentsgroup2");
					int residentsTier1 = (Integer) configSettings.get("residentstier1");
					int residentsTier2 = (Integer) configSettings.get("residentstier2");

					for (String playerName : names) {
						// Get a list of the player's groups if possible using the
                                                // PermissionManager
						String[] playerGroups;
						playerGroups = Pex.getPlayersGroups(playerName);
						List<String> groupsList = Arrays.asList(playerGroups);

						// Check and see if the player has a town
						if (TownyUtil.playerHasTown(playerName)) {

							// Check the number of resients and the permission of player
							try {
								String mayor = TownyUtil.getMayor(playerName);
								int numResidents = TownyUtil.getNumTownResidents(playerName);

								// Only the town's mayor is promoted; the name check ignores case.
								// Tier 2 ends with continue, so a tier-2 mayor never reaches the
								// tier-1 check.
								if (mayor.equalsIgnoreCase(playerName) && numResidents >= residentsTier2
										&& !groupsList.contains(residentsGroup2)) {

									PreparedStatement playerRank;
									playerRank = connection.prepareStatement(
											"INSERT INTO CustomRanks_Ranks (PlayerName, GroupName) VALUES (?, ?);");
									playerRank.setString(1, playerName);
									playerRank.setString(2, residentsGroup2);
									playerRank.executeUpdate();
									playerRank.close();

									Pex.addGroup(playerName, residentsGroup2);

									// Set the user's chat prefix in the userconfig
									String uuid = Pex.getPlayersUUID(playerName);
									String prefix = Pex.getGroupPrefix(residentsGroup2);
									config.setUserConfigValue("User." + uuid + ".prefix", prefix);
									continue;
								}
								// Tier 1 applies only below residentsTier2, as for the kills tiers.
								if (mayor.equalsIgnoreCase(playerName) && numResidents < residentsTier2 && numResidents >= residentsTier1
										&& !groupsList.contains(residentsGroup1)) {

									PreparedStatement playerRank;
									playerRank = connection.prepareStatement(
											"INSERT INTO CustomRanks_Ranks (PlayerName, GroupName) VALUES (?, ?);");
									playerRank.setString(1, playerName);
									playerRank.setString(2, residentsGroup1);
									playerRank.executeUpdate();
									playerRank.close();

									// Set the user's chat prefix in the userconfig
									String uuid = Pex.getPlayersUUID(playerName);
									String prefix = Pex.getGroupPrefix(residentsGroup1);
									config.setUserConfigValue("User." + uuid + ".prefix", prefix);

									Pex.addGroup(playerName, residentsGroup1);
								}
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}
					}
				}
				return;
			}
		}, startDelay, repeatTime);
	}

	///////////////////////////////////////////////////////////
	//							///
	//	Create a global task for broadcasting 		///
	//	messages to the server at specified 		///
	//	intervals.					///
	//							///
	///////////////////////////////////////////////////////////

	public void broadcastServerMessages() {

		int minutes = (int) configSettings.get("broadcastinterval");
		long repeatTime = convertMinutesToTicks(minutes);
		long startDelay = 600L; // 30 seconds after the task is scheduled

		final String firstMessage = (String) configSettings.get("firstmessage");
		final String secondMessage = (String) configSettings.get("secondmessage");
		final String thirdMessage = (String) configSettings.get("thirdmessage");
		final String fourthMessage = (String) configSettings.get("fourthmessage");
		final String fifthMessage = (String) configSettings.get("fifthmessage");
		final String sixthMessage = (String) configSettings.get("sixthmessage");

		Server cbServer = Bukkit.getServer();

		// Waits 30 seconds, then repeats every broadcastinterval minutes.
		cbServer.getScheduler().scheduleSyncRepeatingTask(CustomRanks.getPlugin(), new Runnable() {

			public void run() {
				
				// All six messages must be set; a null entry chosen at random would fail inside
				// translateAlternateColorCodes.
				String[] messages = {firstMessage, secondMessage, thirdMessage, fourthMessage, fifthMessage, sixthMessage};
				Random randomGenerator = new Random();
				int rand = randomGenerator.nextInt(messages.length);
				
				// '&' codes in the config become Minecraft color codes before the broadcast.
				Bukkit.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', messages[rand]));

		        }

		}, startDelay, repeatTime);
	}
	
	///////////////////////////////////////////////////////////
	//							///
	//	Create a global task for broadcasting 		///
	//	user adverts to the server at specified 	///
	//	intervals.					///
	//							///
	///////////////////////////////////////////////////////////

	public void broadcastUserMessages() {

		int minutes = (int) configSettings.get("broadcastinterval");
		long repeatTime = convertMinutesToTicks(minutes);
		// Shares broadcastinterval with the server messages but starts 9000 ticks (7.5 minutes)
		// later, so the two broadcasts are staggered rather than fired on the same tick.
		long startDelay = 9000L; //7.5 minutes

		Server cbServer = Bukkit.getServer();

		cbServer.getScheduler().scheduleSyncRepeatingTask(CustomRanks.getPlugin(), new Runnable() {

			public void run() {
				
		        	// Dates are compared as yyyy-MM-dd strings in the server's default time zone,
		        	// and must match the stored expiry format exactly.
		        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		        	String todaysDate = sdf.format(new Date());
		        	
		        	// Reset the advert to the default once its expiry day has come
		        	if (config.loadUserConfigBoolean("Messages.useradverts.townisocc")) {
		        		// A slot is reset on its expiry day or, when no run came that day, on the
		        		// first run after it.
		        		if (todaysDate.compareTo(config.loadUserConfigValue("Messages.useradverts.townexpires")) >= 0) {
		        			config.setUserConfigValue("Messages.useradverts.town", config.loadValue("townadvert"));
		        			config.setUserConfigValue("Messages.useradverts.townisocc", false);
		        			// The expiry is cleared so the check won't match again on a later run
		        			// that same day.
		        			config.setUserConfigValue("Messages.useradverts.townexpires", "");
		        		}
		        	}
		        	if (config.loadUserConfigBoolean("Messages.useradverts.shopisocc")) {
		        		if (todaysDate.compareTo(config.loadUserConfigValue("Messages.useradverts.shopexpires")) >= 0) {
		        			config.setUserConfigValue("Messages.useradverts.shop", config.loadValue("shopadvert"));
		        			config.setUserConfigValue("Messages.useradverts.shopisocc", false);
		        			config.setUserConfigValue("Messages.useradverts.shopexpires", "");
		        		}
		        	}
		        	        	        	
		        	// Get the current adverts
		        	String townAdvert = config.loadUserConfigValue("Messages.useradverts.town");
		        	String shopAdvert = config.loadUserConfigValue("Messages.useradverts.shop");
				
				String[] messages = {townAdvert, shopAdvert};
				Random randomGenerator = new Random();
				// Picks the town or shop advert with equal chance on each run.
				int rand = randomGenerator.nextInt(messages.length);
				
				// Replace & with color character
				Bukkit.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', messages[rand]));

		        }

		}, startDelay, repeatTime);
	}

	///////////////////////////////////////////////////////////
	//							///
	//	Create a global task for checking donor 	///
	//	membership status			 	///
	//							///
	///////////////////////////////////////////////////////////

	public void checkServerDonors() {
		
		Server cbServer = Bukkit.getServer();
		// Starts after 1200 ticks (1 minute) and repeats every 1728000 ticks (20 × 60 × 60 × 24,
		// i.e. 24 hours). Rows expiring on the run's date or before it are found, so a day the
		// server is down or a run that lags past a date is caught up on the next run.
		cbServer.getScheduler().scheduleSyncRepeatingTask(CustomRanks.getPlugin(), new Runnable() {

			public void run() {
				
		        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		        	String todaysDate = sdf.format(new Date());		        	
		        	
				try {
					
					Connection connect = database.getConnection(); 
					
					// The update below runs after this result loop; both statements use the same
					// connection.
					PreparedStatement donorQuery = connect.prepareStatement("SELECT * from CustomRanks_Donors WHERE Status = 'Active' AND DateExpires <= ?;");
					donorQuery.setString(1, todaysDate);
					ResultSet donorInfo = donorQuery.executeQuery();
					
					while (donorInfo.next()) {
						String playerName = donorInfo.getString("PlayerName");
						String groupName = donorInfo.getString("GroupName");
						
						String uuid = Pex.getPlayersUUID(playerName);
						
						// Remove their donor group
						Pex.removeGroup(playerName, groupName);
						// Remove their prefix in the userconfig
						config.setUserConfigValue("User." + uuid + ".donorprefix", "");						
					}
					donorQuery.close();
					
					// Marks every donor expiring today or before as expired, once all their rows are read.
					PreparedStatement expQuery = connect.prepareStatement("UPDATE CustomRanks_Donors SET Status = 'Expired' WHERE DateExpires <= ?;");
					expQuery.setString(1, todaysDate);
					expQuery.executeUpdate();
					expQuery.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
		        }
		}, oneMinute, 1728000); //check every 24 hours, start after 1 minute
	}

	///////////////////////////////////////////////////////////
	//							///
	//	Promote players based on how much ore 		///
	//	they've mined.					///
	//							///
	///////////////////////////////////////////////////////////

	public void promoteMiningRanks() {
		int minutes = (int) configSettings.get("promotiontimer");
		long repeatTime = convertMinutesToTicks(minutes);
		long startDelay = 900; //45 seconds
		
		final String miningGroup1 = (String) configSettings.get("mininggroup1");
		final String miningGroup2 = (String) configSettings.get("mininggroup2");
		// Casting the Object to int needs an Integer value in the map; any other type throws here.
		final int miningTier1 = (int) configSettings.get("miningtier1");
		final int miningTier2 = (int) configSettings.get("miningtier2");
				
		Server cbServer = Bukkit.getServer();
		cbServer.getScheduler().scheduleSyncRepeatingTask(CustomRanks.getPlugin(), new Runnable() {

			public void run() {
				
				try {
					
					Connection connect = database.getConnection(); 
					
					// Tier 1 requires exactly three ore types, each with an amount in
					// [miningTier1, miningTier2). A player with one ore type above miningTier2
					// falls out of this count.
					PreparedStatement miningTier1Query = connect.prepareStatement("SELECT PlayerName from ( "
							+ "SELECT PlayerName, count(distinct OreType) Types from CustomRanks_OreMined "
							+ "WHERE AmountMined >= ? AND AmountMined < ? "
							+ "GROUP BY PlayerName ) main WHERE main.Types = 3;");
					miningTier1Query.setInt(1, miningTier1);
					miningTier1Query.setInt(2, miningTier2);
					ResultSet miningTier1results = miningTier1Query.executeQuery();
					
					while (miningTier1results.next()) {
						String playerName = miningTier1results.getString("PlayerName");
						String uuid = Pex.getPlayersUUID(playerName);
						
						// Get the players current groups
						String[] playerGroups;
						playerGroups = Pex.getPlayersGroups(playerName);
						List<String> groupsList = Arrays.asList(playerGroups);
						
						// Make sure the player isn't already in the group
                                                if (!groupsList.contains(miningGroup1)) {
                                                    Pex.addGroup(playerName, miningGroup1);
                                                    config.setUserConfigValue("User." + uuid + ".prefix", Pex.getGroupPrefix(miningGroup1));
                                                }
					}
					miningTier1results.close();
					miningTier1Query.close();
					
					// Tier 2 requires three ore types, each at or above miningTier2. Tier 1 runs
					// first, so a player could gain both groups in one run, though their ore
					// counts cannot meet both queries at once.
					PreparedStatement miningTier2Query = connect.prepareStatement("SELECT PlayerName from ( "
							+ "SELECT PlayerName, count(distinct OreType) Types from CustomRanks_OreMined "
							+ "WHERE AmountMined >= ? "
							+ "GROUP BY PlayerName ) main WHERE main.Types = 3;");
					miningTier2Query.setInt(1, miningTier2);
					ResultSet miningTier2results = miningTier2Query.executeQuery();

					while (miningTier2results.next()) {
						String playerName = miningTier2results.getString("PlayerName");
						String uuid = Pex.getPlayersUUID(playerName);
						
						// Get the players current groups
						String[] playerGroups;
						playerGroups = Pex.getPlayersGroups(playerName);
						List<String> groupsList = Arrays.asList(playerGroups);
						
						// Make sure the player isn't already in the group
						if (!groupsList.contains(miningGroup2)) {
							Pex.addGroup(playerName, miningGroup2);
							config.setUserConfigValue("User." + uuid + ".prefix", Pex.getGroupPrefix(miningGroup2));
						}
					}
					miningTier2results.close();
					miningTier2Query.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
		        }
		}, startDelay, repeatTime);
	}

	/**
	 * Multiplies in int before widening to long, so more than about 1.78 million minutes
	 * overflows. For example, 5 minutes gives 6000 ticks.
	 */
	private long convertMinutesToTicks(int minutes) {

		return minutes * oneMinute;
	}
}
