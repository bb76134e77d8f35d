/*
 * Stores bans in bans.yml, one section per player UUID holding reason, banned-by, timestamp and
 * expiry. The YAML object is the live state, and every change is written to disk at once. isBanned
 * and getBan delete and save a ban whose expiry has passed, so a lookup may change the file. An
 * expiry of -1, or no expiry at all, means a permanent ban.
 */
package com.fennoza.managers;

import com.fennoza.model.PlayerBan;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class BanManager {

    private final JavaPlugin plugin;
    private final File file;
    private YamlConfiguration data;

    public BanManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "bans.yml");
        reload();
    }

    public void reload() {
        data = YamlConfiguration.loadConfiguration(file);
    }

    public void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save bans.yml: " + e.getMessage());
        }
    }

    public boolean isBanned(UUID uuid) {
        String path = uuid.toString();
        // A UUID with no section is not banned.
        if (!data.contains(path)) return false;

        // Entries without an expiry are permanent
        if (!data.contains(path + ".expiry")) return true;

        long expiry = data.getLong(path + ".expiry");
        // Expiry is an absolute time in epoch milliseconds, compared with the current clock; a ban
        // made with now + 3600000 lasts one hour.
        if (expiry == -1) return true;
        if (System.currentTimeMillis() > expiry) {
            // Ban expired — clean up
            data.set(path, null);
            save();
            return false;
        }
        return true;
    }

    public PlayerBan getBan(UUID uuid) {
        String path = uuid.toString();
        if (!data.contains(path)) return null;

        // A missing expiry reads as -1, so such a ban is returned as permanent, matching isBanned.
        long expiry = data.getLong(path + ".expiry", -1L);
        long ts = data.getLong(path + ".timestamp", 0L);

        if (expiry != -1 && System.currentTimeMillis() > expiry) {
            data.set(path, null);
            save();
            return null;
        }

        // Reason and issuer fall back to fixed defaults when their keys are missing.
        return new PlayerBan(
                data.getString(path + ".reason", "No reason given"),
                data.getString(path + ".banned-by", "Console"),
                ts,
                expiry
        );
    }

    /**
     * Overwrites any existing ban for this UUID and stamps it with the current time; pass -1 for a
     * permanent ban.
     */
    public void ban(UUID uuid, String reason, String bannedBy, long expiry) {
        String path = uuid.toString();
        data.set(path + ".reason", reason);
        data.set(path + ".banned-by", bannedBy);
        data.set(path + ".timestamp", System.currentTimeMillis());
        data.set(path + ".expiry", expiry);
        save();
    }

    public boolean unban(UUID uuid) {
        String path = uuid.toString();
        if (!data.contains(path)) return false;
        data.set(path, null);
        save();
        return true;
    }

    public Set<UUID> getBannedPlayers() {
        Set<UUID> banned = new HashSet<>();
        // Keys that are not valid UUIDs are skipped. Each check goes through isBanned, so expired
        // entries are deleted while listing.
        for (String key : data.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                if (isBanned(uuid)) banned.add(uuid);
            } catch (IllegalArgumentException ignored) {}
        }
        return banned;
    }
}
