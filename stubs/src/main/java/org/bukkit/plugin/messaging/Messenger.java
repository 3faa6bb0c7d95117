/*
 * Stand-in for the Bukkit API: which channels each plugin may send plugin messages on.
 */
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

/** Keeps each plugin's outgoing channels. */
public interface Messenger {
    void registerOutgoingPluginChannel(Plugin plugin, String channel);

    /** Drops every outgoing channel of the plugin. */
    void unregisterOutgoingPluginChannel(Plugin plugin);
}
