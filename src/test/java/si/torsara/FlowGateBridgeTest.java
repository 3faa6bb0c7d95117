/*
 * Runs each job of the plugin through the stand-in server, which loads the plugin from the
 * plugin.yml on the test class path as it loads a jar.
 */
package si.torsara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import si.torsara.bridge.BridgeProtocol;
import standin.StandInPlayer;
import standin.StandInServer;

/** Enable, route command, reload, tab completion and disable. */
final class FlowGateBridgeTest {
    /**
     * JUnit gives each test a new empty folder to use as the plugins folder. The plugin's data
     * folder FlowGate-Bridge/ therefore holds no config.yml unless start writes one.
     */
    @TempDir File plugins;
    private final StandInServer server = new StandInServer();
    /**
     * The logger is looked up under the same name as the data folder that config() resolves.
     * Holding it in a field keeps that logger alive, so the handler sees what the plugin logs.
     */
    private final Logger logger = Logger.getLogger("FlowGate-Bridge");
    private final List<LogRecord> log = new ArrayList<>();
    /**
     * The handler keeps every record in this test's own list, so a test can check message text and
     * levels.
     */
    private final Handler handler = new Handler() {
        @Override public void publish(LogRecord record) { log.add(record); }
        @Override public void flush() { }
        @Override public void close() { }
    };

    @BeforeEach
    void listen() { logger.addHandler(handler); }

    /**
     * The named logger outlives the test instance. Removing the handler stops later tests from
     * logging into a finished test's list.
     */
    @AfterEach
    void unlisten() { logger.removeHandler(handler); }

    private Path config() { return plugins.toPath().resolve("FlowGate-Bridge/config.yml"); }

    /** Starts the plugin with the given config.yml, or with none so that it writes the default. */
    private JavaPlugin start(String yaml) throws Exception {
        // The config is written before load, because load enables the plugin at once.
        // saveDefaultConfig copies the bundled file only when no config.yml exists.
        if (yaml != null) Files.writeString(Files.createDirectories(config().getParent()).resolve("config.yml"), yaml);
        return server.load(getClass().getClassLoader(), plugins);
    }

    /**
     * This throws when the player has received nothing yet.
     */
    private static String last(StandInPlayer player) { return player.received.get(player.received.size() - 1); }

    @Test
    void enableWritesDefaultConfigAndRegistersRoutes() throws Exception {
        start(null);
        // With no config present, the written file must equal the bundled /config.yml.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(config()));
        StandInPlayer steve = server.join("Steve", false);
        // The player shows the plugin message as the channel followed by each UTF string in it, so
        // one Connect request reads "BungeeCord: Connect survival".
        server.input("Steve /survival");
        assertEquals(List.of("BungeeCord: Connect survival"), steve.received);
    }

    @Test
    void enableSkipsRouteWhoseCommandIsTaken() throws Exception {
        // load registers the plugin's plugin.yml command flowgatebridge before enabling the
        // plugin. The route of that name must be skipped, while hub is still registered.
        start("slash-servers:\n  flowgatebridge: lobby\n  hub: lobby\n");
        assertTrue(log.stream().anyMatch(r -> r.getMessage().startsWith("Skipping route /flowgatebridge")));
        server.input("/flowgatebridge");
        // The console's /flowgatebridge still reaches the plugin's own command, which replies with
        // this line and sends no Connect.
        assertEquals(List.of("/flowgatebridge reload"), server.console.received);
        assertTrue(server.getCommandMap().getCommand("hub") != null);
    }

    @Test
    void invalidConfigDisablesPlugin() throws Exception {
        // SnakeYAML loads 2 as an Integer rather than a server name, so the route table is
        // refused.
        JavaPlugin plugin = start("slash-servers:\n  lobby: 2\n");
        assertFalse(plugin.isEnabled());
        // The first logged record must be the severe one, so nothing may be logged before it.
        assertEquals(Level.SEVERE, log.get(0).getLevel());
        assertNull(server.getCommandMap().getCommand("lobby"));
    }

    @Test
    void routeCommandSendsConnectOncePerCooldown() throws Exception {
        start(null);
        StandInPlayer steve = server.join("Steve", false);
        server.input("Steve /lobby");
        server.input("Steve /lobby");
        assertEquals(List.of("BungeeCord: Connect lobby"), steve.received);
        // The test relies on the cooldown ending within this wait. The repeated /lobby above fell
        // inside the cooldown and sent nothing.
        Thread.sleep(600);
        server.input("Steve /lobby");
        assertEquals(2, steve.received.size());
        server.input("quit Steve");
        // The same name gives the same UUID. The Connect therefore goes through only if quitting
        // cleared the cooldown.
        StandInPlayer again = server.join("Steve", false);
        server.input("Steve /lobby");
        assertEquals(List.of("BungeeCord: Connect lobby"), again.received);
        server.input("/lobby");
        // The console is not a player, so a route sends it nothing, not even a reply.
        assertEquals(List.of(), server.console.received);
    }

    @Test
    void reloadSwapsRoutesForAdminsOnly() throws Exception {
        start(null);
        StandInPlayer alex = server.join("Alex", true);
        StandInPlayer steve = server.join("Steve", false);
        // Changing the file does not change the routes until a reload.
        Files.writeString(config(), "slash-servers:\n  hub: lobby\n");
        server.input("Steve /flowgatebridge reload");
        assertEquals(List.of("§cNo permission."), steve.received);
        server.input("Alex /flowgatebridge reload");
        assertEquals("§aFlowGate-Bridge reloaded!", last(alex));
        // survival came from the default config and is gone after reloading a table without it.
        assertNull(server.getCommandMap().getCommand("survival"));
        server.input("Steve /hub");
        assertEquals("BungeeCord: Connect lobby", last(steve));

        // The YAML is malformed, so the reload fails. The routes from the last good load, such as
        // hub, must keep working.
        Files.writeString(config(), "slash-servers: [");
        server.input("Alex /flowgatebridge reload");
        assertTrue(last(alex).startsWith("§cReload failed."));
        server.input("Alex /hub");
        assertEquals("BungeeCord: Connect lobby", last(alex));
        // An extra argument gets the same reply as a bare /flowgatebridge.
        server.input("Alex /flowgatebridge reload now");
        assertEquals("/flowgatebridge reload", last(alex));
    }

    @Test
    void tabSuggestsReloadToAdminsOnly() throws Exception {
        start(null);
        StandInPlayer alex = server.join("Alex", true);
        // "RE" is the last argument, so suggestions match it without regard to case.
        assertEquals(List.of("reload"), server.tabComplete(alex, "flowgatebridge RE"));
        // The trailing space makes an empty last argument, which would match anything for an
        // admin. A plain player still gets nothing.
        assertEquals(List.of(), server.tabComplete(server.join("Steve", false), "flowgatebridge "));
        assertEquals(List.of(), server.tabComplete(alex, "lobby "));
    }

    @Test
    void stopRemovesRouteCommandsAndChannel() throws Exception {
        JavaPlugin plugin = start(null);
        StandInPlayer steve = server.join("Steve", false);
        // stop disables every plugin. onDisable must remove both labels of each route and drop the
        // channel, so the send below throws.
        server.stop();
        assertNull(server.getCommandMap().getCommand("lobby"));
        assertNull(server.getCommandMap().getCommand("flowgatebridge:lobby"));
        assertThrows(IllegalStateException.class, () -> steve.sendPluginMessage(plugin, "BungeeCord", BridgeProtocol.connect("lobby")));
    }
}
