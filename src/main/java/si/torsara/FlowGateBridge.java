/*
 * Turns each configured route into a server command that, when a player runs it, sends a Connect
 * request over the BungeeCord channel so the proxy moves that player to the mapped server.
 * onEnable resolves the command map through a public method or a reflected field, loads the
 * routes, registers the outgoing channel and the quit listener, and only then registers the
 * commands. If any step fails, the plugin is disabled. Each ProxyCommand reads the volatile route
 * table when it runs, while reload swaps the table and re-registers commands inside one
 * synchronized block. A per-player timestamp map enforces the cooldown and is pruned when a player
 * quits.
 */
package si.torsara;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

import si.torsara.bridge.BridgeProtocol;
import si.torsara.bridge.RouteConfig;

/**
 * Registers configured slash commands that ask the proxy, over the {@code BungeeCord}
 * plugin channel, to connect the player to the mapped server.
 */
public final class FlowGateBridge extends JavaPlugin implements Listener {
    /**
     * Volatile so that command runs see a table swapped by reload without taking a lock. It starts
     * empty, so every lookup misses until routes are loaded.
     */
    private volatile Map<String, String> slashServers = Map.of();
    /**
     * Holds the exact instances this plugin registered; unregisterCommands compares knownCommands
     * values against them.
     */
    private final Set<Command> registeredCommands = new HashSet<>();
    /**
     * Maps player UUID to the System.nanoTime of the last accepted request; a concurrent map
     * because compute performs the check-and-set atomically.
     */
    private final Map<UUID, Long> lastRequest = new ConcurrentHashMap<>();
    private CommandMap commandMap;
    /**
     * The command map's live backing table. A registered command may sit under more than one key
     * (for example a prefixed label), so removal scans it by value.
     */
    private Map<String, Command> knownCommands;
    /**
     * Equals 500,000,000 ns and is compared against differences of System.nanoTime values.
     */
    private static final long COOLDOWN_NANOS = TimeUnit.MILLISECONDS.toNanos(500);

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so readRoutes has a file to load on
        // first start.
        saveDefaultConfig();
        try {
            try {
                // Looked up on the runtime class; if no such method exists, the fallback below
                // reads the field.
                commandMap = (CommandMap) getServer().getClass().getMethod("getCommandMap").invoke(getServer());
            } catch (NoSuchMethodException e) {
                // No public accessor: read the server's commandMap field instead.
                commandMap = (CommandMap) findField(getServer().getClass(), "commandMap").get(getServer());
            }
            // Must be resolved before any command is registered, because unregisterCommands edits
            // this map.
            knownCommands = knownCommands(commandMap);
            // An invalid configuration throws here, before the channel or any command exists, and
            // the catch then disables the plugin.
            slashServers = readRoutes();
            // The channel must be registered before ProxyCommand can send plugin messages on it.
            getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
            getServer().getPluginManager().registerEvents(this, this);
            registerCommands();
        } catch (Exception ex) {
            // Disable the plugin rather than run with a partial setup.
            getLogger().log(Level.SEVERE, "Cannot start FlowGate-Bridge; check route configuration and server command registration support", ex);
            // Disabling runs onDisable, which checks commandMap and knownCommands for null because
            // setup may have stopped before either was set.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * Loads the file into a fresh YamlConfiguration, so each call reflects what is on disk now. A
     * missing file, malformed YAML or an invalid route surfaces as an exception.
     */
    private Map<String, String> readRoutes() throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        config.load(new File(getDataFolder(), "config.yml"));
        return RouteConfig.parse(config);
    }

    /**
     * getDeclaredField sees one class only, so the loop climbs the hierarchy. A field declared in
     * the parent class is found on the second pass, and setAccessible allows reading private
     * fields.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f; }
            catch (NoSuchFieldException ignored) {}
        }
        throw new NoSuchFieldException(name);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Command> knownCommands(CommandMap map) throws Exception {
        // Uses the same method-first, field-fallback order as onEnable.
        try { return (Map<String, Command>) map.getClass().getMethod("getKnownCommands").invoke(map); }
        catch (NoSuchMethodException ignored) { return (Map<String, Command>) findField(map.getClass(), "knownCommands").get(map); }
    }

    private void registerCommands() {
        for (String command : slashServers.keySet()) {
            // A skipped name never enters registeredCommands, so reload and disable leave the
            // other owner's command untouched.
            if (commandMap.getCommand(command) != null) {
                getLogger().warning("Skipping route /" + command + ": command already belongs to another plugin or the server");
                continue;
            }
            BukkitCommand proxyCommand = new ProxyCommand(command);
            // The first argument is the fallback prefix for the label.
            commandMap.register("flowgatebridge", proxyCommand);
            registeredCommands.add(proxyCommand);
        }
        // Called once after the whole loop, so clients get every new command in one refresh.
        syncCommands();
        // The count excludes skipped routes.
        getLogger().info("Registered " + registeredCommands.size() + " connection commands.");
    }

    /**
     * Removes only the command instances created by this plugin. Iterates a copy of the keys
     * so entries can be removed during traversal.
     */
    private void unregisterCommands() {
        if (knownCommands != null) {
            for (String key : new ArrayList<>(knownCommands.keySet())) {
                // Matching by value removes every key that points at one of this plugin's
                // instances.
                if (registeredCommands.contains(knownCommands.get(key))) knownCommands.remove(key);
            }
        }
        if (commandMap != null) {
            // Detaches each instance from the map as well as removing its keys.
            for (Command command : registeredCommands) command.unregister(commandMap);
        }
        // Cleared so that the next registerCommands starts fresh and reports an accurate count.
        registeredCommands.clear();
    }

