/*
 * Lists the kinds of chat channel; each constant's name becomes its channel's name.
 */
package net.midenix.chat;

public enum Channels {
	GLOBAL,
	LOCAL,
	TOWN,
	NATION,
	MOD,
	WORLD,
	BROADCAST
}
