/*
 * Reports economy balances from EconomyManager, formatted by the plugin's economy provider. With
 * an argument, it resolves that name as an offline player, and any sender may do this. Without
 * one, it shows the sender's own balance, which needs a player.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.EconomyManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /balance for the sender's own balance and /balance <player> for anyone's, online or not.
 */
public class BalanceCommand implements CommandExecutor {

    private final FennoZa plugin;
    private final EconomyManager economyManager;

    public BalanceCommand(FennoZa plugin, EconomyManager economyManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!plugin.isEconomyEnabled() || economyManager == null) {
            sender.sendMessage(ChatColor.RED + "Economy is disabled.");
            return true;
        }

        // Only args[0] is read, and any further words are ignored. This lookup runs before the
        // player check, so the console can query other players too.
        if (args.length > 0) {
            OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[0]);
            double balance = economyManager.getBalance(target.getUniqueId());
            sender.sendMessage(ChatColor.GOLD + target.getName() + "'s balance: " + ChatColor.WHITE + plugin.getEconomyProvider().format(balance));
            return true;
        }

        // With no name given there is no account to show for a sender that is not a player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        double balance = economyManager.getBalance(player.getUniqueId());
        player.sendMessage(ChatColor.GOLD + "Balance: " + ChatColor.WHITE + plugin.getEconomyProvider().format(balance));
        return true;
    }
}
