// Stand-in for Vault's net.milkbowl.vault.economy.Economy: the members FennoZa's provider implements.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Vault's Economy also declares bank and per-world methods this stub omits.
 */
public interface Economy {
    boolean isEnabled();

    String getName();

    String format(double amount);

    String currencyNameSingular();

    String currencyNamePlural();

    boolean hasAccount(OfflinePlayer player);

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    boolean createPlayerAccount(OfflinePlayer player);
}
