/*
 * Stand-in for the Bukkit API: the base class of a plugin. The server that loads it gives it its
 * data folder and logger through init, then turns it on and off through setEnabled.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/** A plugin's main class, created by the server with its no-arg constructor. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    /** Called once by the loading server, before the plugin is enabled. */
    public final void init(Server server, File dataFolder, String name) {
        this.server = server;
        this.dataFolder = dataFolder;
        logger = Logger.getLogger(name);
    }

    public final Server getServer() { return server; }

    public final File getDataFolder() { return dataFolder; }

    public final Logger getLogger() { return logger; }

    @Override
    public final boolean isEnabled() { return enabled; }

    /**
     * Marks the plugin before running onEnable or onDisable, so that disabling it from inside
     * onEnable runs onDisable and leaves it disabled.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    /** Copies the config.yml bundled with the plugin into its data folder when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream bundled = getClass().getResourceAsStream("/config.yml")) {
            dataFolder.mkdirs();
            Files.copy(bundled, file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save " + file, e);
        }
    }

    public void onEnable() { }

    public void onDisable() { }

    /** Handles the plugin's plugin.yml commands; false makes the server show the usage. */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return List.of(); }
}
