/*
 * Stands in for a Minecraft server's console sender: prints what it is sent and keeps it, so a
 * test can read it. Players extend it.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

/** The console, which holds every permission. */
public class StandInSender implements CommandSender {
    private final String name;
    /** What the sender was sent, in order: chat lines and, for a player, plugin messages. */
    public final List<String> received = new ArrayList<>();

    StandInSender(String name) { this.name = name; }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println(name + " <- " + message);
    }

    @Override
    public boolean hasPermission(String permission) { return true; }
}
