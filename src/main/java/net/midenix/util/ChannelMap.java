/*
 * Holds a fixed lookup from short channel keys such as "tc" and "nc" to Channels values, filled
 * once when the class loads; keys are case-sensitive.
 */
package net.midenix.util;

import java.util.HashMap;
import java.util.Map;

import net.midenix.chat.Channels;

/**
 * This class contains enumerations for Mapping.
 * 
 *
 */
public class ChannelMap {

	public final static Map<String, Channels> channelMap = new HashMap<String, Channels>();
	
	
	static {
		channelMap.put("g", Channels.GLOBAL);
		channelMap.put("l", Channels.LOCAL);
		channelMap.put("tc", Channels.TOWN);
		channelMap.put("nc", Channels.NATION);
		channelMap.put("mod", Channels.MOD);
		channelMap.put("world", Channels.WORLD);
	}
	
}
