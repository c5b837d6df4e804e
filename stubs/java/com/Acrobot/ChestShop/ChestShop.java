/* Stand-in for the ChestShop plugin (stubs/): present by name; its trades reach others as TransactionEvents. */
package com.Acrobot.ChestShop;

import org.bukkit.plugin.java.JavaPlugin;

public class ChestShop extends JavaPlugin {
}
