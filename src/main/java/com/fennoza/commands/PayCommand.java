/*
 * Runs /pay through a fixed series of guards: the sender must be a player, the economy must be on,
 * there must be exactly two arguments, the target must be online and not the sender, and the
 * amount must be positive. Only then does it withdraw from the sender and deposit to the target,
 * in that order. Both players' messages show the amount through the economy provider's format.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.EconomyManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /pay <player> <amount>: moves money from the sender to an online player and tells both.
 */
public class PayCommand implements CommandExecutor {

    private final FennoZa plugin;
    private final EconomyManager economyManager;

    public PayCommand(FennoZa plugin, EconomyManager economyManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // Checked together with the flag so that no later call touches a null economyManager.
        if (!plugin.isEconomyEnabled() || economyManager == null) {
            player.sendMessage(ChatColor.RED + "Economy is disabled.");
            return true;
        }

        if (args.length != 2) {
            player.sendMessage(ChatColor.RED + "Usage: /pay <player> <amount>");
            return true;
        }

        Player target = plugin.getServer().getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player '" + args[0] + "' is not online.");
            return true;
        }

        // Paying yourself would withdraw and then deposit into the same account, so it is refused
        // before any money moves.
        if (target.equals(player)) {
            player.sendMessage(ChatColor.RED + "You cannot pay yourself.");
            return true;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[1]);
        } catch (NumberFormatException e) {
            // Unparsable text such as "abc" becomes -1, so the single positivity check below
            // refuses it with the same message.
            amount = -1;
        }
        // Written as !(amount > 0) so NaN is refused too.
        if (!(amount > 0)) {
            player.sendMessage(ChatColor.RED + "Amount must be a positive number.");
            return true;
        }

        // The withdraw comes first: if funds are short nothing changes and no deposit follows.
        // Depositing first would create money whenever the withdraw then failed.
        if (!economyManager.withdraw(player.getUniqueId(), amount)) {
            player.sendMessage(ChatColor.RED + "You don't have enough money.");
            return true;
        }
        economyManager.deposit(target.getUniqueId(), amount);

        player.sendMessage(ChatColor.GREEN + "You paid " + target.getName() + " " + plugin.getEconomyProvider().format(amount) + ".");
        target.sendMessage(ChatColor.GREEN + "You received " + plugin.getEconomyProvider().format(amount) + " from " + player.getName() + ".");
        return true;
    }
}
