/*
 * Stand-in for the Bukkit API: fired when a player leaves the server.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player leaving. */
public final class PlayerQuitEvent {
    private final Player player;

    public PlayerQuitEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
