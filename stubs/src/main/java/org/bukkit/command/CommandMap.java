/*
 * Stand-in for the Bukkit API: the server's table of commands by label.
 */
package org.bukkit.command;

/** Files commands by label and finds them again. */
public interface CommandMap {
    /**
     * Files the command under "prefix:name" and, when no other command holds it, under its
     * lowercase name; false when the plain name was taken.
     */
    boolean register(String fallbackPrefix, Command command);

    /** The command filed under the label, or null. */
    Command getCommand(String label);
}
