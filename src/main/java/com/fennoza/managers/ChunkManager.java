/*
 * Keeps chunk claims in a map keyed by ChunkClaim.createKey(world, x, z) and mirrors it to
 * chunks.yml under a claims section. reload rebuilds the map from the file. claim and unclaim
 * change the map and save at once, rewriting the whole section from the map. Each stored claim
 * holds its world, chunk coordinates, owner UUID and three permission flags, and lookups and
 * counts read only the map.
 */
package com.fennoza.managers;

import com.fennoza.model.ChunkClaim;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ChunkManager {

    private final JavaPlugin plugin;
    private final File file;
    private YamlConfiguration data;
    /**
     * Keys must match what ChunkClaim.createKey gives for the same world and coordinates, because
     * every lookup rebuilds the key that way.
     */
    private final Map<String, ChunkClaim> claims = new HashMap<>();

    public ChunkManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "chunks.yml");
        reload();
    }

    public void reload() {
        // Cleared before loading, so claims deleted from the file do not linger.
        claims.clear();
        data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection sec = data.getConfigurationSection("claims");
        // With no claims section, whether from an empty file or no file at all, the map stays
        // empty.
        if (sec == null) return;

        for (String key : sec.getKeys(false)) {
            String path = "claims." + key;
            String world = data.getString(path + ".world");
            int x = data.getInt(path + ".x");
            int z = data.getInt(path + ".z");
            UUID owner = UUID.fromString(data.getString(path + ".owner"));
            // Flags missing from the file default to false.
            boolean pvp = data.getBoolean(path + ".pvp-allowed", false);
            boolean breakAllowed = data.getBoolean(path + ".break-allowed", false);
            boolean interactAllowed = data.getBoolean(path + ".interact-allowed", false);
            ChunkClaim claim = new ChunkClaim(world, x, z, owner, pvp, breakAllowed, interactAllowed);
            // Indexed by the claim's own key, not by the YAML key it was read under.
            claims.put(claim.getKey(), claim);
        }
    }

    public void save() {
        // Deleting the whole section first drops claims that are no longer in the map.
        data.set("claims", null);
        for (ChunkClaim claim : claims.values()) {
            String path = "claims." + claim.getKey();
            data.set(path + ".world", claim.getWorld());
            data.set(path + ".x", claim.getX());
            data.set(path + ".z", claim.getZ());
            data.set(path + ".owner", claim.getOwner().toString());
            data.set(path + ".pvp-allowed", claim.isPvpAllowed());
            data.set(path + ".break-allowed", claim.isBreakAllowed());
            data.set(path + ".interact-allowed", claim.isInteractAllowed());
        }
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save chunks.yml: " + e.getMessage());
        }
    }

    public ChunkClaim getClaim(String world, int x, int z) {
        return claims.get(ChunkClaim.createKey(world, x, z));
    }

    public boolean isClaimed(String world, int x, int z) {
        return claims.containsKey(ChunkClaim.createKey(world, x, z));
    }

    public boolean claim(ChunkClaim claim) {
        String key = claim.getKey();
        // A chunk holds only one claim; a second claim on the same key is refused and the first
        // owner keeps it.
        if (claims.containsKey(key)) return false;
        claims.put(key, claim);
        save();
        return true;
    }

    public boolean unclaim(String world, int x, int z) {
        String key = ChunkClaim.createKey(world, x, z);
        if (!claims.containsKey(key)) return false;
        claims.remove(key);
        save();
        return true;
    }

    /**
     * Counts by scanning every claim, so the cost grows with the total number of claims.
     */
    public int getClaimCount(UUID owner) {
        return (int) claims.values().stream()
                .filter(c -> c.getOwner().equals(owner))
                .count();
    }

    public int getMaxClaims() {
        // Read from the main config on each call, with a default of 15.
        return plugin.getConfig().getInt("chunk-claim.max-claims", 15);
    }

    public Collection<ChunkClaim> getAllClaims() {
        // A live view of the map's values that reflects later claims and unclaims.
        return claims.values();
    }
}
