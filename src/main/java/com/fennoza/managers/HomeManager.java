package com.fennoza.managers;

import com.fennoza.FennoZa;
import com.fennoza.model.PlayerHome;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Homes are kept in homes.yml, one section per player UUID holding one section per home name. The
 * map is the source of truth; the file changes only on save.
 */
public class HomeManager {

    private final FennoZa plugin;
    private final File file;
    private YamlConfiguration data;
    /**
     * Each player's homes in the order they were set, keyed by the lowercased home name.
     */
    private final Map<UUID, Map<String, PlayerHome>> homes = new HashMap<>();

    public HomeManager(FennoZa plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "homes.yml");
        load();
    }

    private void load() {
        data = YamlConfiguration.loadConfiguration(file);
        for (String key : data.getKeys(false)) {
            UUID uuid;
            try {
                uuid = UUID.fromString(key);
            } catch (IllegalArgumentException e) {
                continue;
            }
            ConfigurationSection section = data.getConfigurationSection(key);
            // A UUID key whose value is not a section is skipped.
            if (section == null) continue;

            // LinkedHashMap keeps the file's order, which save wrote in the order the homes were
            // set.
            Map<String, PlayerHome> playerHomes = new LinkedHashMap<>();
            for (String name : section.getKeys(false)) {
                // Home names sit in a dotted YAML path, so a name containing "." would be read as
                // nested sections.
                String path = key + "." + name;
                // The key is the name exactly as in the file; getHome and delHome lowercase their
                // argument, so only lowercase names are found by them.
                playerHomes.put(name, new PlayerHome(
                        name,
                        data.getString(path + ".world"),
                        data.getDouble(path + ".x"),
                        data.getDouble(path + ".y"),
                        data.getDouble(path + ".z"),
                        (float) data.getDouble(path + ".yaw"),
                        (float) data.getDouble(path + ".pitch")
                ));
            }
            // Players without homes get no entry, the same state delHome leaves after removing the
            // last one.
            if (!playerHomes.isEmpty()) homes.put(uuid, playerHomes);
        }
    }

    public void save() {
        // The file is rebuilt from the map, so deleted homes drop out of it.
        for (String key : data.getKeys(false)) {
            data.set(key, null);
        }
        for (Map.Entry<UUID, Map<String, PlayerHome>> entry : homes.entrySet()) {
            for (PlayerHome home : entry.getValue().values()) {
                // Same dotted path as load, so what is written here is read back under the same
                // key.
                String path = entry.getKey() + "." + home.getName();
                data.set(path + ".world", home.getWorldName());
                data.set(path + ".x", home.getX());
                data.set(path + ".y", home.getY());
                data.set(path + ".z", home.getZ());
                data.set(path + ".yaw", home.getYaw());
                data.set(path + ".pitch", home.getPitch());
            }
        }
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save homes.yml: " + e.getMessage());
        }
    }

    /**
     * Returns a copy in the order the homes were set; empty when the player has none.
     */
    public List<PlayerHome> getHomes(UUID uuid) {
        Map<String, PlayerHome> playerHomes = homes.get(uuid);
        return playerHomes == null ? new ArrayList<>() : new ArrayList<>(playerHomes.values());
    }

    public PlayerHome getHome(UUID uuid, String name) {
        Map<String, PlayerHome> playerHomes = homes.get(uuid);
        return playerHomes == null ? null : playerHomes.get(name.toLowerCase());
    }

    /**
     * A home of the same name is replaced and keeps its place in the order.
     */
    public void setHome(UUID uuid, PlayerHome home) {
        // The key is the home's name as given while lookups lowercase theirs, so callers pass a
        // PlayerHome whose name is already lowercase.
        homes.computeIfAbsent(uuid, k -> new LinkedHashMap<>()).put(home.getName(), home);
    }

    public boolean delHome(UUID uuid, String name) {
        Map<String, PlayerHome> playerHomes = homes.get(uuid);
        if (playerHomes == null) return false;
        boolean removed = playerHomes.remove(name.toLowerCase()) != null;
        // The empty map is dropped so homes never holds a player with no homes.
        if (playerHomes.isEmpty()) homes.remove(uuid);
        return removed;
    }

    public int homeCount(UUID uuid) {
        Map<String, PlayerHome> playerHomes = homes.get(uuid);
        return playerHomes == null ? 0 : playerHomes.size();
    }

    public int getMaxHomes(UUID uuid) {
        // The limit is one config value for every player, 3 when home.max-homes is unset.
        return plugin.getConfig().getInt("home.max-homes", 3);
    }
}
