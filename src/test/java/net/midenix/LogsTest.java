/*
 * Tests the kill, shop and ore logs. Each event is scripted through act, the matching table is
 * read back with SQL, and the counts that the players' commands report are checked too.
 */
package net.midenix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class LogsTest extends PluginTest {

	@Test
	void aKillIsLoggedOncePerVictimAndCounted() throws Exception {
		act("join Alice", "join Bob", "join Carol", "kill Alice Bob");
		assertEquals("§cyou have a new mykill §7Bob", last("Alice"));
		// Killing Bob again adds no row. Bob killing Alice is logged under Bob, not Alice.
		act("kill Alice Bob", "kill Alice Carol", "kill Bob Alice");
		assertEquals(Arrays.asList("Bob", "Carol"), rows("SELECT Killee FROM CustomRanks_Kills WHERE Killer = 'Alice' ORDER BY Killee"));
		// Alice got exactly two messages, one for each new victim.
		assertEquals(2, received("Alice").size());
		act("cmd Alice /mykills");
		assertEquals(text("cmd.mykills") + " 2 " + text("cmd.kills"), last("Alice"));
	}

	@Test
	void aBuyerIsLoggedOncePerOwnerAndTheOnlineOwnerIsTold() throws Exception {
		act("join Alice", "join Bob", "join Carol", "buy Bob Alice DIAMOND 50");
		assertEquals("§bYou have acquired a new customer §6Bob", last("Alice"));
		// Bob's second buy from Alice keeps the first row, DIAMOND at 50. Dave never joined, yet
		// his buyer is still logged.
		act("buy Bob Alice BREAD 5", "buy Carol Alice BREAD 5", "buy Bob Dave BREAD 5");
		assertEquals(Arrays.asList("Bob DIAMOND 50", "Carol BREAD 5"),
				rows("SELECT Buyer || ' ' || ItemPurchased || ' ' || PurchasePrice FROM CustomRanks_Shops WHERE Owner = 'Alice' ORDER BY Buyer"));
		assertEquals(Arrays.asList("Bob"), rows("SELECT Buyer FROM CustomRanks_Shops WHERE Owner = 'Dave'"));
		act("cmd Alice /mycustomers");
		assertEquals(text("cmd.mycustomers") + 2 + text("cmd.customers"), last("Alice"));
	}

	@Test
	void placedOreIsLoggedAndOnlyNaturalOreCounts() throws Exception {
		// Placing diamond ore twice at one spot stores one row, and stone is not stored.
		act("join Alice", "place Alice DIAMOND_ORE 1 2 3", "place Alice IRON_ORE 4 5 6", "place Alice STONE 7 8 9",
				"place Alice DIAMOND_ORE 1 2 3");
		assertEquals(Arrays.asList("DIAMOND_ORE 1 2 3 Alice", "IRON_ORE 4 5 6 Alice"),
				rows("SELECT OreType || ' ' || X || ' ' || Y || ' ' || Z || ' ' || PlacedBy FROM CustomRanks_PlacedOre ORDER BY OreType"));
		act("break Alice DIAMOND_ORE 1 2 3", "break Alice GOLD_ORE 10 10 10", "break Alice GOLD_ORE 10 11 10", "break Alice STONE 7 8 9");
		// The placed diamond ore counts nothing when broken and stone is not counted, while the
		// two natural gold ores count 2.
		assertEquals(Arrays.asList("DIAMOND_ORE 0", "GOLD_ORE 2", "IRON_ORE 0"),
				rows("SELECT OreType || ' ' || AmountMined FROM CustomRanks_OreMined WHERE PlayerName = 'Alice' ORDER BY OreType"));
		assertEquals(Collections.emptyList(), rows("SELECT OreType FROM CustomRanks_PlacedOre WHERE OreType = 'STONE'"));
	}
}
