package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/** Stand-in for the server API's player: a sender that is online in the game, unlike the console. */
public interface Player extends CommandSender {
}
