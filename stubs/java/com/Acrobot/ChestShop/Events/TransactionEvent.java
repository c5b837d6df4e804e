/* Stand-in for ChestShop's TransactionEvent (stubs/): a trade at a shop sign, between its owner and a client. */
package com.Acrobot.ChestShop.Events;

import org.bukkit.OfflinePlayer;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Unlike ChestShop's, this event holds no stock of traded items.
 */
public class TransactionEvent extends Event {
	public enum TransactionType {
		BUY, SELL
	}

	private final TransactionType type;
	private final OfflinePlayer owner;
	private final Player client;
	private final Sign sign;
	private final double price;

	public TransactionEvent(TransactionType type, OfflinePlayer owner, Player client, Sign sign, double price) {
		this.type = type;
		this.owner = owner;
		this.client = client;
		this.sign = sign;
		this.price = price;
	}

	public TransactionType getTransactionType() {
		return type;
	}

	public OfflinePlayer getOwner() {
		return owner;
	}

	public Player getClient() {
		return client;
	}

	public Sign getSign() {
		return sign;
	}

	public double getPrice() {
		return price;
	}
}
