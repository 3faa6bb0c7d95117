/*
 * Stands in for a Minecraft server (Paper/Spigot), which no registry here serves. It loads the
 * plugin jars named on its command line, registers their plugin.yml commands and enables them,
 * fires quit events and checks plugin channels, and reads a console on standard input:
 * "join NAME [op]", "NAME /label args", "/label args", "tab NAME /label args", "quit NAME",
 * "stop".
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.yaml.snakeyaml.Yaml;

/** The server, its plugin manager and its messenger in one. */
public final class StandInServer implements Server, PluginManager, Messenger {
    private final StandInCommandMap commandMap = new StandInCommandMap();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** Permissions that plugin.yml gives every player ("default: true"). */
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<Plugin, Set<String>> outgoingChannels = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    public final StandInSender console = new StandInSender("CONSOLE");

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer();
        for (String jar : args) {
            File file = new File(jar).getAbsoluteFile();
            server.load(new URLClassLoader(new URL[] {file.toURI().toURL()}, StandInServer.class.getClassLoader()), file.getParentFile());
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) server.input(line);
        server.stop();
    }

    /**
     * Loads the plugin that the loader's plugin.yml names, with its data folder named after it in
     * the given folder, registers its commands and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, File folder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) { description = new Yaml().load(in); }
        String name = (String) description.get("name");
        JavaPlugin plugin = loader.loadClass((String) description.get("main")).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, name), name);
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, command) ->
                commandMap.register(name.toLowerCase(Locale.ROOT), new PluginCommand(label, plugin, (String) command.get("usage"))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, entry) -> {
            if (Boolean.TRUE.equals(entry.get("default"))) defaultPermissions.add(permission);
        });
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public StandInCommandMap getCommandMap() { return commandMap; }

    @Override
    public Messenger getMessenger() { return this; }

    @Override
    public PluginManager getPluginManager() { return this; }

    boolean isDefaultPermission(String permission) { return defaultPermissions.contains(permission); }

    boolean isOutgoingChannel(Plugin plugin, String channel) {
        return outgoingChannels.getOrDefault(plugin, Set.of()).contains(channel);
    }

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoingChannels.computeIfAbsent(plugin, key -> new HashSet<>()).add(channel);
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin) { outgoingChannels.remove(plugin); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) handlers.add(Map.entry(listener, method));
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }

    /** Disables every plugin, as a server does when it stops. */
    public void stop() { plugins.forEach(this::disablePlugin); }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, op);
        players.put(name, player);
        System.out.println(name + " joined");
        return player;
    }

    /** Calls every handler that takes a PlayerQuitEvent, then takes the player offline. */
    public void quit(String name) throws ReflectiveOperationException {
        StandInPlayer player = players.remove(name);
        PlayerQuitEvent event = new PlayerQuitEvent(player);
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) handler.getValue().invoke(handler.getKey(), event);
        }
        player.online = false;
        System.out.println(name + " left");
    }

    /** Runs "label args" for the sender; an unknown label tells the sender so. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        Command command = commandMap.getCommand(words[0]);
        if (command == null) sender.sendMessage("Unknown command: /" + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of the last argument of "label args"; none for an unknown label. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        Command command = commandMap.getCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs one console line. */
    public void input(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ", 3);
        StandInPlayer named = players.get(words.length > 1 ? words[1] : "");
        String rest = words.length > 2 ? words[2] : "";
        if (line.startsWith("/")) dispatch(console, line.substring(1));
        else if (words[0].equals("join") && words.length > 1) join(words[1], rest.equals("op"));
        else if (words[0].equals("quit") && named != null) quit(words[1]);
        else if (words[0].equals("tab") && named != null && rest.startsWith("/")) System.out.println(tabComplete(named, rest.substring(1)));
        else if (players.containsKey(words[0]) && words.length > 1 && words[1].startsWith("/")) dispatch(players.get(words[0]), line.substring(words[0].length() + 2));
        else System.out.println("Unknown console command or player: " + line);
    }

    /** A plugin.yml command: runs the plugin's onCommand and shows the usage when it returns false. */
    private static final class PluginCommand extends Command {
        private final JavaPlugin plugin;
        private final String usage;

        private PluginCommand(String name, JavaPlugin plugin, String usage) {
            super(name);
            this.plugin = plugin;
            this.usage = usage;
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            if (!plugin.onCommand(sender, this, label, args)) sender.sendMessage(usage.replace("<command>", label));
            return true;
        }

        @Override
        public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
            return plugin.onTabComplete(sender, this, alias, args);
        }
    }
}
