/*
 * Tests the /donor and /donorinfo commands and the scheduled expiry of donations. It checks the
 * CustomRanks_Donors table, the player's permission groups and the donor prefix in
 * UsersConfig.yml. Expected dates are built from today's calendar as yyyy-MM-dd strings and
 * compared as text.
 */
package net.midenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import net.midenix.util.Pex;

import org.junit.jupiter.api.Test;

class DonorTest extends PluginTest {
	/**
	 * Today in the yyyy-MM-dd form that the table stores.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Test
	void donorStoresTheDonationGivesTheRankAndDonorInfoListsIt() throws Exception {
		act("join Alice", "op Alice", "join Bob", "cmd Alice /donor Bob Donor");
		Calendar expiry = Calendar.getInstance();
		// A donation lasts one calendar month from today.
		expiry.add(Calendar.MONTH, 1);
		String expires = new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime());
		assertEquals(Arrays.asList("Bob Donor " + today + " " + expires + " Active"), rows(
				"SELECT PlayerName || ' ' || GroupName || ' ' || DateAcquired || ' ' || DateExpires || ' ' || Status FROM CustomRanks_Donors"));
		// The donor is put in the rank's group and gets its coloured donor prefix.
		assertTrue(Arrays.asList(Pex.getPlayersGroups("Bob")).contains("Donor"));
		assertEquals("&d[Donor]", user("Bob", "donorprefix"));
		assertEquals(text("cmd.donoradded") + " Donor", last("Bob"));

		act("cmd Alice /donorinfo Bob");
		assertEquals(Arrays.asList(text("cmd.dhistory"), "§6Donor: §aBob", "§6Rank Purchased: §aDonor", "§6Date Purchased: §a" + today,
				"§6Date Expires: §a" + expires, "§6Status: §aActive", text("strings.linebreak")), tail("Alice", 7));
	}

	@Test
	void donorRefusesAGroupThatIsNoDonationRankAndBadInput() throws Exception {
		// Member is a group but not a donation rank, so no row is stored and Bob keeps only Newbie
		// with no donor prefix.
		act("join Alice", "op Alice", "join Bob", "cmd Alice /donor Bob Member");
		assertEquals(text("strings.invalidinfo"), last("Alice"));
		assertEquals(Arrays.asList(), rows("SELECT GroupName FROM CustomRanks_Donors WHERE PlayerName = 'Bob'"));
		assertEquals(Arrays.asList("Newbie"), Arrays.asList(Pex.getPlayersGroups("Bob")));
		assertEquals("", user("Bob", "donorprefix"));
		act("cmd Alice /donor Bob Nothing");
		assertEquals(text("strings.invalidinfo"), last("Alice"));
		act("cmd Alice /donor Bob");
		assertEquals(text("cmd.donorformat"), last("Alice"));
		act("cmd Bob /donor Bob Donor");
		assertEquals(text("strings.nopermission"), last("Bob"));
		act("cmd Alice /donorinfo Nobody");
		assertEquals(text("strings.invalidinfo"), last("Alice"));
	}

	@Test
	void donorsExpiringTodayOrBeforeLoseTheirRankAndPrefix() throws Exception {
		act("join Alice", "op Alice", "cmd Alice /donor Bob Donor", "cmd Alice /donor Carol Supporter", "cmd Alice /donor Dave Patron",
				"cmd Alice /donor Erin Benefactor");
		// Everyone but Erin now expires today, so the run must count today's date as expired, not
		// only earlier ones.
		update("UPDATE CustomRanks_Donors SET DateExpires = ? WHERE PlayerName <> 'Erin'", today);
		// No run came on Bob's expiry day.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		update("UPDATE CustomRanks_Donors SET DateExpires = ? WHERE PlayerName = 'Bob'", new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()));
		// After this wait the expiry run has happened. Bob, Carol and Dave lose their group and
		// prefix and their rows turn Expired, while Erin's month-long donation stays Active.
		act("wait 1200");
		for (String[] donor : new String[][] {{"Bob", "Donor"}, {"Carol", "Supporter"}, {"Dave", "Patron"}}) {
			assertFalse(Arrays.asList(Pex.getPlayersGroups(donor[0])).contains(donor[1]), donor[0]);
			assertEquals("", user(donor[0], "donorprefix"), donor[0]);
		}
		assertEquals(Arrays.asList("Bob Expired", "Carol Expired", "Dave Expired", "Erin Active"),
				rows("SELECT PlayerName || ' ' || Status FROM CustomRanks_Donors ORDER BY PlayerName"));
		assertTrue(Arrays.asList(Pex.getPlayersGroups("Erin")).contains("Benefactor"));
		assertEquals("&5[Benefactor]", user("Erin", "donorprefix"));
	}
}
