package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

/** Stand-in for the server API's scheduler: the server thread runs commands, other threads may wait. */
public interface BukkitScheduler {
	/** Runs the task on a thread of its own, so the server thread goes on. */
	void runTaskAsynchronously(Plugin plugin, Runnable task);

	/** Runs the task on the server thread after what it runs now; the future holds its result. */
	<T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task);
}
