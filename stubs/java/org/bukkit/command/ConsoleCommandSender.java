/* Stand-in for the server console (stubs/): holds every permission and keeps what it receives. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
	private final Server server;
	private final List<String> received = new ArrayList<String>();

	public ConsoleCommandSender(Server server) {
		this.server = server;
	}

	public String getName() {
		return "CONSOLE";
	}

	public void sendMessage(String message) {
		received.add(message);
		server.print(getName(), message);
	}

	public List<String> getReceivedMessages() {
		return received;
	}

	public boolean hasPermission(String permission) {
		return true;
	}
}
