/*
 * Covers one command with two kinds of subcommand. reload needs a permission but no player, so the
 * console can use it; on, off and toggle act on the sending player's own toggle. The order of
 * checks matters: the disabled and argument-count guards apply to everything, and reload is
 * handled before the Player check. Tab completion offers the same words, and shows reload only to
 * senders who hold the permission.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.CustomScoreboardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /scoreboard on|off|toggle, which shows or hides the sidebar for the sender, and
 * /scoreboard reload (admin), which reloads scoreboard.yml and restarts the update task.
 */
public class ScoreboardCommand implements CommandExecutor, TabCompleter {

    private final FennoZa plugin;
    private final CustomScoreboardManager scoreboardManager;

    public ScoreboardCommand(FennoZa plugin, CustomScoreboardManager scoreboardManager) {
        this.plugin = plugin;
        this.scoreboardManager = scoreboardManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!plugin.isScoreboardEnabled() || scoreboardManager == null) {
            sender.sendMessage(ChatColor.RED + "Scoreboard is disabled.");
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /scoreboard <on|off|toggle|reload>");
            return true;
        }

        // Lowercasing lets "ON" or "Toggle" match the cases below.
        String sub = args[0].toLowerCase();
        if (sub.equals("reload")) {
            if (!sender.hasPermission("fennoza.admin")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to do that.");
                return true;
            }
            // reload first, because startTask reads the reloaded update interval.
            scoreboardManager.reload();
            scoreboardManager.startTask();
            sender.sendMessage(ChatColor.GREEN + "Scoreboard reloaded.");
            return true;
        }

        // This check comes after the reload branch, so a console sender can reload but gets this
        // message for on, off or toggle.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        boolean enabled;
        switch (sub) {
            case "on" -> enabled = true;
            case "off" -> enabled = false;
            // Inverts the player's current state as reported by isToggledOn.
            case "toggle" -> enabled = !scoreboardManager.isToggledOn(player.getUniqueId());
            // Any other word prints usage and returns from inside the switch, so enabled is always
            // assigned before setToggled is reached.
            default -> {
                player.sendMessage(ChatColor.RED + "Usage: /scoreboard <on|off|toggle|reload>");
                return true;
            }
        }

        scoreboardManager.setToggled(player.getUniqueId(), enabled);
        player.sendMessage(ChatColor.GREEN + "Scoreboard " + (enabled ? "enabled" : "disabled") + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; any later position gets an empty list.
        if (args.length != 1) return List.of();
        // Copied into an ArrayList because List.of is immutable and reload may be added.
        List<String> options = new ArrayList<>(List.of("on", "off", "toggle"));
        if (sender.hasPermission("fennoza.admin")) options.add("reload");
        // Prefix match, lowercased like onCommand: "T" becomes "t" and leaves only "toggle", while
        // an empty argument keeps every option.
        String partial = args[0].toLowerCase();
        return options.stream()
                .filter(option -> option.startsWith(partial))
                .collect(Collectors.toList());
    }
}
