/*
 * Enforces chunk claims for player combat, block breaking, block placing and block clicks. Each
 * handler looks up the claim by world name and chunk coordinates, and unclaimed chunks are left
 * alone. In the block handlers the claim owner is let through. Otherwise the matching claim flag
 * decides whether the event is cancelled with a message.
 */
package com.fennoza.listeners;

import com.fennoza.FennoZa;
import com.fennoza.managers.ChunkManager;
import com.fennoza.model.ChunkClaim;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class ChunkListener implements Listener {

    private final FennoZa plugin;
    private final ChunkManager chunkManager;

    public ChunkListener(FennoZa plugin, ChunkManager chunkManager) {
        this.plugin = plugin;
        this.chunkManager = chunkManager;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player damaged = (Player) event.getEntity();
        if (!(event.getDamager() instanceof Player)) return;
        Player damager = (Player) event.getDamager();

        // The claim comes from the victim's chunk, not the attacker's, so a hit across a chunk
        // border is judged by where the victim stands.
        ChunkClaim claim = chunkManager.getClaim(damaged.getWorld().getName(), damaged.getLocation().getChunk().getX(), damaged.getLocation().getChunk().getZ());
        // The owner is exempt only when hitting themselves. An owner attacking a visitor, or a
        // visitor attacking the owner, still depends on the PvP flag.
        if (claim == null) return; // Unclaimed chunks are not protected

        // Allowed when the owner is both the attacker and the victim
        if (claim.getOwner().equals(damager.getUniqueId()) && claim.getOwner().equals(damaged.getUniqueId())) return;

        // Check PvP Setting
        if (claim.isPvpAllowed()) return; // PvP is explicitly allowed in this claim

        // PvP Disabled
        event.setCancelled(true);
        // Only the attacker is told; the victim gets no message.
        damager.sendMessage(ChatColor.RED + "PvP is disabled in this chunk.");
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        // Chunk coordinates come from the block, not the player, so breaking across a border uses
        // the block's chunk.
        ChunkClaim claim = chunkManager.getClaim(event.getBlock().getWorld().getName(), event.getBlock().getChunk().getX(), event.getBlock().getChunk().getZ());
        
        if (claim == null) return; // Wilderness
        if (claim.getOwner().equals(player.getUniqueId())) return; // Owner
        if (claim.isBreakAllowed()) return; // Everyone allowed to break
        
        event.setCancelled(true);
        player.sendMessage(ChatColor.RED + "You cannot break blocks in this chunk.");
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        ChunkClaim claim = chunkManager.getClaim(event.getBlock().getWorld().getName(), event.getBlock().getChunk().getX(), event.getBlock().getChunk().getZ());
        
        if (claim == null) return; // Wilderness
        if (claim.getOwner().equals(player.getUniqueId())) return; // Owner
        // Placement is governed by the same break flag as breaking, so one setting covers both.
        if (claim.isBreakAllowed()) return; // Everyone allowed to place/break
        
        event.setCancelled(true);
        player.sendMessage(ChatColor.RED + "You cannot place blocks in this chunk.");
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Clicks that hit no block, such as in the air, are not checked.
        if (event.getClickedBlock() == null) return;
        Player player = event.getPlayer();
        ChunkClaim claim = chunkManager.getClaim(event.getClickedBlock().getWorld().getName(), event.getClickedBlock().getChunk().getX(), event.getClickedBlock().getChunk().getZ());
        
        if (claim == null) return; // Wilderness
        if (claim.getOwner().equals(player.getUniqueId())) return; // Owner
        // Any click on a block in a claim, with no check on which button, needs the interact flag
        // for non-owners.
        if (claim.isInteractAllowed()) return; // Everyone allowed to interact
        
        event.setCancelled(true);
        player.sendMessage(ChatColor.RED + "You cannot interact with blocks in this chunk.");
    }
}
