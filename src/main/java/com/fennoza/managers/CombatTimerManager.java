/*
 * Tracks which players are in combat and counts each tag down once per second on the server
 * scheduler. tag starts or restarts a countdown, each CombatTag owns one repeating task that shows
 * the time left and ends the tag at zero, and removeTag, handleQuit and cancelAll end tags early.
 * All of them share the tagged map keyed by player UUID, so a player holds at most one tag and one
 * running task.
 */
package com.fennoza.managers;

import com.fennoza.FennoZa;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class CombatTimerManager {

    private final FennoZa plugin;
    /**
     * Each entry has a running task, so every path that removes an entry also cancels that entry's
     * task.
     */
    private final Map<UUID, CombatTag> tagged = new HashMap<>();

    public CombatTimerManager(FennoZa plugin) {
        this.plugin = plugin;
    }

    // ── Tag / remove ─────────────────────────────────────────────────────────

    public void tag(Player player, Player damager) {
        int seconds = plugin.getCombatTimerSeconds();
        // A configured length of zero or below turns tagging off: no tag, no task, no message.
        if (seconds <= 0) return;

        UUID uuid = player.getUniqueId();
        CombatTag existing = tagged.get(uuid);
        // Re-tagging restarts the countdown at full length, and the old task is cancelled first so
        // two timers never tick for one player.
        if (existing != null) {
            existing.task.cancel();
            tagged.remove(uuid);
        }

        CombatTag tag = new CombatTag(player, seconds);
        tagged.put(uuid, tag);

        // Initial combat message, sent when the tag is applied
        if (plugin.isCombatMessageOnHit()) {
            player.sendMessage(ChatColor.RED + "⚔ You are now in combat! Do not log out for " + seconds + " seconds!");
            if (damager != null && damager.isOnline()) {
                damager.sendMessage(ChatColor.RED + "⚔ " + player.getName() + " is now in combat for " + seconds + " seconds!");
            }
        }
    }

    public boolean isTagged(Player player) {
        return tagged.containsKey(player.getUniqueId());
    }

    public int getRemainingSeconds(Player player) {
        CombatTag tag = tagged.get(player.getUniqueId());
        return tag != null ? tag.remaining : 0;
    }

    public void removeTag(Player player) {
        UUID uuid = player.getUniqueId();
        CombatTag tag = tagged.remove(uuid);
        if (tag != null) {
            tag.task.cancel();
            player.sendMessage(ChatColor.GREEN + "✔ You are no longer in combat.");
        }
    }

    // ── Quit handler ─────────────────────────────────────────────────────────

    public void handleQuit(Player player) {
        UUID uuid = player.getUniqueId();
        CombatTag tag = tagged.remove(uuid);
        // Untagged players are ignored; a tagged player's timer is stopped whatever the
        // kill-on-quit setting is.
        if (tag == null) return;
        tag.task.cancel();
        if (plugin.isCombatKillOnQuit()) {
            player.setHealth(0);
            plugin.getLogger().warning(player.getName() + " logged out while in combat and was killed.");
        }
    }

    /** Cancel all tasks (call on disable). */
    public void cancelAll() {
        for (CombatTag tag : tagged.values()) tag.task.cancel();
        tagged.clear();
    }

    // ── Internal task ─────────────────────────────────────────────────────────

    private class CombatTag {
        private final Player player;
        private final int total;
        private int remaining;
        private final BukkitTask task;

        CombatTag(Player player, int seconds) {
            this.player = player;
            this.total = seconds;
            this.remaining = seconds;
            // Runs at once (delay 0), then every 20 ticks, about one second: for seconds = 3 it
            // shows 3, 2 and 1, and the fourth run finds 0 and ends the tag.
            this.task = new BukkitRunnable() {
                @Override
                public void run() {
                    tick();
                }
            }.runTaskTimer(plugin, 0L, 20L);
        }

        private void tick() {
            // An offline player is dropped quietly here rather than through removeTag, which would
            // also send a chat message.
            if (!player.isOnline()) {
                task.cancel();
                tagged.remove(player.getUniqueId());
                return;
            }
            if (remaining <= 0) {
                removeTag(player);
                return;
            }

            // Show the combat status every second, as an action bar or a title
            if (plugin.isCombatTitleWarning()) {
                String bar = createProgressBar(remaining, total);
                if (plugin.isCombatActionBar()) {
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                        new TextComponent(ChatColor.RED + "⚔ Combat: " + bar + " " + ChatColor.WHITE + remaining + "s"));
                } else {
                    player.sendTitle(ChatColor.RED + "⚔ IN COMBAT", ChatColor.WHITE + bar + " " + remaining + "s remaining", 0, 25, 5);
                }
            }

            remaining--;
        }

        private String createProgressBar(int current, int max) {
            int bars = 20;
            // Filled cells scale with remaining over total: 5 of 10 seconds left gives 0.5 * 20 =
            // 10 red cells and 10 gray; total is at least 1 because tag skips lengths of zero or
            // below.
            int filled = (int) ((double) current / max * bars);
            StringBuilder sb = new StringBuilder();
            sb.append(ChatColor.RED);
            for (int i = 0; i < filled; i++) sb.append('█');
            sb.append(ChatColor.GRAY);
            for (int i = filled; i < bars; i++) sb.append('█');
            return sb.toString();
        }
    }
}
