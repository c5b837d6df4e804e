/*
 * Records the first purchase that each buyer makes from each shop owner, and tells the owner about
 * the new customer when the owner is online. On each completed buy transaction it looks up the
 * owner and buyer pair in CustomRanks_Shops and stores the item and price only when no row exists,
 * so later purchases by the same buyer leave the table unchanged. Transactions of any other type
 * are ignored.
 */
package net.midenix.listeners;

import com.Acrobot.ChestShop.Events.TransactionEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.midenix.CustomRanks;
import net.midenix.database.Database;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class TransactionListener implements Listener {
	
	private CustomRanks plugin = null;

	/**
	 * This field is overwritten on every event, so it holds only the type of the most recent
	 * transaction.
	 */
	private TransactionEvent.TransactionType transactionType = null;

	private Database database = null;
	
	
	public TransactionListener(CustomRanks instance){
		plugin = instance;
		database = plugin.getPluginDatabase();
	}
	
	@EventHandler(priority=EventPriority.MONITOR,
			ignoreCancelled = true)
	public void onTransaction(TransactionEvent event){
		transactionType = event.getTransactionType();
		Connection connection = database.getConnection();
		OfflinePlayer owner = event.getOwner();
		if (transactionType == TransactionEvent.TransactionType.BUY){
			try {
				PreparedStatement existing = connection.prepareStatement("SELECT Owner, Buyer FROM CustomRanks_Shops WHERE Owner = ? AND Buyer = ?;");
				// The stored owner is the text on the sign's first line, not the name from
				// event.getOwner().
				existing.setString(1, event.getSign().getLine(0));
				existing.setString(2, event.getClient().getName());

				ResultSet result = existing.executeQuery();
				// An empty result means this buyer has no row for this owner yet; the result set
				// is closed on both branches before the statement is closed.
				if (!result.isBeforeFirst()){
					result.close();
					String ownerName = event.getSign().getLine(0);
					String clientName = event.getClient().getName();
					// The sign's last line, index 3, supplies the item text stored with the first
					// purchase.
					String itemPurchased = event.getSign().getLine(3);
					double buyPrice = event.getPrice();

					PreparedStatement newBuyer = connection.prepareStatement("INSERT INTO CustomRanks_Shops VALUES (?, ?, ?, ?);");
					newBuyer.setString(1, ownerName);
					newBuyer.setString(2, clientName);
					newBuyer.setString(3, itemPurchased);
					newBuyer.setDouble(4, buyPrice);

					newBuyer.executeUpdate();
					newBuyer.close();
					
					// The owner is messaged only when found among the online players, which is
					// also what allows the cast to Player.
					if (Bukkit.getServer().getOnlinePlayers().contains(owner)){
						Player player = (Player) owner;
						player.sendMessage(ChatColor.AQUA + "You have acquired a new customer " + ChatColor.GOLD + clientName);
					}
				}
				else result.close();
				existing.close();
			}
			catch (Exception e){
				throw new RuntimeException(e);
			}
		}
	}
}
