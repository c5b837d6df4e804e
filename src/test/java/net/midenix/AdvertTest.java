/*
 * Drives the /advmessage command and the scheduled broadcasts through scripted player actions,
 * then checks chat replies and the advert slots kept in UsersConfig.yml. The first test rents the
 * town slot and then tries each refusal in turn. The second times the broadcast cycle and
 * backdates a rented slot so that the next run frees it.
 */
package net.midenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class AdvertTest extends PluginTest {

	/**
	 * Reads the given keys from the plugin's config.yml and turns '&' colour codes into section
	 * signs, so they can be compared with what a player received.
	 */
	private List<String> configured(String... keys) {
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file("CustomRanks/config.yml"));
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = ChatColor.translateAlternateColorCodes('&', config.getString(keys[i]));
		}
		return Arrays.asList(values);
	}

	@Test
	void advMessageRentsASlotForFiveDaysWithItsRefusals() {
		act("join Alice", "op Alice", "join Bob", "cmd Alice /advmessage town Bob Visit Riverside");
		assertEquals(text("advert.addsuccessful"), last("Alice"));
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.DAY_OF_MONTH, 5);
		// The stored advert keeps its raw '&' codes, a prefix and a trailing space, and it expires
		// five calendar days from today in yyyy-MM-dd form.
		assertEquals(Arrays.asList("&a[PlayerAdvert]&r Visit Riverside ", new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()), "true"),
				Arrays.asList(advert("town"), advert("townexpires"), advert("townisocc")));
		assertEquals("true", user("Bob", "broadcast"));

		act("cmd Alice /advmessage town Carol Hilltop sale");
		assertEquals(text("advert.isoccupied"), last("Alice"));
		act("cmd Alice /advmessage shop Bob Cheap bread");
		assertEquals(text("advert.hasrented"), last("Alice"));
		act("cmd Alice /advmessage castle Carol Big walls");
		assertEquals(text("advert.invalidtype"), last("Alice"));
		act("cmd Alice /advmessage shop Nobody Cheap bread");
		assertEquals(text("strings.invalidinfo"), last("Alice"));
		act("cmd Alice /advmessage shop Carol");
		assertEquals(text("advert.format"), last("Alice"));
		act("cmd Bob /advmessage shop Carol Cheap bread");
		assertEquals(text("strings.nopermission"), last("Bob"));
		// None of the refused requests above, Bob's included, may take the shop slot.
		assertEquals("false", advert("shopisocc"));
		// The slot type matches in any case, so SHOP rents the shop slot.
		act("cmd Alice /advmessage SHOP Carol Cheap bread");
		assertEquals(Arrays.asList("&a[PlayerAdvert]&r Cheap bread ", "true"), Arrays.asList(advert("shop"), advert("shopisocc")));
	}

	@Test
	void serverMessagesAndAdvertsAreBroadcastAndARentedSlotExpires() throws Exception {
		// Bob gets nothing through 599 waits, and the single wait after that brings one of the six
		// configured messages, so the first broadcast falls on the 600th.
		act("join Alice", "op Alice", "join Bob", "wait 599");
		assertEquals(0, received("Bob").size());
		act("wait 1");
		assertTrue(configured("firstmessage", "secondmessage", "thirdmessage", "fourthmessage", "fifthmessage", "sixthmessage")
				.contains(last("Bob")), last("Bob"));

		// The slot expired yesterday, a day with no run.
		act("cmd Alice /advmessage town Bob Visit Riverside");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		writeYaml(file("CustomRanks/UsersConfig.yml"), "Messages.useradverts.townexpires",
				new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()));
		// Bob's count is taken one wait short of the advert run, and the single extra wait must
		// add exactly one message.
		act("wait 8399");
		int before = received("Bob").size();
		act("wait 1");
		assertEquals(before + 1, received("Bob").size());
		assertTrue(configured("townadvert", "shopadvert").contains(last("Bob")), last("Bob"));
		// Once expired, the town slot falls back to the configured townadvert text with an empty
		// date and isocc false, which lets Carol rent it again.
		assertEquals(Arrays.asList(YamlConfiguration.loadConfiguration(file("CustomRanks/config.yml")).getString("townadvert"), "", "false"),
				Arrays.asList(advert("town"), advert("townexpires"), advert("townisocc")));
		act("cmd Alice /advmessage town Carol Hilltop sale");
		assertEquals(text("advert.addsuccessful"), last("Alice"));
	}
}