    private void syncCommands() {
        try {
            getServer().getClass().getMethod("syncCommands").invoke(getServer());
        } catch (NoSuchMethodException ignored) {
            // Server has no syncCommands(); nothing to refresh.
        } catch (ReflectiveOperationException ex) {
            getLogger().log(Level.WARNING, "Commands registered, but client command-tree synchronization failed", ex);
        }
    }

    @Override
    public void onDisable() {
        // Clearing the timestamps and the table means a later enable starts with no cooldowns and
        // no stale routes.
        unregisterCommands();
        lastRequest.clear();
        slashServers = Map.of();
        getServer().getMessenger().unregisterOutgoingPluginChannel(this);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) { lastRequest.remove(event.getPlayer().getUniqueId()); }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        // Only exactly one argument equal to "reload", in any case, is handled here.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("flowgatebridge.admin")) { sender.sendMessage("§cNo permission."); return true; }
            final Map<String, String> replacement;
            try {
                // Parse first: the live route table is only replaced after the new
                // configuration has been fully validated.
                replacement = readRoutes();
            } catch (Exception fault) {
                // Keep the currently working routes intact; log only the exception class name.
                getLogger().warning("Reload rejected; previous routes retained: " + fault.getClass().getSimpleName());
                sender.sendMessage("§cReload failed. Check config.yml; previous routes are still active.");
                return true;
            }
            // Serializes concurrent reloads. ProxyCommand reads slashServers without this lock and
            // relies on the field being volatile.
            synchronized (this) {
                // Swap the route table and its registered commands as one step.
                unregisterCommands();
                slashServers = replacement;
                registerCommands();
            }
            sender.sendMessage("§aFlowGate-Bridge reloaded!");
            return true;
        }
        // Returning false lets the server show the command's usage.
        return false;
    }

    /**
     * One instance exists per accepted route, named by the lowercase key that RouteConfig
     * produced.
     */
    private final class ProxyCommand extends BukkitCommand {
        private ProxyCommand(String name) { super(name); setPermission("flowgatebridge.use"); }

        @Override
        public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
            // Console senders and offline players are ignored. Returning true suppresses the usage
            // message, and testPermission reports a denial itself.
            if (!testPermission(sender) || !(sender instanceof Player player) || !player.isOnline()) return true;
            // The target is looked up at run time, so a route removed by reload yields null here.
            String target = slashServers.get(getName().toLowerCase(Locale.ROOT));
            // This also covers commands that are still reachable after the plugin has been
            // disabled.
            if (target == null || !FlowGateBridge.this.isEnabled()) return true;
            // Accept at most one request per player within the cooldown window.
            long now = System.nanoTime();
            AtomicBoolean accepted = new AtomicBoolean();
            // With the previous accepted request at time t, a new one at t+300 ms is within 500
            // ms, so previous is kept and the request is rejected. At t+600 ms it is accepted and
            // stored. Rejected attempts do not move the window.
            lastRequest.compute(player.getUniqueId(), (ignored, previous) -> {
                if (previous != null && now - previous < COOLDOWN_NANOS) return previous;
                accepted.set(true);
                return now;
            });
            // A rejected request during cooldown gets no reply.
            if (!accepted.get()) return true;
            try {
                // connect throws IllegalArgumentException for a name that fails validation and
                // IllegalStateException if encoding fails.
                player.sendPluginMessage(FlowGateBridge.this, "BungeeCord", BridgeProtocol.connect(target));
            } catch (IllegalArgumentException | IllegalStateException ex) {
                // Invalid target or unavailable channel: log it and give the player a generic message.
                FlowGateBridge.this.getLogger().log(Level.WARNING, "Unable to send connection request; verify proxy channel support", ex);
                player.sendMessage("§cCould not send the connection request.");
            }
            return true;
        }

        /**
         * Returning an empty list suppresses the default player-name suggestions.
         */
        @Override public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) { return List.of(); }
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String alias, @NotNull String[] args) {
        // The input is lowercased, so an empty argument, "rel" or "REL" all suggest "reload", but
        // only to senders with the admin permission.
        return sender.hasPermission("flowgatebridge.admin") && args.length == 1 && "reload".startsWith(args[0].toLowerCase(Locale.ROOT)) ? List.of("reload") : List.of();
    }

}
