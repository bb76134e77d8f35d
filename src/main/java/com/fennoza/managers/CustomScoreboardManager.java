/*
 * Draws a per-player sidebar from the title and lines in scoreboard.yml, rebuilding each
 * toggled-on player's board on a repeating scheduler task. reload reads the file, writing a
 * default one first if it is missing, and startTask schedules updateAllBoards; each update runs
 * every line through parseText, which translates color codes, applies PlaceholderAPI when that
 * plugin is present and fills the built-in %...% tokens. Turning a player's toggle off, or calling
 * disable, puts players back on the server's main scoreboard.
 */
package com.fennoza.managers;

import com.fennoza.FennoZa;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class CustomScoreboardManager {

    private final FennoZa plugin;
    private final File file;
    private YamlConfiguration config;

    /**
     * Only players who went through setToggled have an entry; everyone else follows the enabled
     * flag from scoreboard.yml.
     */
    private final Map<UUID, Boolean> playerToggles = new HashMap<>();

    /**
     * -1 means no task is scheduled; stopTask resets it so startTask never leaves two update tasks
     * running.
     */
    private int taskId = -1;
    
    private List<String> rawLines;
    private String rawTitle;
    private int updateInterval;
    private boolean defaultEnabled;

    public CustomScoreboardManager(FennoZa plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "scoreboard.yml");
        reload();
        startTask();
    }

    /**
     * reload only rereads the values; a changed update-interval takes effect on the next startTask
     * call, since the running task keeps its period.
     */
    public void reload() {
        if (!file.exists()) {
            saveDefault();
        }
        this.config = YamlConfiguration.loadConfiguration(file);
        
        this.updateInterval = config.getInt("update-interval", 20);
        this.defaultEnabled = config.getBoolean("enabled", true);
        this.rawTitle = config.getString("title", "&6&lFennoZa");
        this.rawLines = config.getStringList("lines");
        // An empty or missing lines list falls back to a shorter built-in list than the one
        // saveDefault writes, so the sidebar always has lines.
        if (rawLines.isEmpty()) {
            rawLines = List.of(
                "&7&m-------------------",
                "&6Player: &f%player%",
                "&6Balance: &f%balance%",
                "",
                "&6Online: &f%online%&7/&f%max-players%",
                "&7&m-------------------"
            );
        }
    }

    private void saveDefault() {
        // reload loads the file again right after this, so the values come from disk, or from the
        // getters' fallbacks if the save failed.
        config = new YamlConfiguration();
        config.set("update-interval", 20);
        config.set("enabled", true);
        config.set("title", "&6&lFennoZa");
        config.set("lines", List.of(
            "&7&m-------------------",
            "&6Player: &f%player%",
            "&6Ping: &f%ping%ms",
            "&6Balance: &f%balance%",
            "",
            "&6Online: &f%online%&7/&f%max-players%",
            "&6TPS: &f%tps%",
            "",
            "&6World: &f%world%",
            "&6X: &f%x% &6Y: &f%y% &6Z: &f%z%",
            "",
            "&7&m-------------------",
            "&7play.server.example"
        ));
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to create scoreboard.yml: " + e.getMessage());
        }
    }

    public void startTask() {
        stopTask();
        // An interval of zero or below becomes 20 ticks; the first update runs immediately.
        if (updateInterval <= 0) updateInterval = 20;
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this::updateAllBoards, 0, updateInterval);
    }

    public void stopTask() {
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
            taskId = -1;
        }
    }

    public boolean isToggledOn(UUID uuid) {
        return playerToggles.getOrDefault(uuid, defaultEnabled);
    }

    public void setToggled(UUID uuid, boolean enabled) {
        // Turning on only records the choice and the next cycle builds the board; turning off also
        // swaps an online player back to the main scoreboard at once, since updates stop touching
        // them.
        if (enabled) {
            playerToggles.put(uuid, true);
        } else {
            playerToggles.put(uuid, false);
            Player p = plugin.getServer().getPlayer(uuid);
            if (p != null) {
                p.setScoreboard(plugin.getServer().getScoreboardManager().getMainScoreboard());
            }
        }
    }

    public void disable() {
        stopTask();
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            p.setScoreboard(plugin.getServer().getScoreboardManager().getMainScoreboard());
        }
    }

    public boolean isEnabled() {
        // Read from the main plugin config on every cycle, so the switch acts without restarting
        // the task; while off, boards already shown are left as they are.
        return plugin.getConfig().getBoolean("features.scoreboard-system", true);
    }

    private void updateAllBoards() {
        if (!isEnabled()) return;
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (isToggledOn(p.getUniqueId())) {
                updateBoard(p);
            }
        }
    }

    private void updateBoard(Player p) {
        ScoreboardManager bukkitManager = plugin.getServer().getScoreboardManager();
        if (bukkitManager == null) return;
        // A fresh scoreboard and objective are built for each player on every update and replace
        // the player's current board.
        Scoreboard board = bukkitManager.getNewScoreboard();
        Objective obj = board.registerNewObjective("fennoza", "dummy", parseText(rawTitle, p));
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Scores count down from the line count so the first configured line has the highest score
        // and sits at the top; with the 13 default lines, the first gets 13 and the last 1.
        int score = rawLines.size();
        Set<String> used = new HashSet<>();
        for (String line : rawLines) {
            String parsed = parseText(line, p);
            if (parsed.isEmpty()) {
                // Blank lines need a unique entry, so pad with a score-dependent number of spaces
                parsed = ChatColor.RESET + " ".repeat(Math.max(1, score)); 
            }
            // A line equal to an earlier one, such as a second separator, gets its own entry too
            while (!used.add(parsed)) parsed += ChatColor.RESET;
            // In the 13-line default list the closing separator equals the opening one, so it gets
            // one extra reset code, and the blank fifth, eighth and eleventh lines get 9, 6 and 3
            // spaces.
            obj.getScore(parsed).setScore(score);
            score--;
        }

        p.setScoreboard(board);
    }

    private String parseText(String text, Player p) {
        String out = text;
        // Color codes are translated before any placeholder is filled, so & sequences inside
        // inserted values stay literal text.
        out = ChatColor.translateAlternateColorCodes('&', out);
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            out = PlaceholderAPI.setPlaceholders(p, out);
        }

        out = out.replace("%player%", p.getName());
        out = out.replace("%displayname%", p.getDisplayName());
        out = out.replace("%ping%", String.valueOf(p.getPing()));
        out = out.replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        out = out.replace("%max-players%", String.valueOf(Bukkit.getMaxPlayers()));
        out = out.replace("%world%", p.getWorld().getName());
        out = out.replace("%x%", String.valueOf(p.getLocation().getBlockX()));
        out = out.replace("%y%", String.valueOf(p.getLocation().getBlockY()));
        out = out.replace("%z%", String.valueOf(p.getLocation().getBlockZ()));
        out = out.replace("%health%", String.valueOf((int)p.getHealth()));
        out = out.replace("%food%", String.valueOf(p.getFoodLevel()));
        out = out.replace("%level%", String.valueOf(p.getLevel()));
        out = out.replace("%gamemode%", p.getGameMode().name());
        out = out.replace("%ip%", p.getAddress() != null ? p.getAddress().getAddress().getHostAddress() : "Unknown");
        out = out.replace("%time%", new SimpleDateFormat("HH:mm").format(new Date()));
        out = out.replace("%date%", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        Runtime rt = Runtime.getRuntime();
        out = out.replace("%memory-used%", String.valueOf((rt.totalMemory() - rt.freeMemory()) / (1024 * 1024)));
        out = out.replace("%memory-max%", String.valueOf(rt.maxMemory() / (1024 * 1024)));

        if (plugin.isEconomyEnabled() && plugin.getEconomyManager() != null) {
            double bal = plugin.getEconomyManager().getBalance(p.getUniqueId());
            String currency;
            // Only a balance of exactly 1.0 takes the singular label; %,.0f adds grouping and
            // drops decimals, so 1234.4 shows as 1,234.
            if (bal == 1.0) {
                currency = plugin.getConfig().getString("economy.currency-singular", "$");
            } else {
                currency = plugin.getConfig().getString("economy.currency-plural", "$");
            }
            out = out.replace("%balance%", currency + String.format("%,.0f", bal));
        } else {
            out = out.replace("%balance%", "N/A");
        }

        if (plugin.isBountyEnabled() && plugin.getBountyManager() != null) {
            double bounty = plugin.getBountyManager().getBounty(p.getUniqueId());
            // Bounty uses the same grouped, decimal-free format; with bounties or claims off their
            // tokens show 0, while a disabled economy shows N/A for balance.
            out = out.replace("%bounty%", String.format("%,.0f", bounty));
        } else {
            out = out.replace("%bounty%", "0");
        }

        if (plugin.isChunkClaimEnabled() && plugin.getChunkManager() != null) {
            out = out.replace("%claims%", String.valueOf(plugin.getChunkManager().getClaimCount(p.getUniqueId())));
        } else {
            out = out.replace("%claims%", "0");
        }
        
        // Read recentTps of the Minecraft server behind the Bukkit server via reflection; falls
        // back to 20 if it is unavailable
        double tps;
        try {
            Object server = Bukkit.class.getMethod("getServer").invoke(null);
            Object console = server.getClass().getMethod("getServer").invoke(server);
            Object recentTps = console.getClass().getField("recentTps").get(console);
            // Only the first element of the array is used, capped at 20.0 and printed with one
            // decimal, so 19.96 shows as 20.0; any failure along the chain leaves 20.0.
            tps = Math.min(20.0, ((double[]) recentTps)[0]);
        } catch (Exception ignored) {
            tps = 20.0;
        }
        out = out.replace("%tps%", String.format("%.1f", tps));

        return out;
    }
}
