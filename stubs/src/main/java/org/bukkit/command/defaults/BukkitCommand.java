/*
 * Stand-in for the Bukkit API: the base of commands that are not declared in a plugin.yml.
 */
package org.bukkit.command.defaults;

import org.bukkit.command.Command;

/** A command that its owner executes itself. */
public abstract class BukkitCommand extends Command {
    protected BukkitCommand(String name) { super(name); }
}
