package net.midenix.commands;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;

import java.util.Collection;

import net.midenix.Config;
import net.midenix.CustomRanks;
import net.midenix.util.Pex;
import net.midenix.util.StringMgr;
import net.midenix.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor for /jail: validates target, jail name, time and reason, then jails through Essentials
 * and records the reason and a running jail count per UUID.
 */
public class JailCommand implements CommandExecutor {

	private Essentials ess = null;
	private CustomRanks plugin = null;
	private Config config = null;

	public JailCommand(CustomRanks instance) {

		plugin = instance;
		config = plugin.getDefaultConfig();

		// Looked up once at construction, so Essentials must already be loaded when this command
		// is built.
		ess = (Essentials) Bukkit.getServer().getPluginManager()
				.getPlugin("Essentials");

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		if (!(sender instanceof Player)) {
			return false;
		}

		final Player player = (Player) sender;

		long jailTime = 0;

		Collection<String> jails = null;
		/*
		 * Syntax: jail <playername> <jailname> <jailtime> <reason>
		 * 
		 * Validations: player is valid, jail exists, jail time is a number,
		 * reason is one of the known keywords
		 */

		if (commandLabel.equalsIgnoreCase("jail") && args.length == 4) {

			if (player.hasPermission("customranks.jail.players")) {

				// If the jail list cannot be read, jails stays null and the contains check below
				// throws.
				try {
					//Grabs a list of jails
					jails = ess.getJails().getList();

				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (Pex.isValidPlayer(args[0])) {

					if (jails.contains(args[1])) {

						// Only bare digits pass here, so a value like "10m" is rejected before the
						// time parser sees it.
						if (args[2].matches("\\d+")) {

							// These are reference comparisons, not content checks; in practice the
							// keyword test against "invalid-1" is the one that decides, because
							// reasonMatcher returns that exact literal.
							if (args[3] == "" || args[3] == null || args[3] == " " || reasonMatcher(args[3]) == "invalid-1") {

								player.sendMessage(StringMgr.getString("jail.noreason"));

							} else {
								//Ensure player is not a staff member who is exempt from jail
								if (!ess.getUser(args[0]).isAuthorized("essentials.jail.exempt")) {
									
									//Passed validations, preparing to set the users data
									User jailUser = ess.getUser(args[0]);
									
									//parse the jail time
									jailTime = TimeUtil.parseDateDiff(
											args[2], true);
									
										if (jailUser.getBase().isOnline()) {
											
											//prepare object for storage in config
											String uuid = jailUser.getConfigUUID().toString();

											// Order inside: send to jail, then set timeout and
											// jailed flag, then write the reason and count. An
											// exception stops the remaining steps and is only
											// logged, so partial state can remain.
											try {
											//Send the player to the jail
											ess.getJails().sendToJail(jailUser,args[1]);
											//Set the punishment
											jailUser.setJailTimeout(jailTime);
											jailUser.setJailed(true);
											
											//store the specific string in the users .yml file
											config.setUserConfigValue(
													"User." + uuid
															+ ".jailstatus",
													reasonMatcher(args[3]));

											//get the player's most recent jailcount
											int jailCount = config
													.loadUserConfigInt("User."
															+ uuid
															+ ".jailcount");

											//increment jailcount
											int newCount = jailCount + 1;
											//set updated jailcount
											config.setUserConfigValue(
													"User." + uuid
															+ ".jailcount",
													newCount);

											//let the admin know it was successful
											player.sendMessage(StringMgr
													.getString("jail.success")
													+ TimeUtil
															.formatDateDiff(jailTime));
											} catch (Exception e) {
												e.printStackTrace();
											}

										} else {
											//The player is offline.
											//Set the users jailed status
											jailUser.setJailed(true);
											//Set their jail
											jailUser.setJail(args[1]);
											//Store their punishment time
											jailUser.setJailTimeout(jailTime);
											
											//Prepare to store their data to our file
											String uuid = jailUser
													.getConfigUUID()
													.toString();
											//Store the reason string attached to the punishment, informs the user
											config.setUserConfigValue(
													"User." + uuid
															+ ".jailstatus",
													reasonMatcher(args[3]));
											
											//get the players jailcount
											int jailCount = config
													.loadUserConfigInt("User."
															+ uuid
															+ ".jailcount");
											//increment the jailcount to capture this punishment
											int newCount = jailCount + 1;
											//store the new value
											config.setUserConfigValue(
													"User." + uuid
															+ ".jailcount",
													newCount);
											//let the admin know it was successful
											player.sendMessage(StringMgr
													.getString("jail.success")
													+ TimeUtil
															.formatDateDiff(jailTime));
										}
								} else {
									//is an exempt player
									player.sendMessage(StringMgr
											.getString("jail.exempt"));
								}
							}
						} else {
							//no jail time specified
							player.sendMessage(StringMgr
									.getString("jail.notime"));
						}
					} else {
						//Invalid jail name specified
						player.sendMessage(StringMgr.getString("jail.invalidjail"));
					}
				} else {
					//player is invalid
					player.sendMessage(StringMgr.getString("jail.invalidplayer"));
				}
			} else {
				//has permissions set incorrectly
				player.sendMessage(StringMgr
						.getString("strings.nopermission"));
			}
		} else {
			//syntax error
			player.sendMessage(StringMgr.getString("jail.format"));
		}

		return false;
	}

	// Check and see if the string matches a specified keyword group
	private String reasonMatcher(String keyword) {
		// Sentinel compared by reference in onCommand; it must stay this literal so that
		// comparison keeps matching.
		String invalid = "invalid-1";

		// Keywords match case-insensitively; the return is the configured message text, not the
		// keyword itself.
		if (keyword.equalsIgnoreCase("grief")) {
			return StringMgr.getString("jail.griefing");
		}

		if (keyword.equalsIgnoreCase("chat")) {
			return StringMgr.getString("jail.chat");
		}

		if (keyword.equalsIgnoreCase("arguing")) {
			return StringMgr.getString("jail.staffarguing");
		}

		if (keyword.equalsIgnoreCase("pvp")) {
			return StringMgr.getString("jail.illegalpvp");
		}

		return invalid;
	}
}
