package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the server API's server: what the plugin and Bukkit reach, implemented by the stand-in host. */
public interface Server {
	CommandSender getConsoleSender();

	/** Runs a command line (no leading slash) as sender; false when no command has that label. */
	boolean dispatchCommand(CommandSender sender, String commandLine);

	/** Sends the message to every online player and the console. */
	void broadcastMessage(String message);

	/** Stops the server on its thread, after what that runs now: disables the plugin and kicks everyone online. */
	void shutdown();

	BukkitScheduler getScheduler();
}
