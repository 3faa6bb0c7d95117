/*
 * Reads the slash-servers section into a map from lowercase command name to proxy server name,
 * rejecting the whole section if any entry is invalid or duplicated. Command names are checked by
 * a local pattern and targets by BridgeProtocol.isValidTarget, so every published target can later
 * be encoded.
 */
package si.torsara.bridge;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Parses operator route configuration without exposing YAML object internals to callers.
 *
 * <p>Command names are validated and lowercased before any command is registered.</p>
 */
public final class RouteConfig {
    /**
     * One letter or digit followed by up to 63 letters, digits, underscores or hyphens, so names
     * are 1 to 64 characters.
     */
    private static final Pattern COMMAND = Pattern.compile("[a-zA-Z0-9][a-zA-Z0-9_-]{0,63}");

    private RouteConfig() { }

    /**
     * Returns route pairs after all-or-nothing validation. A config without routes must
     * use an empty mapping, not an absent section.
     * @param config root configuration containing {@code slash-servers}
     * @return unmodifiable map from lowercase command to proxy server name
     */
    public static Map<String, String> parse(ConfigurationSection config) {
        ConfigurationSection section = config.getConfigurationSection("slash-servers");
        // Both an absent key and a non-mapping value yield null here.
        if (section == null) throw new IllegalArgumentException("'slash-servers' must be a mapping (use {} for no routes)");
        // Build a complete replacement table before returning it;
        // a single invalid entry must prevent every route from being published.
        Map<String, String> routes = new LinkedHashMap<>();
        // Only top-level keys are read. A nested mapping under a key is not a String, so it is
        // rejected below.
        for (String command : section.getKeys(false)) {
            // YAML may coerce numeric route targets into Integer values, so avoid the more
            // strongly-typed getString(...) accessor and validate the final Java type here.
            Object raw = section.get(command);
            // An entry such as survival: 2 loads as an Integer and fails the String check, which
            // rejects the whole section.
            if (!COMMAND.matcher(command).matches() || !(raw instanceof String target)
                    || !BridgeProtocol.isValidTarget(target)) {
                throw new IllegalArgumentException("Invalid route: use a simple command name and a server name of 1–128 letters, numbers, dots, underscores or hyphens");
            }
            // Store only the lowercase name so keys differing only in case are rejected.
            if (routes.putIfAbsent(command.toLowerCase(Locale.ROOT), target) != null) {
                throw new IllegalArgumentException("Duplicate command name after case normalization");
            }
        }
        // Publish one immutable table so readers cannot observe a half-built update.
        return Map.copyOf(routes);
    }
}
