package net.valrivia.utils;

import org.bukkit.ChatColor;

public class Utils {

	/**
	 * Turns the & colour codes of a message into the server's own.
	 */
	public static String chat(String s) {
		// Only & followed by a known colour or format code changes; any other & stays as typed.
		return ChatColor.translateAlternateColorCodes('&', s);
	}
}
