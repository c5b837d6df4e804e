/* Stand-in for Vault's Economy service (stubs/): balances by player name. */
package net.milkbowl.vault.economy;

public interface Economy {
	double getBalance(String playerName);

	/** Takes the amount if the player has it; answers whether it was taken. */
	boolean withdrawPlayer(String playerName, double amount);
}
