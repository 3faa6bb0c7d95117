/*
 * Stand-in for the Bukkit API: a player connected to the server through the proxy.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/** A player, who can also be sent plugin messages for the proxy. */
public interface Player extends CommandSender {
    boolean isOnline();

    UUID getUniqueId();

    /** Sends bytes over the player's connection on a channel that the plugin registered. */
    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
