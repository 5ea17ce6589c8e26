/*
 * Adds a /ss command to a Bukkit server. The command broadcasts a timed shutdown countdown, then
 * runs a kick command, can save the worlds, and stops the server. It can also switch the save step
 * on or off in config.yml. onCommand picks a branch by sender: ops, or non-ops holding ss.use.
 * Each stop request starts an asynchronous task that sleeps between broadcasts and sends its
 * console commands through dispatch, which waits for each one to finish on the server thread. The
 * only shared state is the plugin configuration: setSaveBeforeShutdown writes it, and a countdown
 * reads it only in its last steps, so a change made during a countdown still applies.
 */
package net.valrivia.ss;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.valrivia.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds no fields of its own. Every setting lives in the plugin's FileConfiguration, which
 * getConfig loads on first use and saveConfig writes back to config.yml.
 */
public class Main extends JavaPlugin implements Listener {

	/**
	 * saveDefaultConfig writes the bundled config.yml only when the data folder has none, so the
	 * KickMessage and SaveBeforeShutdown values read later come from that file, from an admin's
	 * edits to it, or from /ss savebeforeshutdown.
	 */
	public void onEnable() {
		this.saveDefaultConfig();
		// Goes to the console sender only, so no player sees this start-up line.
		getServer().getConsoleSender().sendMessage(Utils.chat("&7[&2Smart Shutdown&7] &aSmart Shutdown has started!"));
	}

	public void onDisable() {
		getServer().getConsoleSender().sendMessage(Utils.chat("&7[&2Smart Shutdown&7] &cSmart Shutdown has been disabled."));
	}

