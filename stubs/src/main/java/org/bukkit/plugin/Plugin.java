package org.bukkit.plugin;

/** Stand-in for the server API's plugin: whose task the scheduler runs. */
public interface Plugin {
}
