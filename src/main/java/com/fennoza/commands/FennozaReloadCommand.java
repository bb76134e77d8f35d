/*
 * Routes the /fennoza admin command to three handlers by its first word. handleReload re-reads the
 * configuration and restarts the scoreboard and action bar tasks. handleMaintenance drives
 * MaintenanceManager's on, off, schedule, cancel and status actions. handleResourcePack merges
 * packs or prints the merged pack's file, SHA-1 and URL through ResourcePackManager. Missing or
 * unknown words lead to a usage message, and onCommand returns true on every path, so Bukkit never
 * prints the plugin.yml usage line itself.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.MaintenanceManager;
import com.fennoza.managers.ResourcePackManager;

import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Handles /fennoza reload, /fennoza maintenance ... and /fennoza resourcepack ...; the permission
 * is checked by the server from plugin.yml.
 */
public class FennozaReloadCommand implements CommandExecutor, TabCompleter {

    /**
     * These lists feed only tab completion; the switch statements use their own literals, so a new
     * word must be added in both places.
     */
    private static final List<String> SUBCOMMANDS = List.of("reload", "maintenance", "resourcepack");
    private static final List<String> MAINTENANCE_ACTIONS = List.of("on", "off", "schedule", "cancel", "status");
    private static final List<String> RESOURCEPACK_ACTIONS = List.of("merge", "info");

    private final FennoZa plugin;
    private final MaintenanceManager maintenanceManager;

