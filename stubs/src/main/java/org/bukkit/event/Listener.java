/*
 * Stand-in for the Bukkit API: a type whose @EventHandler methods the server calls.
 */
package org.bukkit.event;

/** Marks a class that holds event handlers. */
public interface Listener { }
