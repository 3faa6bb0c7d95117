/*
 * Stand-in for the Bukkit API: the server's part that routes events to plugins and disables them.
 */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Registers listeners and turns plugins off. */
public interface PluginManager {
    /** Makes the server call the listener's @EventHandler methods for their events. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Marks the plugin disabled and runs its onDisable. */
    void disablePlugin(Plugin plugin);
}
