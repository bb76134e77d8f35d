package com.fennoza.managers;

import com.fennoza.FennoZa;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Maintenance state is persisted in maintenance.yml as "active" plus "expiry". expiry is an
 * absolute epoch time in milliseconds, or -1 for no end. At most one pending start and one
 * auto-disable task are held.
 */
public class MaintenanceManager {

    private final FennoZa plugin;
    private final File file;
    private YamlConfiguration data;

    private boolean active;
    private long expiry; // -1 = indefinite

    private BukkitRunnable pendingTask;
    private BukkitRunnable activeTask;

    public MaintenanceManager(FennoZa plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "maintenance.yml");
        reload();
    }

    public void reload() {
        // A missing file loads as empty, giving inactive with no expiry.
        this.data = YamlConfiguration.loadConfiguration(file);
        this.active = data.getBoolean("active", false);
        this.expiry = data.getLong("expiry", -1L);

        // Discard stale active state if the server was offline when the expiry passed
        if (active && expiry != -1 && System.currentTimeMillis() >= expiry) {
            active = false;
            expiry = -1L;
            save();
        }

        // Re-kick any non-exempt players when the server (re)loads with maintenance active
        if (active && plugin.isMaintenanceEnabled()) {
            // Kicking is deferred to the next server tick instead of happening inside the reload
            // call.
            Bukkit.getScheduler().runTask(plugin, this::kickNonExempt);
        }
    }

    public void save() {
        data.set("active", active);
        data.set("expiry", expiry);
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save maintenance.yml: " + e.getMessage());
        }
    }

    // ── Scheduling ────────────────────────────────────────────────────────────

    /**
     * Broadcast a pre-maintenance warning immediately and schedule maintenance to
     * activate after {@code timerStr} elapses.  Any previously pending task is
     * cancelled before the new one is queued.
     *
     * @param timerStr    delay before maintenance activates  (e.g. "30s", "10m", "1h")
     * @param durationStr how long maintenance lasts; null/empty = indefinite
     */
    public void scheduleStart(String timerStr, String durationStr) {
        cancelPending();

        long timerMs = parseDuration(timerStr);
        // Unparseable, zero or negative timers fall back to 30 seconds.
        if (timerMs <= 0) timerMs = TimeUnit.SECONDS.toMillis(30);

        final long finalDurationMs;
        if (durationStr != null && !durationStr.isEmpty()) {
            long parsed = parseDuration(durationStr);
            // An unparseable or non-positive duration means indefinite (-1).
            finalDurationMs = parsed > 0 ? parsed : -1;
        } else {
            finalDurationMs = -1;
        }

        String timerFmt    = formatDuration(timerMs);
        String durationFmt = finalDurationMs > 0 ? formatDuration(finalDurationMs) : "indefinitely";

        String warning = plugin.getConfig().getString(
                "maintenance.warning-message",
                "&eServer is going into maintenance in &6%timer% &efor &6%duration%&e! Thank you for your understanding."
        );
        warning = ChatColor.translateAlternateColorCodes('&',
                warning.replace("\\n", "\n")
                       .replace("%timer%", timerFmt)
                       .replace("%duration%", durationFmt)
        );
        Bukkit.broadcastMessage(warning);

        // Store the task reference so it can be cancelled safely
        pendingTask = new BukkitRunnable() {
            @Override
            public void run() {
                enableMaintenance(finalDurationMs);
            }
        };
        // Milliseconds become ticks at 50 ms each, so "10m" = 600000 ms = 12000 ticks. Any
        // remainder below one tick is dropped.
        pendingTask.runTaskLater(plugin, timerMs / 50L);
    }

    /**
     * Immediately activate maintenance mode, optionally for a limited duration.
     */
    public void enableMaintenance(long durationMs) {
        // Both tasks are cancelled, so a manual enable replaces a queued start and restarts any
        // running timed window.
        cancelPending();
        cancelActive();

        active = true;
        // An absolute time lets reload detect a window that ended while the server was offline.
        expiry = (durationMs > 0) ? System.currentTimeMillis() + durationMs : -1L;
        save();

        String enableMsg = plugin.getConfig().getString(
                "maintenance.enable-message",
                "&cMaintenance mode is now active."
        );
        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', enableMsg));

        // Kick non-exempt online players
        Bukkit.getScheduler().runTask(plugin, this::kickNonExempt);

        // Auto-disable after the configured duration
        if (expiry > 0) {
            activeTask = new BukkitRunnable() {
                @Override
                public void run() {
                    disableMaintenance(false);
                }
            };
            activeTask.runTaskLater(plugin, durationMs / 50L);
        }
    }

    /**
     * Deactivate maintenance mode.
     *
     * @param notify whether to broadcast the disable message
     */
    public void disableMaintenance(boolean notify) {
        // This also aborts a scheduled start that has not fired yet.
        cancelPending();
        cancelActive();

        active = false;
        expiry = -1L;
        save();

        if (notify) {
            String disableMsg = plugin.getConfig().getString(
                    "maintenance.disable-message",
                    "&aMaintenance mode has been deactivated."
            );
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', disableMsg));
        }
    }

    // ── Task helpers ──────────────────────────────────────────────────────────

    public void cancelPending() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    private void cancelActive() {
        if (activeTask != null) {
            activeTask.cancel();
            activeTask = null;
        }
    }

    // ── Kick helpers ──────────────────────────────────────────────────────────

    /** Kick all online players that lack the maintenance bypass permission. */
    public void kickNonExempt() {
        // Does nothing when inactive, including a deferred call that runs after maintenance was
        // switched off.
        if (!active) return;
        String kickMessage = plugin.getConfig().getString(
                "maintenance.kick-message",
                "&cServer is currently under maintenance.\\n&7Please check back later!"
        );
        kickMessage = ChatColor.translateAlternateColorCodes('&', kickMessage.replace("\\n", "\n"));
        String bypassPermission = plugin.getConfig().getString(
                "maintenance.bypass-permission",
                "fennoza.maintenance.bypass"
        );
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Operators are exempt whether or not they hold the permission.
            if (!player.hasPermission(bypassPermission) && !player.isOp()) {
                player.kickPlayer(kickMessage);
            }
        }
    }

    // ── State queries ─────────────────────────────────────────────────────────

    /** Returns whether maintenance is currently active (also auto-clears expired maintenance). */
    public boolean isActive() {
        // Clears an expired window on read, so callers get false even before the auto-disable task
        // has run.
        if (active && expiry != -1 && System.currentTimeMillis() >= expiry) {
            disableMaintenance(false);
            return false;
        }
        return active;
    }

    /** Returns whether a start-timer task is currently pending. */
    public boolean isPending() {
        return pendingTask != null;
    }

    // ── Duration utilities ────────────────────────────────────────────────────

    /**
     * Parse a duration string like "30s", "10m", "1h", "7d", "1w".
     *
     * @return milliseconds, or -1 on parse failure
     */
    public static long parseDuration(String input) {
        // The unit is the last character, case-insensitive, so "30s" gives 30000. The rest must be
        // a plain long, so "-5m" gives a negative value, while "1.5h", single characters and
        // unknown units give -1.
        if (input == null || input.isEmpty()) return -1;
        if (input.length() < 2) return -1;

        char unit = input.charAt(input.length() - 1);
        long amount;
        try {
            amount = Long.parseLong(input.substring(0, input.length() - 1));
        } catch (NumberFormatException ex) {
            return -1;
        }

        return switch (Character.toLowerCase(unit)) {
            case 's' -> TimeUnit.SECONDS.toMillis(amount);
            case 'm' -> TimeUnit.MINUTES.toMillis(amount);
            case 'h' -> TimeUnit.HOURS.toMillis(amount);
            case 'd' -> TimeUnit.DAYS.toMillis(amount);
            case 'w' -> TimeUnit.DAYS.toMillis(amount * 7);
            default  -> -1L;
        };
    }

    public static String formatDuration(long ms) {
        // Seconds are dropped once days are present. 90061000 ms (1d 1h 1m 1s) becomes "1d 1h 1m".
        if (ms < 1000) return "<1s";

        long totalSecs = ms / 1000;
        long days    = totalSecs / 86400;
        long hours   = (totalSecs % 86400) / 3600;
        long minutes = (totalSecs % 3600)  / 60;
        long seconds = totalSecs % 60;

        StringBuilder sb = new StringBuilder();
        if (days    > 0) sb.append(days).append("d ");
        if (hours   > 0) sb.append(hours).append("h ");
        if (minutes > 0) sb.append(minutes).append("m ");
        if (seconds > 0 && days == 0) sb.append(seconds).append("s ");

        if (sb.isEmpty()) sb.append("<1s");
        return sb.toString().trim();
    }
}
