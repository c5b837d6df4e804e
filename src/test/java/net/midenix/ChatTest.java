/*
 * Checks the chat side of the plugin against a scripted server. It covers what a joining player is
 * given, how /ch moves players between channels, and how each channel formats and routes a line.
 * It also covers the spam, mute, colour, title, prefix and command-block rules. Each test joins
 * players, sends commands or chat through act, and compares the replies, UsersConfig.yml entries,
 * player metadata and economy balances with fixed values.
 */
package net.midenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import net.midenix.chat.Channels;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

class ChatTest extends PluginTest {

	/**
	 * Sets the local chat radius to 20 for this class, and the player positions in the channel
	 * test are chosen around it.
	 */
	@Override
	Map<String, Object> settings() {
		return Collections.<String, Object>singletonMap("localradius", 20);
	}

	/**
	 * True when the player is listed in the plugin's channel of that kind.
	 */
	private boolean inChannel(String name, Channels channel) {
		return CustomRanks.getPlugin().getChat().getChannel(channel).isPresent(player(name));
	}

	/**
	 * Reads the balance from whichever Economy provider Vault has registered with the server.
	 */
	private double balance(String name) {
		return server.getServicesManager().getRegistration(Economy.class).getProvider().getBalance(name);
	}

	@Test
	void aNewPlayerIsSetUpOnJoinAndLeavesTheChannelOnQuit() throws Exception {
		act("join Bob");
		// A first join writes defaults: white name colour, the Newbie prefix, no donor prefix, no
		// jail reason, a jail count of zero and broadcast off.
		assertEquals(Arrays.asList("&f", "&7[Newbie]", "", "Bob", "", "0", "false"), Arrays.asList(user("Bob", "namecolor"),
				user("Bob", "prefix"), user("Bob", "donorprefix"), user("Bob", "name"), user("Bob", "jailstatus"),
				user("Bob", "jailcount"), user("Bob", "broadcast")));
		assertEquals("&7[Newbie]", player("Bob").getMetadata("prefix").get(0).asString());
		assertEquals("&f", player("Bob").getMetadata("color").get(0).asString());
		assertEquals("", player("Bob").getMetadata("dprefix").get(0).asString());
		assertTrue(inChannel("Bob", Channels.GLOBAL));
		// Joining also seeds one ore-mined row per tracked ore, each at zero.
		assertEquals(Arrays.asList("DIAMOND_ORE 0", "GOLD_ORE 0", "IRON_ORE 0"),
				rows("SELECT OreType || ' ' || AmountMined FROM CustomRanks_OreMined WHERE PlayerName = 'Bob' ORDER BY OreType"));
		act("quit Bob");
		assertFalse(inChannel("Bob", Channels.GLOBAL));
		act("join Bob");
		// Rejoining must not add a second set of ore rows, so there are still exactly three.
		assertEquals(3, rows("SELECT OreType FROM CustomRanks_OreMined WHERE PlayerName = 'Bob'").size());
	}

