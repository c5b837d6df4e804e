/*
 * Tells the sending player how many distinct buyers appear in CustomRanks_Shops rows whose Owner
 * is that player's name. The count comes back as a single aggregate row and is wrapped in two
 * StringMgr strings. SQL errors are rethrown unchecked.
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

public class MyCustomersCommand implements CommandExecutor {

	private CustomRanks plugin = null;

	public MyCustomersCommand(CustomRanks instance) {

		plugin = instance;

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		if (!(sender instanceof Player)) {
			return false;
		}

		final Player player = (Player) sender;

		if (commandLabel.equalsIgnoreCase("mycustomers")) {
			// The owner is always the sender's own name, so any arguments are ignored.
			String ownerName = player.getName();
			// Grab connection from main class
			try {
				Connection connCustomers = plugin.getPluginDatabase()
						.getConnection();
				// An aggregate without GROUP BY yields exactly one row, 0 when nothing matches, so
				// the loop below sends one message. A buyer with three purchases counts once.
				PreparedStatement customers = connCustomers
						.prepareStatement("SELECT COUNT(distinct Buyer) FROM CustomRanks_Shops WHERE Owner = ?;");
				customers.setString(1, ownerName);
				ResultSet res = customers.executeQuery();

				// Retrieve customer count from result set
				while (res.next()) {
					player.sendMessage(StringMgr.getString("cmd.mycustomers")
							+ res.getInt(1)
							+ StringMgr.getString("cmd.customers"));
				}

				res.close();
				customers.close();

			} catch (Exception e) {
				// Failures reach the dispatcher as an unchecked exception, not a chat reply.
				throw new RuntimeException(e);
			}
		}

		return false;
	}
}
