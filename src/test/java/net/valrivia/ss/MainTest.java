/*
 * Runs the plugin built into target/classes inside StandInServer, feeds it console lines, and
 * checks what each receiver was sent, split out of the captured output by its "[receiver] "
 * prefix. Each test gets a fresh temporary plugins folder, so config.yml starts absent. Runs
 * within one test share that folder, which lets a later run read what an earlier one saved. Timed
 * tests check that the countdown really waited.
 */
package net.valrivia.ss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the plugin in the stand-in server host, loaded by its plugin.yml as the README's start does. */
class MainTest {
	/**
	 * The help as sent, with & codes already turned into § codes; tests compare it against four
	 * consecutive lines.
	 */
	private static final List<String> HELP = List.of(
			"§e§l=====< §c§lSmart Shutdown§e§l >=====",
			"§a§l/ss stop (15/ 30/ 45/ 60/ 120) §7- §aStop server server in selected amount of seconds.",
			"§a§l/ss savebeforeshutdown (true/ false) §7- §aenables or disables the save before shutdown feature.",
			"§e§l==========================");
	private static final String KICK = "Kicked: The server is restarting, please come back soon!";
	private static final String DISABLED = "§7[§2Smart Shutdown§7] §cSmart Shutdown has been disabled.";

	@TempDir
	File plugins;

	/** Starts the server with the built plugin, types the console lines, and returns what it printed once it stopped. */
	private String run(String... lines) throws Exception {
		// run returns only after the server stops, and the end of input stops it only once
		// asynchronous tasks finish, so a countdown started by a command completes before the
		// output is read.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new StandInServer(new File("target/classes"), plugins, new PrintStream(out, true, StandardCharsets.UTF_8))
				.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return out.toString(StandardCharsets.UTF_8);
	}

