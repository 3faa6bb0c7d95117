/*
 * Stand-in for the Bukkit API: a plugin, as the server and its messenger know it.
 */
package org.bukkit.plugin;

/** A loaded plugin. */
public interface Plugin {
    boolean isEnabled();
}
