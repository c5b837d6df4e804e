/*
 * Tells the sending player how many CustomRanks_Kills rows name them as Killer. It runs one
 * counting query on the plugin database and sends the result between two StringMgr strings. SQL
 * errors are rethrown unchecked.
 */
package net.midenix.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.midenix.CustomRanks;
import net.midenix.util.StringMgr;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MyKillsCommand implements CommandExecutor {

	private CustomRanks plugin = null;

	public MyKillsCommand(CustomRanks instance) {

		plugin = instance;

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		if (!(sender instanceof Player)) {
			return false;
		}

		final Player player = (Player) sender;

		if (commandLabel.equalsIgnoreCase("mykills")) {
			// Only the sender's own name is counted; arguments are ignored.
			String senderName = player.getName();
			// Grab connection from main class
			try {
				Connection connKills = plugin.getPluginDatabase()
						.getConnection();
				// COUNT(*) counts every row, so three kills of the same victim count as three. It
				// always returns a single row, 0 when none match.
				PreparedStatement mykills = connKills
						.prepareStatement("SELECT COUNT(*) FROM CustomRanks_Kills WHERE Killer = ?;");
				mykills.setString(1, senderName);
				ResultSet res = mykills.executeQuery();

				// Retrieve kills from result set
				while (res.next()) {
					// Spaces are added here around the number, unlike the customers message, which
					// joins its strings directly.
					player.sendMessage(StringMgr.getString("cmd.mykills") + " "
							+ res.getInt(1) + " " + StringMgr.getString("cmd.kills"));
				}

				res.close();
				mykills.close();

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		return false;

	}

}