	/** The messages that receiver got, in order. */
	private static List<String> to(String receiver, String out) {
		// The closing "] " keeps "Op" from also matching lines for a receiver such as "Op2".
		String prefix = "[" + receiver + "] ";
		return out.lines().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).collect(Collectors.toList());
	}

	/**
	 * "save" stands for the save-all reply and any other value for a countdown line, so
	 * countdown("1", "save") yields two lines in that order.
	 */
	private static List<String> countdown(String... left) {
		List<String> lines = new ArrayList<>();
		for (String seconds : left) {
			lines.add(seconds.equals("save") ? "Saved the world" : "§c§lServer shutting down in " + seconds + " seconds!");
		}
		return lines;
	}

	private Path config() {
		return plugins.toPath().resolve("SmartShutdown/config.yml");
	}

	@Test
	void startWritesTheBundledConfigOnlyWhenNoneIsThere() throws Exception {
		assertEquals("§7[§2Smart Shutdown§7] §aSmart Shutdown has started!", to("Console", run()).get(0));
		assertTrue(Files.readString(config()).contains("SaveBeforeShutdown: true"));
		// Overwriting the written file and starting again shows that an existing config.yml is
		// left as it is.
		Files.writeString(config(), "KickMessage: Back at noon\nSaveBeforeShutdown: false\n");
		run();
		assertEquals("KickMessage: Back at noon\nSaveBeforeShutdown: false\n", Files.readString(config()));
	}

	@Test
	void helpAnswersAnOpTheConsoleAndAHolderOfSsUseAndNobodyElse() throws Exception {
		String out = run("join Op", "op Op", "join Mod", "perm Mod ss.use", "join Guest", "sudo Op ss", "ss", "sudo Mod ss", "sudo Guest ss");
		assertEquals(HELP, to("Op", out).subList(0, 4));
		assertEquals(HELP, to("Console", out).subList(6, 10));
		assertEquals(HELP, to("Mod", out).subList(0, 4));
		// Guest is sent no help, only the kick when the server closes at the end of input.
		assertEquals(List.of("Kicked: Server closed"), to("Guest", out));
	}

	@Test
	void stopFiveCountsDownEverySecondWhileTheServerRunsThenKicksSavesOnceAndShutsDown() throws Exception {
		long start = System.nanoTime();
		String out = run("join Op", "op Op", "join Guest", "sudo Op ss stop 5", "sudo Op ss");
		// Five seconds is the shortest time a five-second countdown can take.
		assertTrue(System.nanoTime() - start >= 5_000_000_000L);
		List<String> op = to("Op", out);
		// The help asked for after the stop command arrives before the four-second line, so
		// commands still run during the countdown.
		assertTrue(op.subList(0, op.indexOf(countdown("4").get(0))).containsAll(HELP));
		List<String> guest = countdown("5", "4", "3", "2", "1", "0");
		guest.add(KICK);
		assertEquals(guest, to("Guest", out));
		List<String> console = countdown("5", "4", "3", "2", "1", "0", "save");
		console.add(DISABLED);
		List<String> got = to("Console", out);
		// Only the tail is compared, because the console also received the join and op lines
		// first.
		assertEquals(console, got.subList(got.size() - console.size(), got.size()));
		assertFalse(out.contains("Unknown command"));
	}

	@Test
	void stopThirtyByAHolderOfSsUseSavesBeforeAndAfterTheKick() throws Exception {
		long start = System.nanoTime();
		String out = run("join Mod", "perm Mod ss.use", "sudo Mod ss stop 30");
		assertTrue(System.nanoTime() - start >= 30_000_000_000L);
		// A 30-second stop puts a save before the zero line as well as after it.
		List<String> console = countdown("30", "20", "10", "5", "4", "3", "2", "1", "save", "0", "save");
		console.add(DISABLED);
		List<String> got = to("Console", out);
		assertEquals(console, got.subList(got.size() - console.size(), got.size()));
		List<String> mod = to("Mod", out);
		assertEquals(KICK, mod.get(mod.size() - 1));
	}

	@Test
	void anUnlistedDurationOrWordOrAMissingValueDoesNothingAndTheServerKeepsRunning() throws Exception {
		String out = run("join Op", "op Op", "join Mod", "perm Mod ss.use", "sudo Op ss stop 7", "sudo Op ss restart",
				"sudo Op ss stop", "sudo Op ss savebeforeshutdown", "sudo Mod ss stop", "sudo Mod ss savebeforeshutdown", "sudo Op ss");
		assertFalse(out.contains("shutting down"));
		// A bad argument must neither start a countdown nor throw into the server's error handler.
		assertFalse(out.contains("internal error"));
		assertEquals(HELP, to("Op", out).subList(0, 4));
	}

	@Test
	void saveBeforeShutdownIsSetByCommandAndKeptAcrossARestart() throws Exception {
		String out = run("join Op", "op Op", "sudo Op ss savebeforeshutdown FALSE", "sudo Op ss stop 5");
		assertEquals("§7[§2Smart Shutdown§7] §aSave before shutdown is now §efalse", to("Op", out).get(0));
		assertFalse(out.contains("Saved the world"));
		// "maybe" is not accepted, so Mod gets no reply and only the closing kick, and the false
		// saved by the earlier run stays in the file.
		out = run("join Mod", "perm Mod ss.use", "sudo Mod ss savebeforeshutdown maybe");
		assertEquals(List.of("Kicked: Server closed"), to("Mod", out));
		assertTrue(Files.readString(config()).contains("SaveBeforeShutdown: false"));
		out = run("join Mod", "perm Mod ss.use", "sudo Mod ss savebeforeshutdown true", "sudo Mod ss stop 5");
		assertEquals("§7[§2Smart Shutdown§7] §aSave before shutdown is now §etrue", to("Mod", out).get(0));
		// Saving before shutdown gives exactly one save reply for a five-second stop.
		assertEquals(1, to("Console", out).stream().filter("Saved the world"::equals).count());
	}
}
