/*
 * Stands in for a player connected to a Minecraft server: its plugin messages go to its
 * connection, shown as the proxy reads them, and it holds the permissions an op or a player has.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** A player, named on the console; the same name gives the same UUID. */
public final class StandInPlayer extends StandInSender implements Player {
    private final StandInServer server;
    private final boolean op;
    private final UUID uniqueId;
    boolean online = true;

    StandInPlayer(StandInServer server, String name, boolean op) {
        super(name);
        this.server = server;
        this.op = op;
        uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    /** An op holds every permission; other players those that plugin.yml gives by default. */
    @Override
    public boolean hasPermission(String permission) { return op || server.isDefaultPermission(permission); }

    @Override
    public boolean isOnline() { return online; }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    /** Takes the message as the proxy would: the channel, then each UTF string that it holds. */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.isOutgoingChannel(source, channel)) throw new IllegalStateException("Plugin has not registered channel " + channel);
        StringBuilder shown = new StringBuilder(channel + ":");
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            while (in.available() > 0) shown.append(' ').append(in.readUTF());
        } catch (IOException e) {
            throw new IllegalArgumentException("Plugin message is not a list of UTF strings", e);
        }
        sendMessage(shown.toString());
    }
}
