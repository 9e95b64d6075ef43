// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values = new HashMap<>();

    /** Server side: reads a config.yml; a missing file leaves it empty. */
    public static FileConfiguration load(File file) {
        FileConfiguration config = new FileConfiguration();
        try (Reader reader = new FileReader(file)) {
            Map<String, Object> yml = new Yaml().load(reader);
            if (yml != null) {
                config.values.putAll(yml);
            }
        } catch (IOException ignored) {
        }
        return config;
    }

    public String getString(String path, String def) {
        // Only top-level keys are found; Bukkit also resolves dotted paths into sections.
        Object value = values.get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }
}
