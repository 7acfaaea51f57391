/* Stand-in for the game server API's YamlConfiguration: YAML read and written by bungeecord-config. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;

public final class YamlConfiguration extends FileConfiguration {

    private static final ConfigurationProvider YAML = ConfigurationProvider.getProvider(net.md_5.bungee.config.YamlConfiguration.class);

    private YamlConfiguration(Configuration config) {
        super(config);
    }

    /** The file's configuration; empty when the file is missing or cannot be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        try {
            return new YamlConfiguration(YAML.load(file));
        } catch (IOException e) {
            return new YamlConfiguration(new Configuration());
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        return new YamlConfiguration(YAML.load(reader));
    }

    @Override
    public void save(File file) throws IOException {
        YAML.save(config, file);
    }
}
