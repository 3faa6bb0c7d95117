/*
 * Checks the route rules on YAML loaded through YamlConfiguration, as the plugin loads it.
 */
package si.torsara.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests of RouteConfig.parse. */
final class RouteConfigTest {
    @TempDir Path folder;

    /**
     * The YAML goes through a file and YamlConfiguration, so values keep the types SnakeYAML gives
     * them.
     */
    private Map<String, String> parse(String yaml) throws Exception {
        Path file = Files.writeString(folder.resolve("config.yml"), yaml);
        YamlConfiguration config = new YamlConfiguration();
        config.load(file.toFile());
        return RouteConfig.parse(config);
    }

    @Test
    void validTableComesBackWithLowercaseCommands() throws Exception {
        // Command names come back lowercased, as Lobby becomes lobby. Server names such as pvp.eu
        // keep their dots and dashes.
        assertEquals(Map.of("lobby", "lobby-1", "pvp", "pvp.eu"), parse("slash-servers:\n  Lobby: lobby-1\n  pvp: pvp.eu\n"));
    }

    @Test
    void invalidSectionsThrow() {
        // The cases are, in order: no section, a section that is not a mapping, a slash in a
        // command, a number as server, a space in a server, and two commands that clash once
        // lowercased.
        for (String yaml : List.of("other: {}\n", "slash-servers: lobby\n", "slash-servers:\n  bad/name: lobby\n",
                "slash-servers:\n  survival: 2\n", "slash-servers:\n  lobby: bad name\n", "slash-servers:\n  Lobby: a\n  lobby: b\n")) {
            // Passing the YAML as the assertion message makes a failing case name itself.
            assertThrows(IllegalArgumentException.class, () -> parse(yaml), yaml);
        }
    }
}
