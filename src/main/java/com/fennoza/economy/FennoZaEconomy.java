/*
 * Each Vault call forwards to EconomyManager by the OfflinePlayer's UUID. The move methods refuse
 * negative amounts before EconomyManager sees them. Every response carries the amount actually
 * moved, 0 on failure, and the balance after the call. Currency names are read from the plugin
 * config on each call and default to "$".
 */
package com.fennoza.economy;

import com.fennoza.FennoZa;
import com.fennoza.managers.EconomyManager;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Vault's Economy over EconomyManager: every call reads or moves the same balances that /balance
 * shows, so other plug-ins that find this provider through the ServicesManager share them.
 */
public class FennoZaEconomy implements Economy {

    private final FennoZa plugin;
    private final EconomyManager economyManager;

    public FennoZaEconomy(FennoZa plugin, EconomyManager economyManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
    }

    @Override
    public boolean isEnabled() {
        // Mirrors plugin.isEconomyEnabled(), so Vault callers see the provider as disabled
        // whenever the plugin's economy is off.
        return plugin.isEconomyEnabled();
    }

    @Override
    public String getName() {
        return "FennoZa";
    }

    /**
     * The singular currency is used only for exactly 1; amounts are rounded to whole units with
     * grouping, e.g. 12345.6 gives "$12,346".
     */
    @Override
    public String format(double amount) {
        // Exact equality: 1.4 takes the plural name yet prints "1" after rounding. The currency
        // name goes before the number, and the grouping separator follows the JVM default locale.
        String currency = amount == 1.0 ? currencyNameSingular() : currencyNamePlural();
        return currency + String.format("%,.0f", amount);
    }

    @Override
    public String currencyNameSingular() {
        // Read on every call rather than cached, so a changed config takes effect at once.
        return plugin.getConfig().getString("economy.currency-singular", "$");
    }

    @Override
    public String currencyNamePlural() {
        return plugin.getConfig().getString("economy.currency-plural", "$");
    }

    @Override
    public boolean hasAccount(OfflinePlayer player) {
        return economyManager.hasAccount(player.getUniqueId());
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        // A player with no account reads as 0 rather than failing.
        return economyManager.getBalance(player.getUniqueId());
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        // A balance exactly equal to the amount counts as enough, matching withdraw, which refuses
        // only when the balance is below the amount.
        return economyManager.getBalance(player.getUniqueId()) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        // Required because EconomyManager.withdraw with a negative amount passes its balance check
        // and subtracts the negative, which would raise the balance.
        if (amount < 0) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE,
                    "Cannot withdraw a negative amount.");
        }
        if (!economyManager.withdraw(player.getUniqueId(), amount)) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE,
                    "Insufficient funds.");
        }
        // The balance is read again after the withdraw, so the response shows the new value.
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, "");
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        // A negative deposit would otherwise be merged in and lower the balance with no funds
        // check.
        if (amount < 0) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE,
                    "Cannot deposit a negative amount.");
        }
        // deposit merges into the map, so a player with no account gets one that starts at the
        // deposited amount.
        economyManager.deposit(player.getUniqueId(), amount);
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, "");
    }

    /**
     * Returns false when the player already has an account, which is left as it is.
     */
    @Override
    public boolean createPlayerAccount(OfflinePlayer player) {
        if (economyManager.hasAccount(player.getUniqueId())) return false;
        economyManager.createAccount(player.getUniqueId());
        return true;
    }
}
