/*
 * Tests the commands /rank, /rankdemote, /rankinfo and /customranks through chat lines sent by
 * Host. Each check compares the last or trailing messages a player received with StringMgr texts,
 * and also checks Pex groups, UsersConfig.yml prefixes, player metadata and database rows.
 */
package net.midenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import net.midenix.util.Pex;

import org.junit.jupiter.api.Test;

class RankCommandsTest extends PluginTest {

	@Test
	void rankPutsThePlayerInTheGroupWithItsPrefixAndTellsEveryone() throws Exception {
		// Alice is made an operator so that she has the permission for /rank; Bob, who is not an
		// operator, is refused later in the tests.
		act("join Alice", "op Alice", "join Bob", "cmd Alice /rank Bob Member");
		assertTrue(Arrays.asList(Pex.getPlayersGroups("Bob")).contains("Member"));
		assertEquals("&f[Member]", user("Bob", "prefix"));
		assertEquals("&f[Member]", player("Bob").getMetadata("prefix").get(0).asString());
		assertEquals(Arrays.asList("Member"), rows("SELECT GroupName FROM CustomRanks_Ranks WHERE PlayerName = 'Bob'"));
		// The broadcast is the plugin tag, the name in §6, the promotion text, and the prefix with
		// & replaced by §, for example &f[Member] becomes §f[Member].
		String told = text("strings.plugintag") + " §6Bob " + text("cmd.promotionmsg") + " §f[Member]";
		assertEquals(told, last("Alice"));
		assertEquals(told, last("Bob"));
	}

	@Test
	void rankRefusesUnknownNamesAWrongFormAndPlayersWithoutPermission() {
		act("join Alice", "op Alice", "join Bob");
		// An unknown player name and an unknown group name both give strings.invalidinfo; a
		// missing group argument gives cmd.rankformat instead.
		act("cmd Alice /rank Nobody Member");
		assertEquals(text("strings.invalidinfo"), last("Alice"));
		act("cmd Alice /rank Bob NoSuchGroup");
		assertEquals(text("strings.invalidinfo"), last("Alice"));
		act("cmd Alice /rank Bob");
		assertEquals(text("cmd.rankformat"), last("Alice"));
		act("cmd Bob /rank Bob Member");
		assertEquals(text("strings.nopermission"), last("Bob"));
		assertEquals(Arrays.asList("Newbie"), Arrays.asList(Pex.getPlayersGroups("Bob")));
	}

	@Test
	void rankDemoteTakesTheGroupAndItsPrefixAway() {
		act("join Alice", "op Alice", "join Carol", "cmd Alice /rank Carol Fighter");
		assertEquals("&c[Fighter]", user("Carol", "prefix"));
		act("cmd Alice /rankdemote Carol Fighter");
		// Removing Fighter leaves Carol in Member, and her stored and metadata prefixes go back to
		// Member's.
		assertEquals(Arrays.asList("Member"), Arrays.asList(Pex.getPlayersGroups("Carol")));
		assertEquals("&f[Member]", user("Carol", "prefix"));
		assertEquals("&f[Member]", player("Carol").getMetadata("prefix").get(0).asString());
		assertEquals(text("strings.plugintag") + " §6Carol " + text("cmd.demoted") + " §c[Fighter]", last("Carol"));
	}

	@Test
	void rankInfoShowsGroupsCountsOreAndTown() {
		// Alice gets one kill and one customer (Dave buys at her shop), and mines one gold ore.
		act("join Alice", "op Alice", "join Dave", "join Frank", "kill Alice Dave", "buy Dave Alice DIAMOND 10",
				"break Alice GOLD_ORE 5 5 5");
		act("cmd Alice /rankinfo Alice");
		// Twelve lines: a header, then one Rank line per group, the counts, one line per ore, and
		// the town and its resident count from the sample data, then a line break.
		assertEquals(Arrays.asList(text("cmd.infodisplay"), "§6Player: §aAlice", "§6Rank: §f[Member]", "§6Rank: §c[Fighter]",
				"§6Kill count: §a1", "§6Customer count: §a1", "§6Ore count: §a0 diamond_ore", "§6Ore count: §a1 gold_ore",
				"§6Ore count: §a0 iron_ore", "§6Town owned: §aRiverside", "§6Resident count: §a3", text("strings.linebreak")),
				tail("Alice", 12));
		act("cmd Alice /rankinfo Frank");
		// Frank owns no town; the line before the last message says so.
		assertEquals("§6Frank§c Does not own a town!", tail("Alice", 2).get(0));
	}

	@Test
	void customRanksShowsHelpAndVersionAndReloadsTheConfig() throws Exception {
		act("join Alice", "op Alice", "join Bob", "cmd Alice /customranks help");
		assertEquals(text("cr.helpdisplay1"), last("Alice"));
		act("cmd Alice /customranks help 2");
		assertEquals(text("cr.helpdisplay2"), last("Alice"));
		act("cmd Alice /customranks version");
		// The version is the one in plugin.yml, which matches the feed's default 1.4.
		assertEquals(text("cr.version") + " 1.4", last("Alice"));

		File config = file("CustomRanks/config.yml");
		// Edited after start, so only reloadconfig makes the chat format use the new tag and
		// template.
		writeYaml(config, "globaltag", "&8[&aWorld&8]");
		writeYaml(config, "globaltemplate", "{channel} {name}{S}");
		act("cmd Alice /customranks reloadconfig");
		assertEquals(Arrays.asList(text("cr.configloading"), text("cr.configloaded")), tail("Alice", 2));
		act("chat Bob hello");
		assertEquals("§8[§aWorld§8] §fBob§f: §fhello", last("Alice"));
	}

}
