/*
 * Stand-in for the Vault plugin and the economy behind it (stubs/): on enable it registers an
 * Economy with the services manager, its balances kept in plugins/Vault/balances.yml.
 */
package net.milkbowl.vault;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin implements Economy {
	private File file;
	private YamlConfiguration balances;

	@Override
	public void onEnable() {
		file = new File(getDataFolder(), "balances.yml");
		balances = YamlConfiguration.loadConfiguration(file);
		getServer().getServicesManager().register(Economy.class, this, this);
	}

	public double getBalance(String playerName) {
		return balances.getDouble("balances." + playerName);
	}

	/**
	 * Vault's own withdrawPlayer returns an EconomyResponse, not a boolean.
	 */
	public boolean withdrawPlayer(String playerName, double amount) {
		if (getBalance(playerName) < amount) {
			return false;
		}
		balances.set("balances." + playerName, getBalance(playerName) - amount);
		try {
			balances.save(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return true;
	}
}
