/*
 * Prints a leaderboard from EconomyManager.getTopBalances, in the order the list is returned and
 * capped at TOP_SIZE rows. Each row has a one-based rank, a name resolved through the server's
 * offline-player lookup, and an amount formatted by the economy provider.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.EconomyManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /baltop: the ten highest balances, ranked, with player names.
 */
public class BaltopCommand implements CommandExecutor {

    /**
     * Caps the rows printed; the list itself may hold more entries.
     */
    private static final int TOP_SIZE = 10;

    private final FennoZa plugin;
    private final EconomyManager economyManager;

    public BaltopCommand(FennoZa plugin, EconomyManager economyManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!plugin.isEconomyEnabled() || economyManager == null) {
            sender.sendMessage(ChatColor.RED + "Economy is disabled.");
            return true;
        }

        List<Map.Entry<UUID, Double>> top = economyManager.getTopBalances();
        if (top.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "No balances yet.");
            return true;
        }

        sender.sendMessage(ChatColor.GOLD + "Top balances:");
        // Math.min keeps the loop inside the list when it holds fewer than ten entries: with 3
        // entries it prints #1 to #3 and stops.
        for (int i = 0; i < Math.min(TOP_SIZE, top.size()); i++) {
            Map.Entry<UUID, Double> entry = top.get(i);
            // An account whose player the server never saw has no name, so its UUID is shown.
            String name = plugin.getServer().getOfflinePlayer(entry.getKey()).getName();
            if (name == null) name = entry.getKey().toString();
            // The rank shown is the zero-based index plus one.
            sender.sendMessage(ChatColor.YELLOW + "#" + (i + 1) + " " + ChatColor.WHITE + name
                    + ChatColor.GRAY + " - " + ChatColor.GREEN + plugin.getEconomyProvider().format(entry.getValue()));
        }
        return true;
    }
}
