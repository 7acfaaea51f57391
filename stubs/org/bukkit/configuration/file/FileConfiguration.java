/* Stand-in for the game server API's FileConfiguration: a configuration that can be saved to a file. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

import net.md_5.bungee.config.Configuration;

public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration(Configuration config) {
        super(config);
    }

    public abstract void save(File file) throws IOException;
}
