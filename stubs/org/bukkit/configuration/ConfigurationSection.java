/* Stand-in for the game server API's ConfigurationSection: a view of a bungeecord-config Configuration. */
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.config.Configuration;

public class ConfigurationSection {

    protected final Configuration config;

    public ConfigurationSection(Configuration config) {
        this.config = config;
    }

    /** The keys directly in this section (deep is not supported). */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(config.getKeys());
    }

    public boolean getBoolean(String path) {
        return config.getBoolean(path);
    }

    public int getInt(String path) {
        return config.getInt(path);
    }

    /** The value as text, or null when there is none. */
    public String getString(String path) {
        Object value = config.get(path);
        return value == null || value instanceof Configuration ? null : value.toString();
    }

    public List<String> getStringList(String path) {
        return config.getStringList(path);
    }

    /** The section at the path, or null when there is none. */
    public ConfigurationSection getConfigurationSection(String path) {
        return config.get(path) instanceof Configuration section ? new ConfigurationSection(section) : null;
    }

    /** Sets a value, a section or, with null, removes the path. */
    public void set(String path, Object value) {
        config.set(path, value instanceof ConfigurationSection section ? section.config : value);
    }
}