    public FennozaReloadCommand(FennoZa plugin, MaintenanceManager maintenanceManager) {
        this.plugin = plugin;
        this.maintenanceManager = maintenanceManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // The first word is matched case-insensitively; words beyond those a handler reads are
        // ignored.
        switch (args[0].toLowerCase()) {
            case "reload" -> handleReload(sender);
            case "maintenance" -> handleMaintenance(sender, args);
            case "resourcepack" -> handleResourcePack(sender, args);
            default -> sendUsage(sender);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return matching(SUBCOMMANDS, args[0]);
        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("maintenance")) return matching(MAINTENANCE_ACTIONS, args[1]);
            if (args[0].equalsIgnoreCase("resourcepack")) return matching(RESOURCEPACK_ACTIONS, args[1]);
        }
        return List.of();
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "FennoZa commands:");
        sender.sendMessage(ChatColor.YELLOW + "/fennoza reload" + ChatColor.GRAY + " - reload the configuration");
        sender.sendMessage(ChatColor.YELLOW + "/fennoza maintenance <on [duration]|off|schedule <timer> [duration]|cancel|status>");
        sender.sendMessage(ChatColor.YELLOW + "/fennoza resourcepack <merge|info>");
    }

    // ── Reload ───────────────────────────────────────────────────────────────

    /**
     * Reloads config.yml and the managers that read settings only. Data managers are left alone,
     * since reloading them from disk would drop their unsaved changes.
     */
    private void handleReload(CommandSender sender) {
        // Bukkit's reloadConfig re-reads config.yml from disk, so it comes first and lets every
        // later step see the new file.
        plugin.reloadConfig();
        plugin.loadConfig();

        // Managers can be null, hence these checks; each one is reloaded before its task is
        // restarted, the same order as /actionbar reload.
        if (plugin.getScoreboardManager() != null) {
            plugin.getScoreboardManager().reload();
            plugin.getScoreboardManager().startTask();
        }
        if (plugin.getActionbarManager() != null) {
            plugin.getActionbarManager().reload();
            plugin.getActionbarManager().startTask();
        }
        plugin.getResourcePackManager().reload();

        sender.sendMessage(ChatColor.GREEN + "FennoZa configuration reloaded.");
    }

    // ── Maintenance ──────────────────────────────────────────────────────────

    private void handleMaintenance(CommandSender sender, String[] args) {
        // The feature flag is checked before the action is read, so even status is refused while
        // maintenance is turned off.
        if (!plugin.isMaintenanceEnabled()) {
            sender.sendMessage(ChatColor.RED + "Maintenance mode is disabled.");
            return;
        }

        // With no second word the action is empty and lands in the default usage branch.
        String action = args.length > 1 ? args[1].toLowerCase() : "";
        switch (action) {
            case "on" -> {
                // -1 means no end time. A duration that is given must parse to a positive number
                // of milliseconds, so an unparsable word is rejected instead of quietly meaning
                // indefinite; /fennoza maintenance on 2h gets an end only if 2h parses to a
                // positive value.
                long durationMs = -1L;
                if (args.length > 2) {
                    durationMs = MaintenanceManager.parseDuration(args[2]);
                    if (durationMs <= 0) {
                        sender.sendMessage(ChatColor.RED + "Invalid duration '" + args[2] + "'. Use e.g. 30m, 2h, 7d.");
                        return;
                    }
                }
                maintenanceManager.enableMaintenance(durationMs);
                sender.sendMessage(ChatColor.GREEN + "Maintenance enabled "
                        + (durationMs > 0 ? "for " + MaintenanceManager.formatDuration(durationMs) : "indefinitely") + ".");
            }
            case "off" -> {
                maintenanceManager.disableMaintenance(true);
                sender.sendMessage(ChatColor.GREEN + "Maintenance disabled.");
            }
            case "schedule" -> {
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /fennoza maintenance schedule <timer> [duration]");
                    return;
                }
                // Timer and duration are passed on as raw text, with null when no duration is
                // given; this command does no parsing of them.
                maintenanceManager.scheduleStart(args[2], args.length > 3 ? args[3] : null);
                sender.sendMessage(ChatColor.GREEN + "Maintenance scheduled.");
            }
            case "cancel" -> {
                // Checked first so that cancelling with nothing scheduled gets its own message
                // instead of a success reply.
                if (!maintenanceManager.isPending()) {
                    sender.sendMessage(ChatColor.RED + "No maintenance is scheduled.");
                    return;
                }
                maintenanceManager.cancelPending();
                sender.sendMessage(ChatColor.GREEN + "Scheduled maintenance cancelled.");
            }
            case "status" -> {
                sender.sendMessage(ChatColor.GOLD + "Maintenance is "
                        + (maintenanceManager.isActive() ? ChatColor.RED + "active" : ChatColor.GREEN + "not active")
                        + ChatColor.GOLD + ".");
                // Active and pending are reported separately, because a scheduled start is tracked
                // apart from the active state.
                if (maintenanceManager.isPending()) {
                    sender.sendMessage(ChatColor.YELLOW + "A maintenance start is scheduled.");
                }
            }
            default -> sender.sendMessage(ChatColor.RED
                    + "Usage: /fennoza maintenance <on [duration]|off|schedule <timer> [duration]|cancel|status>");
        }
    }

    // ── Resource pack ────────────────────────────────────────────────────────

    private void handleResourcePack(CommandSender sender, String[] args) {
        ResourcePackManager packs = plugin.getResourcePackManager();
        String action = args.length > 1 ? args[1].toLowerCase() : "";
        switch (action) {
            case "merge" -> {
                // The HTTP server is (re)started only when auto-host is on.
                if (!packs.mergeAndLink(packs.isAutoHost())) {
                    sender.sendMessage(ChatColor.RED + "Merge failed: no packs found or an error occurred. See the console.");
                    return;
                }
                sender.sendMessage(ChatColor.GREEN + "Resource packs merged.");
                // After a successful merge the info block is printed straight away, including the
                // SHA-1 of the new merge.
                sendPackInfo(sender, packs);
            }
            case "info" -> {
                // Without a merged pack there is no file to describe, so info stops here.
                if (!packs.hasMergedPack()) {
                    sender.sendMessage(ChatColor.YELLOW + "No merged pack yet. Use /fennoza resourcepack merge.");
                    return;
                }
                sendPackInfo(sender, packs);
            }
            default -> sender.sendMessage(ChatColor.RED + "Usage: /fennoza resourcepack <merge|info>");
        }
    }

    private void sendPackInfo(CommandSender sender, ResourcePackManager packs) {
        sender.sendMessage(ChatColor.GOLD + "File: " + ChatColor.WHITE + packs.getMergedPackPath());
        // The SHA-1 is only known once a merge has run since the server started.
        if (packs.getSha1() != null) {
            sender.sendMessage(ChatColor.GOLD + "SHA-1: " + ChatColor.WHITE + packs.getSha1());
        }
        if (packs.isAutoHost()) {
            sender.sendMessage(ChatColor.GOLD + "URL: " + ChatColor.WHITE + packs.getUrl());
        } else {
            sender.sendMessage(ChatColor.GOLD + "Auto-host is off.");
        }
    }

    private List<String> matching(List<String> options, String typed) {
        // The options are all lowercase, so lowercasing the typed text makes matching
        // case-insensitive: MAIN completes to maintenance, and an empty word lists every option.
        String partial = typed.toLowerCase();
        return options.stream()
                .filter(option -> option.startsWith(partial))
                .collect(Collectors.toList());
    }
}
