/*
 * Keeps player nicknames in nicknames.yml, one entry per player UUID string. setNickname and
 * removeNickname change only the in-memory YAML; nothing reaches disk until save, and reload
 * discards unsaved changes.
 */
package com.fennoza.managers;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class NicknameManager {

    private final JavaPlugin plugin;
    private final File file;
    private YamlConfiguration data;

    public NicknameManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "nicknames.yml");
        reload();
    }

    public void reload() {
        data = YamlConfiguration.loadConfiguration(file);
    }

    public void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save nicknames.yml: " + e.getMessage());
        }
    }

    public String getNickname(UUID playerUuid) {
        String nick = data.getString(playerUuid.toString());
        // A missing key and an empty string both count as no nickname and return null.
        return (nick == null || nick.isEmpty()) ? null : nick;
    }

    public void setNickname(UUID playerUuid, String nickname) {
        data.set(playerUuid.toString(), nickname);
    }

    public boolean removeNickname(UUID playerUuid) {
        // Returns false when the player has no entry; setting the key to null removes it from the
        // YAML.
        if (!data.contains(playerUuid.toString())) return false;
        data.set(playerUuid.toString(), null);
        return true;
    }
}
