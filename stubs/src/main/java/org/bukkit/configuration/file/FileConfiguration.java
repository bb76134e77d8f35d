// Stand-in for org.bukkit.configuration.file.FileConfiguration (Bukkit API): a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final Options options = new Options();

    /** Stand-in for FileConfigurationOptions: copyDefaults writes the defaults' keys on save. */
    public class Options {
        private boolean copyDefaults;

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    public Options options() {
        return options;
    }

    public void setDefaults(ConfigurationSection defaults) {
        // Null is accepted and clears the defaults; Bukkit rejects null.
        this.defaults = defaults;
    }

    protected Map<String, Object> values() {
        return toMap(options.copyDefaults ? defaults : null);
    }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
