package com.fennoza.managers;

import com.fennoza.FennoZa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Balances are kept in balances.yml keyed by UUID string. The map is the source of truth; the file
 * changes only on save.
 */
public class EconomyManager {

    private final FennoZa plugin;
    private final File file;
    private YamlConfiguration data;
    private final Map<UUID, Double> balances = new HashMap<>();

    public EconomyManager(FennoZa plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "balances.yml");
        load();
    }

    private void load() {
        data = YamlConfiguration.loadConfiguration(file);
        for (String key : data.getKeys(false)) {
            try {
                // Keys that are not UUIDs are skipped, and because save clears every key first,
                // they are gone from the file after the next save.
                balances.put(UUID.fromString(key), data.getDouble(key));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public void save() {
        // Every account is written, including those at zero or below, so they still exist on load.
        for (String key : data.getKeys(false)) {
            data.set(key, null);
        }
        for (Map.Entry<UUID, Double> entry : balances.entrySet()) {
            data.set(entry.getKey().toString(), entry.getValue());
        }
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save balances.yml: " + e.getMessage());
        }
    }

    /**
     * A new account starts at 0; an existing one is left as it is.
     */
    public void createAccount(UUID uuid) {
        balances.putIfAbsent(uuid, 0.0);
    }

    public boolean hasAccount(UUID uuid) {
        return balances.containsKey(uuid);
    }

    public double getBalance(UUID uuid) {
        // An unknown player reads as 0, and the read creates no account.
        return balances.getOrDefault(uuid, 0.0);
    }

    public void deposit(UUID uuid, double amount) {
        // merge opens the account at the amount when none exists, e.g. deposit(u, 50) on a new
        // UUID gives 50.
        balances.merge(uuid, amount, Double::sum);
    }

    /**
     * Returns false and changes nothing when the balance is below the amount.
     */
    public boolean withdraw(UUID uuid, double amount) {
        double balance = getBalance(uuid);
        // For a player with no account the balance reads 0, so any positive amount fails, while 0
        // succeeds and opens the account at 0.
        if (balance < amount) return false;
        balances.put(uuid, balance - amount);
        return true;
    }

    /**
     * Takes the amount even when the balance goes below zero.
     */
    public void withdrawUnchecked(UUID uuid, double amount) {
        // On a player with no account this opens one below zero, e.g. withdrawUnchecked(u, 30)
        // gives -30.
        balances.merge(uuid, -amount, Double::sum);
    }

    /**
     * Every account, highest balance first.
     */
    public List<Map.Entry<UUID, Double>> getTopBalances() {
        List<Map.Entry<UUID, Double>> sorted = new ArrayList<>(balances.entrySet());
        // Order among equal balances follows the HashMap and is not fixed.
        sorted.sort(Map.Entry.<UUID, Double>comparingByValue().reversed());
        return sorted;
    }
}