	/**
	 * Handles /ss, from a player, the console or a command block. Ops are checked first; non-ops
	 * reach the second branch only if they hold ss.use. Every countdown runs on an asynchronous
	 * task, so its TimeUnit sleeps hold that task's thread and not the server's, and the method
	 * returns as soon as it has started. It always returns true, so Bukkit never prints the
	 * plugin.yml usage text, even for unknown or incomplete arguments.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Ops take this branch whatever permissions they hold, and it ends at the final return
		// true. A non-op falls through to the else-if that checks ss.use.
		if(sender.isOp()) {
			// For an op running any command other than ss, nothing is sent and the method still
			// returns true.
			if (cmd.getName().equalsIgnoreCase("ss"))
			{
				// With no arguments the help is printed. A single argument, such as a bare /ss
				// stop, matches neither branch and prints nothing.
				if (args.length == 0) {
					// The help lists 15 to 120, and the stop handler below also accepts 5.
					sender.sendMessage(Utils.chat("&e&l=====< &c&lSmart Shutdown&e&l >====="));
					sender.sendMessage(Utils.chat("&a&l/ss stop (15/ 30/ 45/ 60/ 120) &7- &aStop server server in selected amount of seconds."));
					sender.sendMessage(Utils.chat("&a&l/ss savebeforeshutdown (true/ false) &7- &aenables or disables the save before shutdown feature."));
					sender.sendMessage(Utils.chat("&e&l=========================="));
				}else if (args.length > 1) {
					// Only "stop" and "savebeforeshutdown", each with a value, are acted on. Any
					// other first word, or one word alone, falls through without a message.
					if (args[0].equalsIgnoreCase("stop")) {
						// The countdown's console commands go back to the server thread through
						// dispatch.
						Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
						// args[1] is compared as text, so only the exact strings 5, 15, 30, 45, 60
						// and 120 start a countdown. Values such as 05 or 10 match no case, and
						// the task ends without a broadcast.
						if (args[1].equalsIgnoreCase("5")) {
							Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
							try {
								// Each step sleeps first and broadcasts after, so a case's sleeps
								// must add up to the first number it announces: here five 1-second
								// sleeps make 5. An interrupted sleep prints its trace and skips
								// that step's message, and the next step's sleep waits normally.
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
								// At zero the kick goes first, with the configured KickMessage
								// appended after a space. dispatch waits until the kick has run on
								// the server thread before the save is checked.
								dispatch("kickall " + getConfig().getString("KickMessage"));
								// A missing SaveBeforeShutdown key reads as false. dispatch can
								// throw InterruptedException into this catch, and then the save is
								// skipped while the shutdown below still runs.
								if (getConfig().getBoolean("SaveBeforeShutdown")) {
									dispatch("save-all");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// This line is reached whether or not any step above was interrupted,
							// so every matched duration ends in a shutdown request.
							Bukkit.shutdown();
						} else if (args[1].equalsIgnoreCase("15")) {
							Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 15 seconds!"));
							try {
								// For 15 seconds, two 5-second sleeps reach the 5-second mark and
								// five 1-second sleeps follow: 5+5+5×1 = 15.
								TimeUnit.SECONDS.sleep(5);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 10 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(5);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
								dispatch("kickall " + getConfig().getString("KickMessage"));
								if (getConfig().getBoolean("SaveBeforeShutdown")) {
									dispatch("save-all");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Bukkit.shutdown();
						} else if (args[1].equalsIgnoreCase("30")) {
							Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 30 seconds!"));
							try {
								// For 30 seconds, sleeps of 10, 10 and 5 bring the count to the
								// 5-second mark, and five 1-second steps follow: 25+5 = 30.
								TimeUnit.SECONDS.sleep(10);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 20 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(10);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 10 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(5);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
								// From the 30-second case upward, a save can run here, one second
								// before the end, and again at zero after the kick. Each check
								// reads SaveBeforeShutdown at that moment, so a change in the last
								// second affects only the second save.
								if (getConfig().getBoolean("SaveBeforeShutdown")) {
									dispatch("save-all");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
								dispatch("kickall " + getConfig().getString("KickMessage"));
								if (getConfig().getBoolean("SaveBeforeShutdown")) {
									dispatch("save-all");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Bukkit.shutdown();
						} else if (args[1].equalsIgnoreCase("45")) {
							Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 45 seconds!"));
							try {
								// For 45 seconds, sleeps of 15, 10, 10 and 5 make 40 to the
								// 5-second mark, and five 1-second steps make 45.
								TimeUnit.SECONDS.sleep(15);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 30 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(10);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 20 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(10);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 10 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(5);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
								if (getConfig().getBoolean("SaveBeforeShutdown")) {
									dispatch("save-all");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
								dispatch("kickall " + getConfig().getString("KickMessage"));
								if (getConfig().getBoolean("SaveBeforeShutdown")) {
									dispatch("save-all");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Bukkit.shutdown();
						} else if (args[1].equalsIgnoreCase("60")) {
							// The first message here counts in minutes. The sleeps are
							// 15+15+10+10+5 = 55 to the 5-second mark, then five 1-second steps,
							// 60 in all.
							Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 minute"));
							try {
								TimeUnit.SECONDS.sleep(15);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 45 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(15);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 30 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(10);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 20 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(10);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 10 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(5);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
								if (getConfig().getBoolean("SaveBeforeShutdown")) {
									dispatch("save-all");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
								dispatch("kickall " + getConfig().getString("KickMessage"));
								if (getConfig().getBoolean("SaveBeforeShutdown")) {
									dispatch("save-all");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Bukkit.shutdown();
						} else if (args[1].equalsIgnoreCase("120")) {
							Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 minute!"));
							try {
								// For 120 seconds, one 60-second sleep runs first, then the same
								// ladder as the 60 case: 60+60 = 120.
								TimeUnit.SECONDS.sleep(60);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 60 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(15);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 45 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(15);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 30 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(10);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 20 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(10);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 10 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(5);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
								if (getConfig().getBoolean("SaveBeforeShutdown")) {
									dispatch("save-all");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								TimeUnit.SECONDS.sleep(1);
								Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
								dispatch("kickall " + getConfig().getString("KickMessage"));
								if (getConfig().getBoolean("SaveBeforeShutdown")) {
									dispatch("save-all");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// A value that matched no case skips every block, so there is no
							// broadcast, no shutdown and no reply to the sender.
							Bukkit.shutdown();
						}
						});
					} else if (args[0].equalsIgnoreCase("savebeforeshutdown")) {
						// This check sits inside the args.length > 1 branch, so a bare /ss
						// savebeforeshutdown does nothing.
						setSaveBeforeShutdown(sender, args[1]);
					}
				}
			}
		} else if (sender.hasPermission("ss.use") && cmd.getName().equalsIgnoreCase("ss")) {
			// Non-ops see the same help. Each subcommand below tests the argument count and the
			// first word in one condition, so a single argument again falls through silently.
			if (args.length == 0) {
				sender.sendMessage(Utils.chat("&e&l=====< &c&lSmart Shutdown&e&l >====="));
				sender.sendMessage(Utils.chat("&a&l/ss stop (15/ 30/ 45/ 60/ 120) &7- &aStop server server in selected amount of seconds."));
				sender.sendMessage(Utils.chat("&a&l/ss savebeforeshutdown (true/ false) &7- &aenables or disables the save before shutdown feature."));
				sender.sendMessage(Utils.chat("&e&l=========================="));
			}else if (args.length > 1 && args[0].equalsIgnoreCase("stop")) {
				// Same asynchronous countdowns as the op branch, 5 being five 1-second sleeps, then
				// kick, optional save and shutdown.
				Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
				// The lambda captures the args array and reads args[1] on the async thread, after
				// onCommand has already returned to Bukkit.
				if (args[1].equalsIgnoreCase("5")) {
					Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
						// The kick comes before the optional save. Both go through dispatch, and
						// each waits for the server thread before the next line runs.
						dispatch("kickall " + getConfig().getString("KickMessage"));
						if (getConfig().getBoolean("SaveBeforeShutdown")) {
							dispatch("save-all");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// This is called on the countdown's own thread after the zero step, including
					// when that step was cut short by an interrupt.
					Bukkit.shutdown();
				} else if (args[1].equalsIgnoreCase("15")) {
					Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 15 seconds!"));
					try {
						// The 5 and 15 cases check the save only at zero, after the kick. Cases of
						// 30 and above also check it one second earlier.
						TimeUnit.SECONDS.sleep(5);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 10 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(5);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
						dispatch("kickall " + getConfig().getString("KickMessage"));
						if (getConfig().getBoolean("SaveBeforeShutdown")) {
							dispatch("save-all");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Bukkit.shutdown();
				} else if (args[1].equalsIgnoreCase("30")) {
					Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 30 seconds!"));
					try {
						TimeUnit.SECONDS.sleep(10);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 20 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(10);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 10 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(5);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
						// This is the early save. The zero step below may save again, and each
						// step reads the setting at that moment.
						if (getConfig().getBoolean("SaveBeforeShutdown")) {
							dispatch("save-all");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
						dispatch("kickall " + getConfig().getString("KickMessage"));
						if (getConfig().getBoolean("SaveBeforeShutdown")) {
							dispatch("save-all");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Bukkit.shutdown();
				} else if (args[1].equalsIgnoreCase("45")) {
					// The timings match the op branch's 45 case: 15+10+10+5 to the 5-second mark,
					// then five 1-second steps.
					Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 45 seconds!"));
					try {
						TimeUnit.SECONDS.sleep(15);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 30 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(10);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 20 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(10);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 10 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(5);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
						if (getConfig().getBoolean("SaveBeforeShutdown")) {
							dispatch("save-all");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
						dispatch("kickall " + getConfig().getString("KickMessage"));
						if (getConfig().getBoolean("SaveBeforeShutdown")) {
							dispatch("save-all");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Bukkit.shutdown();
				} else if (args[1].equalsIgnoreCase("60")) {
					// Only the wording of this first message differs from the numeric cases. The
					// timing is 15+15+10+10+5, then five 1-second steps.
					Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 minute"));
					try {
						TimeUnit.SECONDS.sleep(15);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 45 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(15);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 30 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(10);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 20 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(10);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 10 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(5);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
						if (getConfig().getBoolean("SaveBeforeShutdown")) {
							dispatch("save-all");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
						dispatch("kickall " + getConfig().getString("KickMessage"));
						if (getConfig().getBoolean("SaveBeforeShutdown")) {
							dispatch("save-all");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Bukkit.shutdown();
				} else if (args[1].equalsIgnoreCase("120")) {
					Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 minute!"));
					try {
						// A /ss savebeforeshutdown sent during this minute still takes effect,
						// because the setting is read only in the final two steps.
						TimeUnit.SECONDS.sleep(60);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 60 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(15);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 45 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(15);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 30 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(10);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 20 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(10);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 10 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(5);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 5 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 4 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 3 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 2 seconds!"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 1 seconds!"));
						if (getConfig().getBoolean("SaveBeforeShutdown")) {
							dispatch("save-all");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
						Bukkit.broadcastMessage(Utils.chat("&c&lServer shutting down in 0 seconds!"));
						dispatch("kickall " + getConfig().getString("KickMessage"));
						if (getConfig().getBoolean("SaveBeforeShutdown")) {
							dispatch("save-all");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Bukkit.shutdown();
				}
				});
			} else if (args.length > 1 && args[0].equalsIgnoreCase("savebeforeshutdown")) {
				// This uses the same handler as the op branch, so non-ops get the same value check
				// and the same config write.
				setSaveBeforeShutdown(sender, args[1]);
			}
			// Reached after help, once a countdown has started, or when the duration matched no
			// block.
			return true;
		}
		// Reached by ops once their branch is done, and by non-ops without ss.use, who get no
		// reply at all.
		return true;
	}

	/**
	 * /ss savebeforeshutdown, for both branches: true or false (any case) is stored in config.yml
	 * and told to the sender; any other value changes nothing, as an unlisted stop duration does.
	 */
	private void setSaveBeforeShutdown(CommandSender sender, String value) {
		// The check ignores case, so TRUE or False pass. Values such as yes or 1 get no reply, and
		// the stored setting stays as it was.
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
			// Boolean.valueOf also ignores case, so a real boolean is stored rather than the typed
			// text: False becomes false.
			getConfig().set("SaveBeforeShutdown", Boolean.valueOf(value));
			// Writes the in-memory configuration to config.yml, so the choice lasts across
			// restarts. Without this write, the change would stay only in memory.
			saveConfig();
			// The reply reads the value back from the configuration, so it shows exactly what a
			// countdown will read.
			sender.sendMessage(Utils.chat("&7[&2Smart Shutdown&7] &aSave before shutdown is now &e" + getConfig().getBoolean("SaveBeforeShutdown")));
		}
	}

	/**
	 * Runs a console command on the server thread, the only one where the server takes commands,
	 * and waits until it has run, so the kick, the save and the shutdown keep their order.
	 */
	private void dispatch(String command) throws InterruptedException {
		try {
			// callSyncMethod queues the call for the server thread and returns a Future. get
			// blocks the countdown thread until the command has run, and an InterruptedException
			// from get passes up to the caller's catch. dispatchCommand's boolean result, which
			// says whether a command was found, is discarded.
			Bukkit.getScheduler().callSyncMethod(this, () -> Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command)).get();
		} catch (ExecutionException e) {
			// ExecutionException wraps whatever the command threw on the server thread. It is
			// printed, and the caller carries on as if the command had run.
			e.printStackTrace();
		}
	}
}
