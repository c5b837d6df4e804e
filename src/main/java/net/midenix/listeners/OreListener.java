/*
 * Tracks iron, gold and diamond ore so that only naturally generated ore adds to a player's mined
 * totals. Placing one of these ores records its type, coordinates and placer in
 * CustomRanks_PlacedOre unless those coordinates are already logged. Breaking one checks the same
 * table, and when the coordinates are absent it plays an effect and increments the player's count
 * in CustomRanks_OreMined. Both handlers reach the tables through the connection from the plugin
 * database.
 */
package net.midenix.listeners;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.midenix.CustomRanks;
import net.midenix.database.Database;

import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class OreListener implements Listener {
	private CustomRanks plugin;
	private Database database = null;

	public OreListener(CustomRanks instance){
		plugin = instance;
		database = plugin.getPluginDatabase();
	}

	/**
	 * This handler runs at MONITOR priority without ignoreCancelled, so placements cancelled by
	 * other handlers are still logged.
	 */
	@EventHandler(priority=EventPriority.MONITOR)
	public void orePlaceEvent(BlockPlaceEvent event){
		String oreType = event.getBlockPlaced().getType().name();

		// Enum names are compared, so only these three ore types are handled; every other block
		// returns without touching the database.
		if (oreType.equals(Material.DIAMOND_ORE.name()) || oreType.equals(Material.GOLD_ORE.name()) || oreType.equals(Material.IRON_ORE.name())){

			Player player = event.getPlayer();
			Block block = event.getBlockPlaced();

			Connection connection = database.getConnection();
			try {
				// Only X, Y and Z are matched, with no world, so a block at the same coordinates
				// in any world counts as already logged.
				PreparedStatement blockQuery = connection.prepareStatement("SELECT EXISTS (SELECT X, Y, Z FROM CustomRanks_PlacedOre WHERE X = ? AND Y =? AND Z = ? LIMIT 1);");
				blockQuery.setInt(1, block.getX());
				blockQuery.setInt(2, block.getY());
				blockQuery.setInt(3, block.getZ());
				ResultSet loggedBlocks = blockQuery.executeQuery();
				// The single EXISTS row is read after next(). A value of 0 means no row exists at
				// these coordinates yet.
				loggedBlocks.next();
				if (loggedBlocks.getInt(1) == 0){
					try {
						PreparedStatement placedOre = connection.prepareStatement("INSERT INTO CustomRanks_PlacedOre (OreType, X, Y, Z, PlacedBy) VALUES (?, ?, ?, ?, ?);");
						placedOre.setString(1, block.getType().name());
						placedOre.setInt(2, block.getX());
						placedOre.setInt(3, block.getY());
						placedOre.setInt(4, block.getZ());
						placedOre.setString(5, player.getName());

						placedOre.executeUpdate();
						placedOre.close();
					}
					catch (Exception e){
						throw new RuntimeException(e);
					}
				}
				loggedBlocks.close();
				blockQuery.close();
			}
			catch (Exception e){
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * ignoreCancelled skips breaks that another handler cancelled, so blocked mining never
	 * increments a count.
	 */
	@EventHandler(priority=EventPriority.MONITOR,
			ignoreCancelled = true)
			public void onOreMine(BlockBreakEvent event){
		String playerName = event.getPlayer().getName();
		// The block type name is also the OreType key in CustomRanks_OreMined, for example
		// DIAMOND_ORE.
		String oreType = event.getBlock().getType().name();
		Block block = event.getBlock();
		if (oreType.equals(Material.DIAMOND_ORE.name()) || oreType.equals(Material.GOLD_ORE.name()) || oreType.equals(Material.IRON_ORE.name())){

			Connection connection = database.getConnection();
			try {
				// A logged row at these coordinates means a player placed the ore there. This
				// listener never deletes rows, so once a location is logged, any later ore at that
				// location never counts.
				PreparedStatement blocksLogged = connection.prepareStatement("SELECT EXISTS(SELECT X, Y, Z FROM CustomRanks_PlacedOre WHERE X = ? AND Y = ? AND Z = ? LIMIT 1);");
				blocksLogged.setInt(1, block.getX());
				blocksLogged.setInt(2, block.getY());
				blocksLogged.setInt(3, block.getZ());
				ResultSet existingBlocks = blocksLogged.executeQuery();
				// Only naturally generated ore counts towards the mined total
				existingBlocks.next();
				if(existingBlocks.getInt(1) == 0){
					// The effect is sent only to the mining player, as a sign that the ore
					// counted.
					event.getPlayer().playEffect(event.getBlock().getLocation(), Effect.POTION_BREAK, 1);

					try {
						// Adds one to the stored count, for example 4 becomes 5. If the player has
						// no row for this ore, nothing is updated, so rows must exist first, as
						// onJoin creates them. The row's own count is read, as MySQL refuses a
						// subquery on the table being updated.
						PreparedStatement updateOre = connection.prepareStatement("UPDATE CustomRanks_OreMined SET AmountMined = AmountMined + 1 WHERE PlayerName = ? AND OreType = ?;");
						updateOre.setString(1, playerName);
						updateOre.setString(2, oreType);

						updateOre.executeUpdate();
						updateOre.close();
					}
					catch (Exception e){
						throw new RuntimeException(e);
					}
				}
				existingBlocks.close();
				blocksLogged.close();
			}
			catch (Exception e){
				throw new RuntimeException(e);
			}
		}
	}
}