	@Test
	void channelCommandsJoinListAndFindWithTheirRefusals() {
		act("join Alice", "op Alice", "join Bob", "join Frank");
		act("cmd Bob /ch g");
		assertEquals(text("channel.inchannel") + " " + text("channel.global"), last("Bob"));
		act("cmd Bob /ch l");
		assertEquals(text("channel.joined") + " " + text("channel.local"), last("Bob"));
		act("cmd Bob /ch tc");
		assertEquals(text("channel.joined") + " " + text("channel.town"), last("Bob"));
		// Moving to town takes Bob out of local, so he is in one of these channels at a time.
		assertFalse(inChannel("Bob", Channels.LOCAL));
		act("cmd Bob /ch tc");
		assertEquals(text("channel.inchannel") + " " + text("channel.town"), last("Bob"));
		act("cmd Bob /ch nc");
		assertEquals(text("channel.joined") + " " + text("channel.nation"), last("Bob"));
		// Frank belongs to no town or nation, so both group channels refuse him.
		act("cmd Frank /ch tc");
		assertEquals(text("channel.needtown"), last("Frank"));
		act("cmd Frank /ch nc");
		assertEquals(text("channel.neednation"), last("Frank"));
		act("cmd Bob /ch mod");
		assertEquals(text("strings.nopermission"), last("Bob"));
		act("cmd Bob /ch broadcast");
		assertEquals(text("strings.nopermission"), last("Bob"));
		act("cmd Alice /ch mod");
		assertEquals(text("channel.joined") + " " + text("channel.mod"), last("Alice"));
		act("cmd Alice /ch broadcast");
		assertEquals(text("channel.joinedbroadcast"), last("Alice"));

		act("cmd Alice /ch players nc");
		assertEquals(Arrays.asList(text("strings.linebreak"), text("channel.nation") + ": §7Bob", text("strings.linebreak")), tail("Alice", 3));
		act("cmd Alice /ch players mod");
		assertEquals(text("channel.emptychannel"), tail("Alice", 2).get(0));
		act("cmd Alice /ch players");
		assertEquals(text("channel.cmdformat"), last("Alice"));
		// A player without permission who asks for the list gets no reply at all, and his message
		// count stays the same.
		int before = received("Bob").size();
		act("cmd Bob /ch players g");
		assertEquals(before, received("Bob").size());

		act("cmd Alice /ch find bob");
		// The name is matched in any case, so bob finds Bob, and his channel is shown in upper
		// case.
		assertEquals(text("channel.playerschannel") + " NATION", tail("Alice", 2).get(0));
		act("cmd Alice /ch find nobody");
		assertEquals(text("channel.noplayer"), last("Alice"));
		act("cmd Bob /ch find alice");
		assertEquals(text("strings.nopermission"), last("Bob"));
		act("cmd Alice /ch help");
		assertEquals(text("channel.help"), last("Alice"));
		act("cmd Alice /ch world");
		assertEquals(text("channel.cmdformat"), last("Alice"));
	}

	@Test
	void eachChannelFormatsItsChatAndReachesItsOwnMembers() throws Exception {
		// Bob is at the origin, Carol about 14.1 blocks away and Dave 30 blocks away, all in
		// world. Erin is moved to the nether below.
		act("join Alice", "op Alice", "join Bob 0 64 0", "join Carol 10 64 10", "join Dave 30 64 0", "join Erin", "join Frank");
		act("chat Frank you IDIOT");
		// The chat filter turns IDIOT into three stars, and global chat reaches Dave.
		assertEquals("§8[§aG§8] §7[Newbie] §fFrank§f: §fyou ***", last("Dave"));

		act("cmd Bob /ch l", "cmd Carol /ch l", "cmd Dave /ch l", "cmd Erin /ch l");
		player("Erin").teleport(new Location(new World("world_nether"), 0, 64, 0));
		act("chat Bob near");
		// Local chat reaches Carol inside the 20-block radius. It does not reach Dave at 30 blocks
		// or Erin in another world, even though both joined local.
		assertEquals("§8[§eL§8] §7world §7[Newbie] §fBob§f: §enear", last("Carol"));
		assertFalse(received("Dave").contains(last("Carol")));
		assertFalse(received("Erin").contains(last("Carol")));

		act("cmd Carol /ch tc", "cmd Dave /ch tc", "cmd Alice /ch tc", "chat Carol town");
		// Town chat carries Carol's town tag and reaches Alice, but not Dave, who is in the town
		// channel too.
		assertEquals("§8[§3T§8] §7[Riverside] §7[Newbie] §3Carol§f: §3town", last("Alice"));
		assertFalse(received("Dave").contains(last("Alice")));

		act("cmd Erin /ch nc", "cmd Alice /ch nc", "chat Erin nation");
		// Nation chat shows the nation and the town in one tag.
		assertEquals("§8[§6N§8] §7[Kingdom|Hilltop] §6Erin§f: §6nation", last("Alice"));
		act("cmd Alice /ch mod", "chat Alice mods");
		assertEquals("§8[§bMod§8] §7[Newbie] §fAlice§f: §bmods", last("Alice"));
		// Mod chat does not reach Erin, who is not in the mod channel.
		assertFalse(received("Erin").contains(last("Alice")));

		// Two lines in a row count as spam, as the next test shows. The pause puts more than a
		// second between Alice's mod line and her broadcast.
		Thread.sleep(1100);
		act("cmd Alice /ch broadcast", "chat Alice hear ye");
		assertEquals("§4[Broadcast]§e §ehear ye", last("Frank"));
		assertEquals("§4[Broadcast]§e §ehear ye", last("Alice"));
	}

