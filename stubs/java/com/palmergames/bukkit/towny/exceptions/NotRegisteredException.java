/* Stand-in for Towny's NotRegisteredException (stubs/): no resident, town or nation of that name. */
package com.palmergames.bukkit.towny.exceptions;

public class NotRegisteredException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotRegisteredException(String message) {
		super(message);
	}
}
