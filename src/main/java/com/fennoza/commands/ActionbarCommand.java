/*
 * Lets each player turn their own action bar on or off, and lets senders with fennoza.admin reload
 * its settings, all through ActionbarManager. onCommand refuses everything while the feature flag
 * is off or no manager was passed in, and then requires exactly one word. The reload path is
 * handled before the player check, so the console can use it. on, off and toggle store a per-UUID
 * choice through setToggled. onTabComplete offers the same words and hides reload from senders
 * without the permission.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.ActionbarManager;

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
 * Handles /actionbar on|off|toggle, which shows or hides the action bar for the sender, and
 * /actionbar reload (admin), which reloads actionbar.yml and restarts the update task.
 */
public class ActionbarCommand implements CommandExecutor, TabCompleter {

    private final FennoZa plugin;
    private final ActionbarManager actionbarManager;

    public ActionbarCommand(FennoZa plugin, ActionbarManager actionbarManager) {
        this.plugin = plugin;
        this.actionbarManager = actionbarManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The manager can be null, so this guard has to come before any call on it.
        if (!plugin.isActionbarEnabled() || actionbarManager == null) {
            sender.sendMessage(ChatColor.RED + "Actionbar is disabled.");
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /actionbar <on|off|toggle|reload>");
            return true;
        }

        // Lowercased so that ON, Off and similar spellings match the literals below.
        String sub = args[0].toLowerCase();
        if (sub.equals("reload")) {
            if (!sender.hasPermission("fennoza.admin")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to do that.");
                return true;
            }
            // reload first, because startTask reads the reloaded update interval.
            actionbarManager.reload();
            actionbarManager.startTask();
            sender.sendMessage(ChatColor.GREEN + "Actionbar reloaded.");
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        boolean enabled;
        switch (sub) {
            case "on" -> enabled = true;
            case "off" -> enabled = false;
            // Toggle reads the stored state and stores its inverse, so two toggles in a row return
            // the player to where they started.
            case "toggle" -> enabled = !actionbarManager.isToggledOn(player.getUniqueId());
            default -> {
                player.sendMessage(ChatColor.RED + "Usage: /actionbar <on|off|toggle|reload>");
                return true;
            }
        }

        actionbarManager.setToggled(player.getUniqueId(), enabled);
        player.sendMessage(ChatColor.GREEN + "Actionbar " + (enabled ? "enabled" : "disabled") + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; further words get no suggestions.
        if (args.length != 1) return List.of();
        List<String> options = new ArrayList<>(List.of("on", "off", "toggle"));
        if (sender.hasPermission("fennoza.admin")) options.add("reload");
        // The options are all lowercase, so lowercasing the typed text makes the match
        // case-insensitive: typing "T" yields [toggle], and an empty word lists every option.
        String partial = args[0].toLowerCase();
        return options.stream()
                .filter(option -> option.startsWith(partial))
                .collect(Collectors.toList());
    }
}
