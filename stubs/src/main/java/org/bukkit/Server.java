/*
 * Stand-in for the Bukkit API (no registry here serves it): the server that a plugin reaches
 * through getServer(). The stand-in server in package standin implements it.
 */
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;

/** The running server, as far as plugins ask it for anything. */
public interface Server {
    Messenger getMessenger();

    PluginManager getPluginManager();
}
