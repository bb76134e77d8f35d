/*
 * Tracks a bounty amount per player in memory and persists it to bounties.yml as top-level UUID
 * keys mapped to numbers. reload rebuilds the map from the file, the mutators change only the map,
 * and save rewrites the file from the map, so changes are lost unless save runs. computeAmount
 * turns a configured amount string into a number: either a fixed value or a percentage of a
 * player's balance from the economy manager.
 */
package com.fennoza.managers;

import com.fennoza.FennoZa;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public class BountyManager {

    private final FennoZa plugin;
    private final File file;
    private YamlConfiguration data;
    private final Map<UUID, Double> bounties = new HashMap<>();

    public BountyManager(FennoZa plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "bounties.yml");
        reload();
    }

    public void reload() {
        data = YamlConfiguration.loadConfiguration(file);
        bounties.clear();
        // Keys that are not valid UUIDs are skipped.
        for (String key : data.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                bounties.put(uuid, data.getDouble(key));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public void save() {
        // Drop stored entries whose bounty was removed from the map
        for (String key : data.getKeys(false)) {
            data.set(key, null);
        }
        for (Map.Entry<UUID, Double> entry : bounties.entrySet()) {
            // Only positive amounts are written, so zero or negative bounties disappear on the
            // next save.
            if (entry.getValue() > 0) {
                data.set(entry.getKey().toString(), entry.getValue());
            } else {
                data.set(entry.getKey().toString(), null);
            }
        }
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save bounties.yml: " + e.getMessage());
        }
    }

    public double getBounty(UUID uuid) {
        return bounties.getOrDefault(uuid, 0.0);
    }

    public boolean hasBounty(UUID uuid) {
        return getBounty(uuid) > 0;
    }

    public void addBounty(UUID uuid, double amount) {
        // Adds to an existing bounty or starts a new one: 200 then 300 leaves 500.
        bounties.merge(uuid, amount, Double::sum);
    }

    /** Removes up to {@code amount} from the player's bounty. Returns false if no bounty exists. */
    public boolean removeBounty(UUID uuid, double amount) {
        double current = getBounty(uuid);
        if (current <= 0) return false;
        // The removal is capped at the current bounty. With 300 owed and 500 removed, 300 is
        // taken, 0 remains and the entry is dropped; the method still returns true.
        double removed = Math.min(current, amount);
        double remaining = current - removed;
        if (remaining <= 0) {
            bounties.remove(uuid);
        } else {
            bounties.put(uuid, remaining);
        }
        return true;
    }

    /** Clears the entire bounty for a player. Returns the cleared amount. */
    public double clearBounty(UUID uuid) {
        Double cleared = bounties.remove(uuid);
        // Returns 0.0 when there was no bounty.
        return cleared != null ? cleared : 0.0;
    }

    public Map<UUID, Double> getAllBounties() {
        // Returns the live map itself, so changes made through it affect what save writes.
        return bounties;
    }

    /**
     * Resolves a bounty amount string to an actual value.
     * Supports percentage of the aggressor's balance (e.g. "10%") or a fixed amount (e.g. "500").
     */
    public double computeAmount(String raw, UUID aggressor) {
        if (raw.endsWith("%")) {
            try {
                // "10%" with a balance of 2500 gives 250. Without an economy manager the balance
                // counts as 0, and a negative result is raised to 0.
                double pct = Double.parseDouble(raw.substring(0, raw.length() - 1));
                EconomyManager em = plugin.getEconomyManager();
                double balance = (em != null) ? em.getBalance(aggressor) : 0;
                return Math.max(0, balance * pct / 100.0);
            } catch (NumberFormatException e) {
                // An unparsable number yields 0 instead of an exception, in both branches.
                return 0;
            }
        }
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
