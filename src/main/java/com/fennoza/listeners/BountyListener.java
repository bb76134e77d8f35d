/*
 * Moves bounty money between players when one kills another. Damage events record the last player
 * who hit each player, and when. On death, the killer comes from the server or, failing that, from
 * that record if the hit falls within the combat timer. With the economy enabled, the killer may
 * pay an aggressive amount onto their own bounty, and any bounty on the victim is cleared and paid
 * to the killer. The two maps are shared by the damage and death handlers, and each death removes
 * the victim's entries.
 */
package com.fennoza.listeners;

import com.fennoza.FennoZa;
import com.fennoza.managers.BountyManager;
import com.fennoza.managers.EconomyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class BountyListener implements Listener {

    private final FennoZa plugin;
    private final BountyManager bountyManager;
    private final EconomyManager economyManager;

    // Tracks the last player that damaged each victim, and when (for killer-unknown scenarios)
    private final Map<UUID, UUID> lastDamager = new HashMap<>();
    /**
     * Keyed by victim UUID like lastDamager. Both maps are written together on a player hit and
     * removed together in resolveKiller, so a recorded damager has a matching time.
     */
    private final Map<UUID, Long> lastDamageTime = new HashMap<>();

    public BountyListener(FennoZa plugin, BountyManager bountyManager) {
        this.plugin = plugin;
        this.bountyManager = bountyManager;
        this.economyManager = plugin.getEconomyManager();
    }

    /**
     * MONITOR runs after other listeners have decided, and cancelled hits are skipped so blocked
     * damage never counts toward a kill. Only direct player hits are recorded; a projectile or any
     * other entity as damager records nothing.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (event.isCancelled()) return;
        if (!(event.getEntity() instanceof Player)) return;

        Player victim = (Player) event.getEntity();

        Player damager = null;
        if (event.getDamager() instanceof Player) {
            damager = (Player) event.getDamager();
        }

        if (damager != null) {
            lastDamager.put(victim.getUniqueId(), damager.getUniqueId());
            lastDamageTime.put(victim.getUniqueId(), System.currentTimeMillis());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Any exception from the bounty logic is logged as severe and swallowed rather than
        // propagated out of the death event.
        try {
            handleDeath(event);
        } catch (Exception e) {
            plugin.getLogger().severe("BountyListener error: " + e.getMessage());
        }
    }

    private void handleDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = resolveKiller(victim);

        // Nothing happens when no killer is found or the player killed themselves.
        if (killer == null || killer.equals(victim)) return; // suicide or unknown

        // Bounty logic only runs when the economy is available
        boolean ecoOk = plugin.isEconomyEnabled() && economyManager != null;

        // ── Aggressive bounty logic ───────────────────────────────────────────
        if (ecoOk && plugin.isBountyAggressiveEnabled()) {
            String aggressiveAmount = plugin.getBountyAggressiveAmount();
            if (aggressiveAmount != null && !aggressiveAmount.isEmpty()) {
                // The bounty manager turns the configured amount string into a number for this
                // killer. A result of zero or less adds nothing.
                double addAmount = bountyManager.computeAmount(aggressiveAmount, killer.getUniqueId());
                if (addAmount > 0) {
                    // The killer pays the amount from their own account, then the same amount is
                    // added to the bounty on the killer.
                    economyManager.withdrawUnchecked(killer.getUniqueId(), addAmount);
                    bountyManager.addBounty(killer.getUniqueId(), addAmount);
                    killer.sendMessage(ChatColor.GOLD + "✦ " + formatAmount(addAmount) +
                            " was added to your bounty for killing " + victim.getName() + "!");
                }
            }
        }

        // ── Bounty claim logic ────────────────────────────────────────────────
        if (ecoOk && bountyManager.hasBounty(victim.getUniqueId())) {
            // clearBounty returns the amount removed, and only a positive amount is paid and
            // announced.
            double reward = bountyManager.clearBounty(victim.getUniqueId());
            if (reward > 0) {
                economyManager.deposit(killer.getUniqueId(), reward);
                killer.sendMessage(ChatColor.GREEN + "✔ You claimed " + formatAmount(reward) +
                        " bounty for killing " + victim.getName() + "!");
                victim.sendMessage(ChatColor.RED + "✘ " + killer.getName() +
                        " claimed your bounty of " + formatAmount(reward) + "!");
            }
        }
    }

    /**
     * Returns the killer, falling back to last damager if killer is null. Each death uses up the
     * entry, and a hit counts only within the combat timer's seconds.
     */
    private Player resolveKiller(Player victim) {
        // Both entries are removed before the real killer is checked, so every death consumes the
        // record even when the server supplies the killer.
        UUID id = lastDamager.remove(victim.getUniqueId());
        Long time = lastDamageTime.remove(victim.getUniqueId());
        Player killer = victim.getKiller();
        if (killer != null) return killer;

        // Fallback: check last damager map
        if (id != null && System.currentTimeMillis() - time <= plugin.getCombatTimerSeconds() * 1000L) {
            Player p = plugin.getServer().getPlayer(id);
            if (p != null && p.isOnline()) return p;
        }
        return null;
    }

    /**
     * Uses the singular currency symbol only for exactly 1.0. The amount gets thousands separators
     * and no decimals, so 1234.6 prints as "1,235" after the symbol.
     */
    private String formatAmount(double amount) {
        String currency = (amount == 1.0)
                ? plugin.getConfig().getString("economy.currency-singular", "$")
                : plugin.getConfig().getString("economy.currency-plural", "$");
        return currency + String.format("%,.0f", amount);
    }
}
