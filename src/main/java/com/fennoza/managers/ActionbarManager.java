/*
 * Periodically sends each online player an action-bar line built from a template in actionbar.yml.
 * The constructor loads the file, writing defaults if it is missing, and starts a repeating sync
 * task that runs updateAll every updateInterval ticks. updateAll does nothing while the main
 * config's features.actionbar-system flag is off; otherwise it sends to each player whose toggle
 * is on. Toggles are held in memory and fall back to the file's enabled value. Each send expands
 * colour codes first, then PlaceholderAPI placeholders when that plugin is loaded, then the
 * built-in %...% tokens.
 */
package com.fennoza.managers;

import com.fennoza.FennoZa;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ActionbarManager {

    private final FennoZa plugin;
    private final File file;
    private YamlConfiguration config;
    /**
     * Holds only explicit per-player choices; a missing entry means defaultEnabled. Nothing here
     * writes this map to disk.
     */
    private final Map<UUID, Boolean> playerToggles = new HashMap<>();
    /**
     * -1 marks that no repeating task is scheduled.
     */
    private int taskId = -1;

    // Cached config values
    private String rawMessage;
    private int updateInterval;
    private boolean defaultEnabled;

    public ActionbarManager(FennoZa plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "actionbar.yml");
        // reload must run before startTask so that updateInterval and rawMessage are set when the
        // task is scheduled.
        reload();
        startTask();
    }

    /**
     * Refreshes only the cached fields; the running task keeps its old interval until startTask is
     * called again.
     */
    public void reload() {
        if (!file.exists()) saveDefault();
        config = YamlConfiguration.loadConfiguration(file);
        // The interval is in server ticks; 20 ticks is one second at normal speed.
        updateInterval = config.getInt("update-interval", 20);
        defaultEnabled = config.getBoolean("enabled", true);
        rawMessage = config.getString("message",
                "&6&lFennoZa &7| &f%player% &7| &a%online%&7/&a%max-players% online &7| &e%balance%");
    }

    private void saveDefault() {
        // Holds the same defaults that reload falls back to. A failed save is only logged, and
        // reload then uses those fallbacks anyway.
        config = new YamlConfiguration();
        config.set("update-interval", 20);
        config.set("enabled", true);
        config.set("message", "&6&lFennoZa &7| &f%player% &7| &a%online%&7/&a%max-players% online &7| &e%balance%");
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to create actionbar.yml: " + e.getMessage());
        }
    }

    public void startTask() {
        // Cancelling first means repeated calls never leave two tasks running.
        stopTask();
        // A zero or negative interval from the file is replaced with 20 ticks.
        if (updateInterval <= 0) updateInterval = 20;
        // A delay of 0 schedules the first update for the next tick; the returned id is kept for
        // stopTask.
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this::updateAll, 0L, updateInterval);
    }

    public void stopTask() {
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
            taskId = -1;
        }
    }

    public boolean isToggledOn(UUID uuid) {
        // For example, with enabled: false in the file, a player who never called setToggled sees
        // no action bar.
        return playerToggles.getOrDefault(uuid, defaultEnabled);
    }

    public void setToggled(UUID uuid, boolean enabled) {
        playerToggles.put(uuid, enabled);
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("features.actionbar-system", true);
    }

    private void updateAll() {
        // Checked on every run, so turning the flag off takes effect on the next tick without
        // stopping the task.
        if (!isEnabled()) return;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (isToggledOn(player.getUniqueId())) {
                sendActionBar(player);
            }
        }
    }

    private void sendActionBar(Player player) {
        String parsed = parseText(rawMessage, player);
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(parsed));
    }

    private String parseText(String raw, Player player) {
        String text = raw;

        // Color codes first, then PlaceholderAPI
        text = ChatColor.translateAlternateColorCodes('&', text);

        // PlaceholderAPI
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }

        // Custom %...% placeholders
        text = text.replace("%player%", player.getName());
        text = text.replace("%displayname%", player.getDisplayName());
        text = text.replace("%ping%", String.valueOf(player.getPing()));
        text = text.replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        text = text.replace("%max-players%", String.valueOf(Bukkit.getMaxPlayers()));
        text = text.replace("%world%", player.getWorld().getName());
        text = text.replace("%x%", String.valueOf(player.getLocation().getBlockX()));
        text = text.replace("%y%", String.valueOf(player.getLocation().getBlockY()));
        text = text.replace("%z%", String.valueOf(player.getLocation().getBlockZ()));
        // Health is truncated, not rounded: 19.5 shows as 19.
        text = text.replace("%health%", String.valueOf((int) player.getHealth()));
        text = text.replace("%food%", String.valueOf(player.getFoodLevel()));
        text = text.replace("%level%", String.valueOf(player.getLevel()));
        text = text.replace("%gamemode%", player.getGameMode().name());
        text = text.replace("%ip%", player.getAddress() != null
                ? player.getAddress().getAddress().getHostAddress() : "Unknown");

        // Time / Date
        text = text.replace("%time%", new SimpleDateFormat("HH:mm").format(new Date()));
        text = text.replace("%date%", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        // Memory
        Runtime rt = Runtime.getRuntime();
        // 1048576 bytes is one MiB, so 536870912 used bytes print as 512.
        text = text.replace("%memory-used%", String.valueOf((rt.totalMemory() - rt.freeMemory()) / 1048576));
        text = text.replace("%memory-max%", String.valueOf(rt.maxMemory() / 1048576));

        // FennoZa integrations
        if (plugin.isEconomyEnabled() && plugin.getEconomyManager() != null) {
            double bal = plugin.getEconomyManager().getBalance(player.getUniqueId());
            // The singular currency is used only for a balance of exactly 1.0. The amount is
            // grouped with no decimals, so 1234.4 prints as "1,234" after the symbol.
            String currency = bal == 1.0
                    ? plugin.getConfig().getString("economy.currency-singular", "$")
                    : plugin.getConfig().getString("economy.currency-plural", "$");
            text = text.replace("%balance%", currency + String.format("%,.0f", bal));
        } else {
            // Without the economy feature the token is still replaced, so the raw %balance% never
            // reaches the player.
            text = text.replace("%balance%", "N/A");
        }

        if (plugin.isBountyEnabled() && plugin.getBountyManager() != null) {
            double bounty = plugin.getBountyManager().getBounty(player.getUniqueId());
            text = text.replace("%bounty%", String.format("%,.0f", bounty));
        } else {
            text = text.replace("%bounty%", "0");
        }

        if (plugin.isChunkClaimEnabled() && plugin.getChunkManager() != null) {
            text = text.replace("%claims%", String.valueOf(
                    plugin.getChunkManager().getClaimCount(player.getUniqueId())));
        } else {
            text = text.replace("%claims%", "0");
        }

        // TPS via reflection from the Minecraft server behind the Bukkit server, 20.0 if unavailable
        double tps = 20.0;
        try {
            // Calls Bukkit.getServer() reflectively, then getServer() on the result, and reads
            // that object's public recentTps array. Element 0 is used and capped at 20.0, and any
            // exception along the chain leaves 20.0.
            Object server = Bukkit.class.getMethod("getServer").invoke(null);
            Object console = server.getClass().getMethod("getServer").invoke(server);
            Object recentTps = console.getClass().getField("recentTps").get(console);
            tps = Math.min(20.0, ((double[]) recentTps)[0]);
        } catch (Exception ignored) {}
        // One decimal place: 19.87 shows as "19.9".
        text = text.replace("%tps%", String.format("%.1f", tps));

        return text;
    }
}
