/*
 * Stand-in for the Bukkit API: a command that the server's command map files under its name and
 * runs for a sender, after an optional permission check.
 */
package org.bukkit.command;

import java.util.List;

/** A named command with an optional permission. */
public abstract class Command {
    private final String name;
    private String permission;
    /** The map this command is attached to, or null. */
    private CommandMap commandMap;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }

    public void setPermission(String permission) { this.permission = permission; }

    /** True when the sender may run the command; a denial tells the sender so. */
    public boolean testPermission(CommandSender sender) {
        if (permission == null || sender.hasPermission(permission)) return true;
        sender.sendMessage("§cYou do not have permission to run this command.");
        return false;
    }

    /** Attaches the command to a map; false when another map holds it. */
    public boolean register(CommandMap map) {
        if (commandMap != null && commandMap != map) return false;
        commandMap = map;
        return true;
    }

    /** Detaches the command from the map; false when that map does not hold it. */
    public boolean unregister(CommandMap map) {
        if (commandMap != map) return false;
        commandMap = null;
        return true;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
