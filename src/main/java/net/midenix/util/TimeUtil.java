package net.midenix.util;

/**
 * Jail times: a number of minutes turned into an absolute time, and an absolute time told in
 * words.
 */
public class TimeUtil {

	private static final String[] UNITS = {"day", "hour", "minute", "second"};
	/**
	 * Milliseconds per unit, in the order of UNITS; largest first, so each division leaves only
	 * what smaller units can hold.
	 */
	private static final long[] UNIT_MILLIS = {86400000L, 3600000L, 60000L, 1000L};

	/**
	 * The time, in ms since the epoch, that lies the given number of minutes after now (future)
	 * or before it.
	 */
	public static long parseDateDiff(String minutes, boolean future) {
		// "10" gives 600000 ms; text that is not a whole number, such as "10m", throws
		// NumberFormatException.
		long span = Long.parseLong(minutes) * 60000L;
		return System.currentTimeMillis() + (future ? span : -span);
	}

	/**
	 * How far the time lies from now, such as "9 minutes 59 seconds"; "now" when less than a
	 * second.
	 */
	public static String formatDateDiff(long date) {
		// Past and future times read alike.
		long left = Math.abs(date - System.currentTimeMillis());
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < UNITS.length; i++) {
			long amount = left / UNIT_MILLIS[i];
			// 599500 ms gives 9 minutes, then 59 seconds, and the last 500 ms are dropped.
			left -= amount * UNIT_MILLIS[i];
			if (amount > 0) {
				// Zero amounts are skipped and 1 stays singular: "1 hour 5 minutes".
				words.append(words.length() == 0 ? "" : " ").append(amount).append(" ").append(UNITS[i]).append(amount == 1 ? "" : "s");
			}
		}
		return words.length() == 0 ? "now" : words.toString();
	}
}
