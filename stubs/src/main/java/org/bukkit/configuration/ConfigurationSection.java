/*
 * Stand-in for the Bukkit API: one mapping of a loaded configuration.
 */
package org.bukkit.configuration;

import java.util.Set;

/** Values by key, with nested mappings as sections. */
public interface ConfigurationSection {
    /** The mapping under the key; null when the key is absent or its value is not a mapping. */
    ConfigurationSection getConfigurationSection(String path);

    /** The keys of this mapping; only top-level keys (deep false) are asked for. */
    Set<String> getKeys(boolean deep);

    /** The value under the key as the YAML loader made it, or null. */
    Object get(String path);
}