	@Test
	void spamAndMutedPlayersAreCancelled() throws Exception {
		act("join Alice", "join Bob", "join Dave", "chat Bob one", "chat Bob two");
		// Bob's second line right after the first is refused as spam and never reaches Alice.
		assertEquals(text("strings.spam"), last("Bob"));
		assertEquals("§8[§aG§8] §7[Newbie] §fBob§f: §fone", last("Alice"));
		// Marks Dave as muted in his Essentials user file. His line must not reach Alice, whose
		// last message stays Bob's first.
		writeYaml(file("Essentials/userdata/" + player("Dave").getUniqueId() + ".yml"), "muted", true);
		act("chat Dave hush");
		assertEquals("§8[§aG§8] §7[Newbie] §fBob§f: §fone", last("Alice"));
	}

	@Test
	void colorMeChargesTheFeeAndSetsTheNameColour() throws Exception {
		act("join Alice", "op Alice", "join Bob", "op Bob", "cmd Alice /colorme red");
		// The red colour costs a $100 fee, leaving Alice at 900. Bob, with 50, cannot afford it
		// and keeps his money.
		assertEquals(Arrays.asList(text("cmd.colored") + " §cRED", text("cmd.feetaken") + " $100.0", text("strings.linebreak")), tail("Alice", 3));
		assertEquals(900.0, balance("Alice"));
		assertEquals("&c", user("Alice", "namecolor"));
		assertEquals("&c", player("Alice").getMetadata("color").get(0).asString());
		act("cmd Alice /colorme purplish");
		assertEquals(text("cmd.invalidcolor"), last("Alice"));
		act("cmd Bob /colorme red");
		assertEquals(text("cmd.cantafford"), last("Bob"));
		assertEquals(50.0, balance("Bob"));
		act("cmd Alice /colorme colors");
		// Listing the colours sends 18 lines counting its heading and charges nothing.
		assertEquals(18, received("Alice").size() - received("Alice").indexOf(text("cmd.colors")));
		assertEquals(900.0, balance("Alice"));
	}

	@Test
	void titleMeListsAndWearsHeldTitlesOffTheIntroAndDonationLadders() throws Exception {
		act("join Alice", "op Alice", "cmd Alice /titleme titles");
		// Alice holds only the Fighter title, shown with the command that wears it.
		assertEquals(Arrays.asList(text("cmd.titles"), "§c[Fighter]§c - /Titleme §6Fighter", text("strings.linebreak")), tail("Alice", 3));
		act("cmd Alice /titleme Fighter");
		assertEquals(text("cmd.titled") + "§c[Fighter]", tail("Alice", 3).get(0));
		assertEquals("&c[Fighter]", user("Alice", "prefix"));
		assertEquals("&c[Fighter]", player("Alice").getMetadata("prefix").get(0).asString());
		// Wearing Fighter leaves Alice at 900, and the refused titles below take nothing more.
		assertEquals(900.0, balance("Alice"));
		act("cmd Alice /titleme Member");
		// Member is no title and Warlord is one Alice does not hold, and each gets its own
		// refusal.
		assertEquals(text("cmd.invalidtitle"), last("Alice"));
		act("cmd Alice /titleme Warlord");
		assertEquals(text("cmd.notitle"), last("Alice"));
		assertEquals(900.0, balance("Alice"));
	}

	@Test
	void myPrefixIsStoredUpTo75Characters() {
		act("join Alice", "op Alice", "cmd Alice /myprefix &6[Boss]");
		assertEquals("&6[Boss]", user("Alice", "prefix"));
		assertEquals("&6[Boss]", player("Alice").getMetadata("prefix").get(0).asString());
		// 76 characters is one over the limit, so the prefix is refused and the old one is kept.
		act("cmd Alice /myprefix " + String.join("", Collections.nCopies(76, "x")));
		assertEquals(text("cmd.prefixformat"), last("Alice"));
		assertEquals("&6[Boss]", user("Alice", "prefix"));
	}

	@Test
	void pluginListAndHelpAreBlockedWithoutPermission() {
		act("join Alice", "op Alice", "join Bob");
		// Each spelling of the plugin-list and help commands, in any case, is blocked for Bob and
		// let through for the operator Alice.
		for (String command : new String[] {"/pl", "/PLUGINS", "/?"}) {
			act("cmd Bob " + command);
			assertEquals(text("strings.cmdnotallowed"), last("Bob"));
			act("cmd Alice " + command);
			assertFalse(received("Alice").contains(text("strings.cmdnotallowed")));
		}
		act("cmd Bob /mykills");
		// A command that is not blocked still answers Bob.
		assertEquals(text("cmd.mykills") + " 0 " + text("cmd.kills"), last("Bob"));
	}
}
