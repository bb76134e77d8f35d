/*
 * Lets players put money on other players and lets admins take it off, with BountyManager holding
 * one total per UUID. Adding a bounty first withdraws the amount from EconomyManager and credits
 * the bounty only if that succeeds. Removing needs fennoza.admin and pays nothing back to anyone
 * in this code. The list shows only positive totals, highest first. Amounts are read by
 * parseAmount and printed by formatAmount, which takes its currency symbols from config.yml rather
 * than from the economy provider.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.BountyManager;
import com.fennoza.managers.EconomyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /bounty (list), /bounty <player> (show), /bounty add <player> <amount> (paid from the
 * sender's balance) and /bounty remove <player> <amount> (admin).
 */
public class BountyCommand implements CommandExecutor, TabCompleter {

    private final FennoZa plugin;
    private final BountyManager bountyManager;

    public BountyCommand(FennoZa plugin, BountyManager bountyManager) {
        this.plugin = plugin;
        this.bountyManager = bountyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!plugin.isBountyEnabled() || bountyManager == null) {
            sender.sendMessage(ChatColor.RED + "Bounty system is disabled.");
            return true;
        }

        // Dispatch order matters: the add and remove keywords are tested before the one-argument
        // show case. So /bounty add on its own goes to handleAdd and gets its usage message,
        // rather than a lookup of a player named add.
        if (args.length == 0) {
            return handleList(sender);
        }
        if (args[0].equalsIgnoreCase("add")) {
            return handleAdd(sender, args);
        }
        if (args[0].equalsIgnoreCase("remove")) {
            return handleRemove(sender, args);
        }
        // Two or more words whose first is neither add nor remove fall through to the usage line.
        if (args.length == 1) {
            return handleShow(sender, args[0]);
        }

