package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the server API's static entry point: only the members the plugin calls, each handed
 * on to the running stand-in server.
 */
public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	/** Called by the stand-in host when it starts. */
	public static void setServer(Server server) {
		// A second call replaces the server here; Bukkit refuses to set it twice.
		Bukkit.server = server;
	}

	public static Server getServer() {
		return server;
	}

	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}

	public static void shutdown() {
		server.shutdown();
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
}
