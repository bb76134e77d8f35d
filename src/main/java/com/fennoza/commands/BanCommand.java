/*
 * Bans and unbans players by UUID through BanManager, taking the path from the label typed. A ban
 * takes an optional duration parsed by MaintenanceManager. It stores an absolute expiry in epoch
 * milliseconds, or -1 for a permanent ban, together with the reason and the banning sender's name.
 * An online target is kicked at once. Tab completion lists online players for /ban and the names
 * of banned players for /unban.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.BanManager;
import com.fennoza.managers.MaintenanceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class BanCommand implements CommandExecutor, TabCompleter {

    private final FennoZa plugin;
    private final BanManager banManager;

    public BanCommand(FennoZa plugin, BanManager banManager) {
        this.plugin = plugin;
        this.banManager = banManager;
    }

    /**
     * A single executor serves /ban and /unban, chosen by the label typed. Any other label or alias
     * falls through to /ban.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before the label is read, so both /ban and /unban are refused while the feature
        // is off.
        if (!plugin.isBanEnabled() || banManager == null) {
            sender.sendMessage(ChatColor.RED + "Ban system is disabled.");
            return true;
        }

        if (label.equalsIgnoreCase("unban")) {
            return handleUnban(sender, args);
        }
        return handleBan(sender, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        String partial = args[0].toLowerCase();

        if (alias.equalsIgnoreCase("unban")) {
            if (banManager == null) return List.of();
            // Banned UUIDs are mapped back to names; UUIDs the server has no name for are dropped
            // rather than offered as null.
            return banManager.getBannedPlayers().stream()
                    .map(uuid -> plugin.getServer().getOfflinePlayer(uuid).getName())
                    .filter(Objects::nonNull)
                    .filter(name -> name.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList());
        }
        return plugin.getServer().getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(partial))
                .collect(Collectors.toList());
    }

    /**
     * /ban <player> [duration] [reason...]: a second argument that parses as a duration makes the
     * ban timed, otherwise it starts the reason.
     */
    private boolean handleBan(CommandSender sender, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "Usage: /ban <player> [duration] [reason...]");
            return true;
        }

        OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[0]);

        // -1 stands for no duration given. Any parsed result of zero or below also counts as
        // untimed, so in /ban <player> griefing the word griefing stays part of the reason unless
        // it parses as a duration.
        long durationMs = args.length > 1 ? MaintenanceManager.parseDuration(args[1]) : -1;
        boolean timed = durationMs > 0;
        // Example: in /ban <player> 2h spam spam, if 2h parses, reasonStart is 2 and the reason is
        // "spam spam"; if it does not parse, the reason starts at args[1].
        int reasonStart = timed ? 2 : 1;
        String reason = args.length > reasonStart
                ? String.join(" ", Arrays.copyOfRange(args, reasonStart, args.length))
                : "No reason given";
        // Stored as a fixed moment rather than a length, so the ban ends at the same time however
        // long the server runs; -1 marks it permanent.
        long expiry = timed ? System.currentTimeMillis() + durationMs : -1L;

        // Any sender that is not a player is recorded as Console.
        banManager.ban(target.getUniqueId(), reason, sender instanceof Player ? sender.getName() : "Console", expiry);

        String length = timed ? "for " + MaintenanceManager.formatDuration(durationMs) : "permanently";
        if (target.isOnline()) {
            target.getPlayer().kickPlayer(ChatColor.RED + "You have been banned " + length + ".\n"
                    + ChatColor.GRAY + "Reason: " + ChatColor.WHITE + reason);
        }
        sender.sendMessage(ChatColor.GREEN + target.getName() + " has been banned " + length + ". "
                + ChatColor.GRAY + "Reason: " + ChatColor.WHITE + reason);
        return true;
    }

    private boolean handleUnban(CommandSender sender, String[] args) {
        if (args.length != 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /unban <player>");
            return true;
        }

        OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[0]);
        // unban's boolean result reports whether a ban existed, and it picks which reply is sent.
        if (banManager.unban(target.getUniqueId())) {
            sender.sendMessage(ChatColor.GREEN + target.getName() + " has been unbanned.");
        } else {
            sender.sendMessage(ChatColor.RED + target.getName() + " is not banned.");
        }
        return true;
    }

    /**
     * "Permanent" for -1, else the remaining time as MaintenanceManager formats durations, e.g.
     * "2h 30m".
     */
    public static String formatDurationString(long ms) {
        if (ms == -1) return "Permanent";
        return MaintenanceManager.formatDuration(ms);
    }
}
