/* Stand-in for a Bukkit sign (stubs/): its four lines of text. */
package org.bukkit.block;

public class Sign {
	private final String[] lines;

	public Sign(String... lines) {
		this.lines = lines;
	}

	public String getLine(int index) {
		return lines[index];
	}
}
