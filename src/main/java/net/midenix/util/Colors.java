/*
 * Holds two static lookup tables filled once when the class loads: colorMap turns %name%
 * placeholders into section-sign formatting codes, and colorsMap turns upper-case color names into
 * ampersand codes. mapStringToChatColorCode answers a similar name lookup but uses neither table,
 * building its own from two parallel arrays on each call.
 */
package net.midenix.util;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains enumerations for mapping.
 * 
 *
 */
public class Colors {

	/**
	 * Iterated by StringMgr.formatMsg, which replaces every key found in a message with its value.
	 */
	public final static Map<String,String> colorMap = new HashMap<String, String>();
	public final static Map<String,String> colorsMap = new HashMap<String, String>();
	
	
	static {
		colorMap.put("%black%", "\u00a70");
		colorMap.put("%blue%", "\u00a73");
		colorMap.put("%darkpurple%", "\u00a75");
		colorMap.put("%gold%", "\u00a76");
		colorMap.put("%gray%", "\u00a78");
		colorMap.put("%green%", "\u00a72");
		colorMap.put("%aqua%", "\u00a7b");
		colorMap.put("%lightgray%", "\u00a77");
		colorMap.put("%lightgreen%", "\u00a7a");
		colorMap.put("%lightpurple%", "\u00a7d");
		colorMap.put("%lightgreen%", "\u00a7a");
		colorMap.put("%navy%", "\u00a71");
		colorMap.put("%purple%", "\u00a75");
		colorMap.put("%darkred%", "\u00a74");
		colorMap.put("%red%", "\u00a7c");
		colorMap.put("%white%", "\u00a7f");
		colorMap.put("%yellow%", "\u00a7e");
		colorMap.put("%bold%", "\u00a7l");
		colorMap.put("%strike%", "\u00a7m");
		colorMap.put("%italic%", "\u00a7o");
		colorMap.put("%ul%", "\u00a7n");
		colorMap.put("%reset%", "\u00a7r");
		
		// Unlike colorMap, these values use '&' rather than the section sign as their prefix.
		colorsMap.put("BLACK",  "&0");
		colorsMap.put("DARK_GRAY",  "&8");
		colorsMap.put("GRAY",  "&7");
		colorsMap.put("WHITE", "&f");
		colorsMap.put("AQUA", "&b");
		colorsMap.put("DARK_AQUA", "&3");
		colorsMap.put("BLUE", "&9");
		colorsMap.put("DARK_BLUE", "&1");
		colorsMap.put("GREEN", "&a");
		colorsMap.put("DARK_GREEN", "&2");
		colorsMap.put("PURPLE", "&5");
		colorsMap.put("LIGHT_PURPLE", "&d");
		colorsMap.put("DARK_RED", "&4");
		colorsMap.put("RED", "&c");
		colorsMap.put("GOLD", "&6");
		colorsMap.put("YELLOW", "&e");
	}
	
	/**
	 * Maps a String of a ChatColor to a ChatColor Code.
	 * <pre>
	 *		Example
	 *		String cc = mapStringToChatColorCode("RED");
	 *		// cc = "c";
	 * </pre>
	 * Unsupported ChatColor Codes
	 * 	k, l, o, m, n, r
	 * @param color
	 * @return the color code, or "-1" if the color is unknown
	 */
	public static String mapStringToChatColorCode(String color) {
		// This local map shadows the static colorMap field, so the placeholder table is never
		// consulted here.
		Map<String, String> colorMap = new HashMap<String, String>();
		
		String[] validColors = {"BLACK", "BLUE", "DARK_AQUA", "DARK_BLUE", "DARK_GRAY", "DARK_GREEN", "PURPLE", 
				"DARK_RED", "GOLD","GRAY", "GREEN", "LIGHT_PURPLE", "RED", "WHITE", "YELLOW", "AQUA"};
		// Entry i pairs with validColors[i], and both arrays hold 16 entries, so "RED" at index 12
		// gets "c".
		String[] matchingCodes = {"0", "9", "3", "1","8", "2", "5", "4", "6", "7", "a", "d", "c", "f", "e", "b"};
		
		
		for(int i = 0; i < validColors.length; i++) 	
			colorMap.put(validColors[i], matchingCodes[i]);
		
		// The lookup is case-sensitive, so "red" or null misses and the method returns "-1".
		if(colorMap.get(color) != null) 
			return colorMap.get(color);
		return "-1";
	}
	
	
}
