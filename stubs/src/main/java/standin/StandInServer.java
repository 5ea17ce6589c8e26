package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server host, not a server of its own. It loads one plugin (jar or
 * classes folder) by its plugin.yml and reads console lines from standard input until the server
 * stops: join NAME, op NAME, perm NAME PERMISSION and sudo NAME COMMAND... act for players; kickall
 * MESSAGE, save-all and stop are the server's own commands; any other line goes to the plugin
 * command with that label, sent by the console. Every message is printed as "[receiver] message".
 * As on a real server, console lines and commands run on one server thread, and the plugin's
 * asynchronous tasks on threads of their own.
 */
public class StandInServer implements Server, BukkitScheduler {
	private final PrintStream out;
	private final Sender console = new Sender("Console", true);
	private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
	private final Map<String, Object> commands;
	private final JavaPlugin plugin;
	private final BlockingQueue<Runnable> serverThreadTasks = new LinkedBlockingQueue<>();
	private final ExecutorService asyncTasks = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		return thread;
	});
	private Thread serverThread;
	private boolean running = true;

	public static void main(String[] args) throws Exception {
		new StandInServer(new File(args[0]), new File("plugins"), System.out)
				.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	/** Loads the plugin at pluginPath, with its data folder under pluginsFolder. */
	@SuppressWarnings("unchecked")
	public StandInServer(File pluginPath, File pluginsFolder, PrintStream out) throws Exception {
		this.out = out;
		URLClassLoader loader = new URLClassLoader(new URL[] { pluginPath.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		Bukkit.setServer(this);
	}

	/**
	 * Enables the plugin and runs console lines and tasks on this thread, the server thread, until
	 * the server stops; the end of input stops it once the plugin's asynchronous tasks are done.
	 */
	public void run(BufferedReader in) throws InterruptedException {
		serverThread = Thread.currentThread();
		plugin.onEnable();
		Thread reader = new Thread(() -> read(in));
		reader.setDaemon(true);
		reader.start();
		while (running) {
			serverThreadTasks.take().run();
		}
	}

	private void read(BufferedReader in) {
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String command = line.trim();
				serverThreadTasks.add(() -> console(command));
			}
			serverThreadTasks.add(asyncTasks::shutdown);
			asyncTasks.awaitTermination(1, TimeUnit.DAYS);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		serverThreadTasks.add(() -> console("stop"));
	}

	private synchronized void console(String line) {
		String[] words = line.split(" +", 3);
		boolean playerCommand = words.length == 2 && (words[0].equals("join") || words[0].equals("op"))
				|| words.length == 3 && (words[0].equals("perm") || words[0].equals("sudo"));
		if (!playerCommand) {
			if (!line.isEmpty()) {
				dispatchCommand(console, line);
			}
		} else if (words[0].equals("join")) {
			players.put(words[1], new OnlinePlayer(words[1]));
			console.sendMessage(words[1] + " joined the game");
		} else if (!players.containsKey(words[1])) {
			console.sendMessage("No player named " + words[1] + " is online");
		} else if (words[0].equals("op")) {
			players.get(words[1]).op = true;
			console.sendMessage("Made " + words[1] + " a server operator");
		} else if (words[0].equals("perm")) {
			players.get(words[1]).permissions.add(words[2]);
			console.sendMessage("Gave " + words[1] + " the permission " + words[2]);
		} else {
			dispatchCommand(players.get(words[1]), words[2]);
		}
	}

	@Override
	public CommandSender getConsoleSender() {
		return console;
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (Thread.currentThread() != serverThread) {
			throw new IllegalStateException("Commands run only on the server thread");
		}
		String[] words = commandLine.trim().split(" +", 2);
		String rest = words.length > 1 ? words[1] : "";
		if (words[0].equals("kickall")) {
			kickAll(rest);
		} else if (words[0].equals("save-all")) {
			sender.sendMessage("Saved the world");
		} else if (words[0].equals("stop")) {
			shutdown();
		} else if (commands.containsKey(words[0])) {
			try {
				// The result of onCommand is dropped; on false Bukkit sends the plugin.yml usage.
				plugin.onCommand(sender, new Command(words[0]), words[0], rest.isEmpty() ? new String[0] : rest.split(" +"));
			} catch (RuntimeException e) {
				// As a real server does: the sender is told, the trace is printed, the server goes on.
				sender.sendMessage("An internal error occurred while attempting to perform this command");
				e.printStackTrace();
			}
		} else {
			sender.sendMessage("Unknown command");
			return false;
		}
		return true;
	}

	@Override
	public synchronized void broadcastMessage(String message) {
		for (OnlinePlayer player : players.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	@Override
	public void shutdown() {
		serverThreadTasks.add(() -> {
			plugin.onDisable();
			kickAll("Server closed");
			running = false;
		});
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public void runTaskAsynchronously(Plugin plugin, Runnable task) {
		// The plugin argument is ignored, so a disabled plugin still gets its tasks run; Bukkit
		// refuses them.
		asyncTasks.execute(task);
	}

	@Override
	public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
		FutureTask<T> future = new FutureTask<>(task);
		serverThreadTasks.add(future);
		return future;
	}

	private synchronized void kickAll(String message) {
		for (OnlinePlayer player : players.values()) {
			player.sendMessage("Kicked: " + message);
		}
		players.clear();
	}

	private class Sender implements CommandSender {
		final String name;
		boolean op;
		final Set<String> permissions = new HashSet<>();

		Sender(String name, boolean op) {
			this.name = name;
			this.op = op;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		@Override
		public boolean isOp() {
			return op;
		}

		/** Granted permissions; an op holds every one, as plugin.yml's default op gives them. */
		@Override
		public boolean hasPermission(String name) {
			return op || permissions.contains(name);
		}
	}

	private class OnlinePlayer extends Sender {
		OnlinePlayer(String name) {
			super(name, false);
		}
	}
}
