package com.fennoza.listeners;

import com.fennoza.FennoZa;
import com.fennoza.managers.CombatTimerManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Tags both players of a PvP hit and, while a player is tagged, limits their commands and
 * teleports as the combat.* settings say.
 */
public class CombatListener implements Listener {

    private final FennoZa plugin;
    private final CombatTimerManager combatTimerManager;

    public CombatListener(FennoZa plugin, CombatTimerManager combatTimerManager) {
        this.plugin = plugin;
        this.combatTimerManager = combatTimerManager;
    }

    /**
     * Runs after the other handlers, so a hit that a claim's PvP rule cancelled tags nobody.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // A projectile's damager is the projectile, not its shooter, so only hits dealt directly
        // by a player tag anyone.
        if (!(event.getEntity() instanceof Player victim)) return;
        if (!(event.getDamager() instanceof Player damager)) return;

        combatTimerManager.tag(victim, damager);
        // The attacker is tagged as well, so the limits apply to both sides of the fight.
        combatTimerManager.tag(damager, null);
    }

    /**
     * ignoreCancelled leaves commands already stopped by another handler alone, so no second
     * message is sent.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        if (!plugin.isCombatPreventCommands()) return;
        Player player = event.getPlayer();
        if (!combatTimerManager.isTagged(player)) return;

        // Only the first word counts, without its "/", so "/msg Steve hi" matches an entry "msg"
        // or "/MSG".
        String typed = stripSlash(event.getMessage().split(" ")[0]);
        // Each entry's own leading "/" is stripped too, so the list may be written with or without
        // it.
        for (String allowed : plugin.getCombatAllowedCommands()) {
            if (stripSlash(allowed).equalsIgnoreCase(typed)) return;
        }

        // Cancelling here stops the command before it runs.
        event.setCancelled(true);
        player.sendMessage(ChatColor.RED + "You cannot use that command while in combat! ("
                + combatTimerManager.getRemainingSeconds(player) + "s left)");
    }

    /**
     * No message here: a refused teleport makes player.teleport return false, and its caller says
     * why.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        if (!plugin.isCombatPreventTeleport()) return;
        if (combatTimerManager.isTagged(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        combatTimerManager.handleQuit(event.getPlayer());
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Death clears the tag, so the respawned player is not held by the limits.
        combatTimerManager.removeTag(event.getEntity());
    }

    /**
     * Only one leading slash is removed, e.g. "//wand" becomes "/wand" and matches an entry
     * "//wand" but not "wand".
     */
    private String stripSlash(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }
}
