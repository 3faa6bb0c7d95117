/*
 * Stands in for a Minecraft server's command map: the live table of commands by label, which
 * plugins may read and edit by reflection through its knownCommands field.
 */
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;

/** Commands by lowercase label and by "prefix:label". */
public final class StandInCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        knownCommands.put(fallbackPrefix + ":" + name, command);
        command.register(this);
        return knownCommands.putIfAbsent(name, command) == null;
    }

    @Override
    public Command getCommand(String label) { return knownCommands.get(label.toLowerCase(Locale.ROOT)); }
}
