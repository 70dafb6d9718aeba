package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Bukkit's configuration: top-level keys with typed getters.
 */
public abstract class FileConfiguration {
    /**
     * Keys are looked up whole; Bukkit reads a dotted path into nested sections.
     */
    Map<String, Object> values = new LinkedHashMap<>();

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path) {
        return values.get(path) instanceof Number value ? value.intValue() : 0;
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }
}
