package org.bukkit;

/** Stand-in for the server API's chat colours: only the translation of alternate colour codes. */
public final class ChatColor {
	/** The character the game itself uses to start a colour or format code. */
	private static final char COLOR_CHAR = '\u00A7';
	private static final String CODES = "0123456789abcdefklmnor";

	private ChatColor() {
	}

	/** Turns altColorChar followed by a colour or format code (either case) into COLOR_CHAR and that code in lower case. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		StringBuilder text = new StringBuilder(textToTranslate);
		for (int i = 0; i + 1 < text.length(); i++) {
			char code = Character.toLowerCase(text.charAt(i + 1));
			if (text.charAt(i) == altColorChar && CODES.indexOf(code) >= 0) {
				text.setCharAt(i, COLOR_CHAR);
				text.setCharAt(i + 1, code);
			}
		}
		return text.toString();
	}
}
