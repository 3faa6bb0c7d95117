/*
 * Stand-in for the Bukkit API: a configuration read from a YAML file. SnakeYAML parses it and its
 * values stay as SnakeYAML loads them (survival: 2 stays an Integer); keys become strings.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/** A YAML mapping loaded from a file; nested mappings are sections of the same kind. */
public final class YamlConfiguration implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Replaces the contents with the file's; a missing file or malformed YAML throws. */
    public void load(File file) throws IOException {
        Object root;
        try (Reader reader = Files.newBufferedReader(file.toPath())) { root = new Yaml().load(reader); }
        // An empty file loads as null: an empty configuration.
        if (root != null && !(root instanceof Map)) throw new IOException(file + " does not hold a YAML mapping");
        fill(root == null ? Map.of() : (Map<?, ?>) root);
    }

    private void fill(Map<?, ?> map) {
        values.clear();
        map.forEach((key, value) -> values.put(String.valueOf(key), value));
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        if (!(values.get(path) instanceof Map<?, ?> map)) return null;
        YamlConfiguration section = new YamlConfiguration();
        section.fill(map);
        return section;
    }

    @Override
    public Set<String> getKeys(boolean deep) { return values.keySet(); }

    @Override
    public Object get(String path) { return values.get(path); }
}
