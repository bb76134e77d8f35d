package com.fennoza;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder with FennoZa loaded through plugin.yml, as the
 * server loads it. Set -Dfennoza.print=true to see what the server prints.
 */
abstract class PluginTest {

    @TempDir
    Path dir;
    Server server;
    FennoZa plugin;

    /** Starts the server; settings are config.yml paths and values written before the start. */
    void start(Object... settings) throws Exception {
        // Written before the server starts, so the plugin reads these values when it loads.
        File config = dir.resolve("plugins/FennoZa/config.yml").toFile();
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(config);
        // Settings alternate path and value. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) yml.set((String) settings[i], settings[i + 1]);
        // With no settings, config.yml is left as it is, so a restart keeps earlier values.
        if (settings.length > 0) yml.save(config);
        server = new Server(dir.toFile(), Boolean.getBoolean("fennoza.print") ? System.out
                : new PrintStream(OutputStream.nullOutputStream()));
        plugin = (FennoZa) server.loadPlugin(getClass().getClassLoader());
    }

    /** Stops the server and starts it again on the same folder. */
    void restart() throws Exception {
        server.stop();
        start();
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
        // Cleared so a second stop() does nothing.
        server = null;
    }

    Player join(String name) {
        return server.join(name);
    }

    void seconds(double s) {
        // 20 ticks a second, rounded: 1.5 is 30 ticks and 0.1 is 2.
        server.tick((int) Math.round(s * 20));
    }

    static String last(Player p) {
        // Returns an empty string when nothing arrived, so assertEquals reports a mismatch instead
        // of throwing.
        return p.messages().isEmpty() ? "" : p.messages().get(p.messages().size() - 1);
    }

    static boolean got(Player p, String text) {
        // A substring match over every message received so far, not just the last one.
        return p.messages().stream().anyMatch(m -> m.contains(text));
    }
}
