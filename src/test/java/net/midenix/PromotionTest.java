/*
 * Tests automatic promotions. Players earn kills, shop sales, mined ores and town membership
 * through Host actions, then the scheduler is advanced with wait. The resulting groups (from Pex),
 * UsersConfig.yml prefixes and CustomRanks_Ranks rows are then checked.
 */
package net.midenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.midenix.util.Pex;

import com.palmergames.bukkit.towny.object.TownyDataSource;
import com.palmergames.bukkit.towny.object.TownyUniverse;

import org.junit.jupiter.api.Test;

class PromotionTest extends PluginTest {

	private List<String> groups(String name) {
		return Arrays.asList(Pex.getPlayersGroups(name));
	}

	private void joinEveryone() {
		act("join Alice", "join Bob", "join Carol", "join Dave", "join Erin", "join Frank");
	}

	private void mine(String name, int times, String... ores) {
		for (String ore : ores) {
			for (int i = 0; i < times; i++) {
				act("break " + name + " " + ore + " 7 7 7");
			}
		}
	}

	@Test
	void killersShopOwnersAndMayorsArePromotedOnTheFirstTier() throws Exception {
		joinEveryone();
		// Bob has four kills over three different victims, and Carol has three sales.
		act("kill Bob Alice", "kill Bob Carol", "kill Bob Dave", "kill Bob Carol");
		act("buy Alice Carol BREAD 5", "buy Bob Carol BREAD 5", "buy Dave Carol BREAD 5");
		// After 599 ticks Bob is not promoted yet, and one more tick promotes him, so the first
		// promotion pass runs at tick 600.
		act("wait 599");
		assertFalse(groups("Bob").contains("Fighter"));
		act("wait 1");
		assertTrue(groups("Bob").contains("Fighter"));
		assertEquals("&c[Fighter]", user("Bob", "prefix"));
		assertTrue(groups("Carol").contains("Trader"));
		assertEquals("&a[Trader]", user("Carol", "prefix"));
		// Alice is made Mayor without any town action here, so her town comes from the copied
		// sample Towny data.
		assertTrue(groups("Alice").contains("Mayor"));
		assertEquals("&3[Mayor]", user("Alice", "prefix"));
		assertEquals(Arrays.asList("Alice Mayor", "Bob Fighter", "Carol Trader"),
				rows("SELECT PlayerName || ' ' || GroupName FROM CustomRanks_Ranks ORDER BY PlayerName"));
	}

	@Test
	void theSecondTierWinsAHeldGroupIsNotGivenAgainAndSmallTownsWait() throws Exception {
		joinEveryone();
		// Frank gets five kills and Alice gets three.
		for (String victim : new String[] {"Alice", "Bob", "Carol", "Dave", "Erin"}) {
			act("kill Frank " + victim);
		}
		act("kill Alice Bob", "kill Alice Carol", "kill Alice Dave");
		writeYaml(file("Towny/towny.yml"), "residents.Erin.town", "Riverside");
		writeYaml(file("Towny/towny.yml"), "residents.Frank.town", "Riverside");
		// The Towny data source read towny.yml when the server was enabled, so after the file is
		// edited a new source must be set for the changes to count.
		TownyUniverse.setDataSource(new TownyDataSource(file("Towny/towny.yml")));
		act("wait 600");
		assertTrue(groups("Frank").contains("Warlord"));
		assertFalse(groups("Frank").contains("Fighter"));
		// Alice already holds Fighter from the sample data, so no second Fighter row is added for
		// her.
		assertEquals(Collections.emptyList(), rows("SELECT GroupName FROM CustomRanks_Ranks WHERE PlayerName = 'Alice' AND GroupName = 'Fighter'"));
		assertFalse(groups("Dave").contains("Mayor"));
		act("wait 12000");
		// After 12000 more ticks each player has a single row, the higher tier, because the lower
		// group is not kept beside it.
		assertEquals(Arrays.asList("Warlord"), rows("SELECT GroupName FROM CustomRanks_Ranks WHERE PlayerName = 'Frank'"));
		assertEquals(Arrays.asList("Governor"), rows("SELECT GroupName FROM CustomRanks_Ranks WHERE PlayerName = 'Alice'"));
		assertEquals("&b[Governor]", user("Alice", "prefix"));
	}

	@Test
	void minersOfAllThreeOresArePromoted() {
		joinEveryone();
		// Erin breaks ten of each of the three ores and becomes Miner; Frank breaks twenty of each
		// and becomes Prospector instead of Miner.
		mine("Erin", 10, "DIAMOND_ORE", "GOLD_ORE", "IRON_ORE");
		mine("Frank", 20, "DIAMOND_ORE", "GOLD_ORE", "IRON_ORE");
		// Dave mines only two of the three ores, so he stays Newbie however many he breaks.
		mine("Dave", 20, "DIAMOND_ORE", "GOLD_ORE");
		act("wait 900");
		assertTrue(groups("Erin").contains("Miner"));
		assertEquals("&8[Miner]", user("Erin", "prefix"));
		assertTrue(groups("Frank").contains("Prospector"));
		assertFalse(groups("Frank").contains("Miner"));
		assertEquals(Arrays.asList("Newbie"), groups("Dave"));
	}
}