        sender.sendMessage(ChatColor.RED + "Usage: /bounty [player] | /bounty add <player> <amount>"
                + " | /bounty remove <player> <amount>");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            options.add("add");
            // Online player names are mixed in with the keywords, because /bounty <player> is a
            // valid form.
            if (sender.hasPermission("fennoza.admin")) options.add("remove");
            options.addAll(onlineNames());
            String partial = args[0].toLowerCase();
            return options.stream()
                    .filter(option -> option.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList());
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove"))) {
            String partial = args[1].toLowerCase();
            return onlineNames().stream()
                    .filter(name -> name.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList());
        }
        return List.of();
    }

    // ── List / show ──────────────────────────────────────────────────────────

    private boolean handleList(CommandSender sender) {
        // Totals of zero or less are skipped, and the reversed comparingByValue puts the largest
        // bounty first.
        List<Map.Entry<UUID, Double>> bounties = bountyManager.getAllBounties().entrySet().stream()
                .filter(entry -> entry.getValue() > 0)
                .sorted(Map.Entry.<UUID, Double>comparingByValue().reversed())
                .collect(Collectors.toList());
        if (bounties.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "There are no active bounties.");
            return true;
        }

        sender.sendMessage(ChatColor.GOLD + "Bounties:");
        for (Map.Entry<UUID, Double> entry : bounties) {
            // A player the server never saw has no name, so the UUID is shown instead.
            String name = plugin.getServer().getOfflinePlayer(entry.getKey()).getName();
            if (name == null) name = entry.getKey().toString();
            sender.sendMessage(ChatColor.WHITE + name + ChatColor.GRAY + " - " + ChatColor.GOLD
                    + formatAmount(entry.getValue()));
        }
        return true;
    }

    private boolean handleShow(CommandSender sender, String name) {
        OfflinePlayer target = plugin.getServer().getOfflinePlayer(name);
        double bounty = bountyManager.getBounty(target.getUniqueId());
        // A total of zero or less reads as no bounty, the same rule the list uses.
        if (bounty > 0) {
            sender.sendMessage(ChatColor.GOLD + target.getName() + " has a bounty of " + formatAmount(bounty) + ".");
        } else {
            sender.sendMessage(ChatColor.YELLOW + target.getName() + " has no bounty.");
        }
        return true;
    }

    // ── Add / remove ─────────────────────────────────────────────────────────

    private boolean handleAdd(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // Every check comes before the withdrawal, so a refused command never takes money.
        if (!plugin.isBountyManualEnabled()) {
            player.sendMessage(ChatColor.RED + "Manual bounties are disabled.");
            return true;
        }

        EconomyManager economyManager = plugin.getEconomyManager();
        if (!plugin.isEconomyEnabled() || economyManager == null) {
            player.sendMessage(ChatColor.RED + "Economy is disabled.");
            return true;
        }

        if (args.length != 3) {
            player.sendMessage(ChatColor.RED + "Usage: /bounty add <player> <amount>");
            return true;
        }

        // The money is taken at once, so a name the server has never seen is refused rather than
        // paid into a bounty nobody can claim.
        OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[1]);
        if (!target.isOnline() && !target.hasPlayedBefore()) {
            player.sendMessage(ChatColor.RED + "Player '" + args[1] + "' has never played here.");
            return true;
        }

        double amount = parseAmount(args[2]);
        // parseAmount gives -1 for non-numbers, and the negated comparison also rejects NaN, which
        // parseDouble accepts for the text NaN.
        if (!(amount > 0)) {
            player.sendMessage(ChatColor.RED + "Amount must be a positive number.");
            return true;
        }

        // The bounty is credited only after withdraw reports success; swapping these two steps
        // would create bounty money the payer never paid.
        if (!economyManager.withdraw(player.getUniqueId(), amount)) {
            player.sendMessage(ChatColor.RED + "You don't have enough money.");
            return true;
        }
        bountyManager.addBounty(target.getUniqueId(), amount);

        player.sendMessage(ChatColor.GREEN + "You placed a bounty of " + formatAmount(amount) + " on "
                + target.getName() + ". Their bounty is now "
                + formatAmount(bountyManager.getBounty(target.getUniqueId())) + ".");
        return true;
    }

    private boolean handleRemove(CommandSender sender, String[] args) {
        if (!sender.hasPermission("fennoza.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to do that.");
            return true;
        }

        if (args.length != 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /bounty remove <player> <amount>");
            return true;
        }

        // Unlike add, there is no has-played check here; the result of removeBounty decides the
        // reply.
        OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[1]);
        double amount = parseAmount(args[2]);
        if (!(amount > 0)) {
            sender.sendMessage(ChatColor.RED + "Amount must be a positive number.");
            return true;
        }

        // The amount reported is the difference between the totals before and after, not the typed
        // amount, so the message matches whatever removeBounty actually changed.
        double before = bountyManager.getBounty(target.getUniqueId());
        if (!bountyManager.removeBounty(target.getUniqueId(), amount)) {
            sender.sendMessage(ChatColor.RED + target.getName() + " has no bounty.");
            return true;
        }
        double after = bountyManager.getBounty(target.getUniqueId());

        sender.sendMessage(ChatColor.GREEN + "Removed " + formatAmount(before - after) + " from "
                + target.getName() + "'s bounty. It is now " + formatAmount(after) + ".");
        return true;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /**
     * Returns -1 for text that is not a number, so callers need only the one positive check.
     */
    private double parseAmount(String raw) {
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Names of the players online at the time of the call, used only for suggestions.
     */
    private List<String> onlineNames() {
        return plugin.getServer().getOnlinePlayers().stream()
                .map(Player::getName)
                .collect(Collectors.toList());
    }

    private String formatAmount(double amount) {
        // The singular symbol is used only for exactly 1.0, and both keys fall back to $ when they
        // are missing.
        String currency = (amount == 1.0)
                ? plugin.getConfig().getString("economy.currency-singular", "$")
                : plugin.getConfig().getString("economy.currency-plural", "$");
        // %,.0f rounds to a whole number and adds the default locale's grouping separator: in an
        // English locale, 1234.5 prints as 1,235 and 1500 as 1,500, after the symbol.
        return currency + String.format("%,.0f", amount);
    }
}
