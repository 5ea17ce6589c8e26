package org.bukkit.command;

/** Stand-in for the server API's command: the name a plugin.yml declares it under. */
public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
