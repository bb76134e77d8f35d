/*
 * Accepts the oldest teleport request sent to the command's player and starts a warm-up before
 * teleporting. It moves the request from the per-target pending queue into the active-teleport
 * map, which is keyed by the requester, then schedules a delayed task that teleports the requester
 * to the acceptor. The same request object is held by the pending queue, the active map and the
 * scheduled task. The task checks the request's state field, so any change away from ACCEPTED
 * during the delay stops the teleport. Both the queue and the active map belong to the plugin and
 * are reached through its getters.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.model.TeleportRequest;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPAAcceptCommand implements CommandExecutor {
    private final FennoZa plugin;

    public TPAAcceptCommand(FennoZa plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (!plugin.isTpaEnabled()) {
            player.sendMessage(ChatColor.RED + "TPA system is disabled.");
            return true;
        }

        // The map is keyed by the target's UUID, so this is the queue of requests that other
        // players sent to this player.
        List<TeleportRequest> targetRequests = plugin.getRequests().get(player.getUniqueId());
        if (targetRequests == null || targetRequests.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You have no pending teleport requests.");
            return true;
        }

        // Accept the first (oldest) request in the queue
        TeleportRequest request = targetRequests.get(0);
        // The request comes off the queue before it is checked, so a non-pending request or one
        // whose sender is offline is discarded here rather than left at the head. The key is
        // dropped once its list empties, so a later get returns null.
        targetRequests.remove(0);
        if (targetRequests.isEmpty()) {
            plugin.getRequests().remove(player.getUniqueId());
        }

        if (request.getState() != TeleportRequest.State.PENDING) {
            player.sendMessage(ChatColor.RED + "That request is no longer valid.");
            return true;
        }

        Player senderPlayer = plugin.getServer().getPlayer(request.getSender());
        if (senderPlayer == null || !senderPlayer.isOnline()) {
            player.sendMessage(ChatColor.RED + "That player is no longer online.");
            return true;
        }

        // Move to warm-up (active teleports)
        request.setState(TeleportRequest.State.ACCEPTED);
        request.setWarmupStartLocation(senderPlayer.getLocation());
        // This is keyed by the requester's UUID because the requester is the one who moves; a
        // second accepted request from the same requester would replace the earlier entry.
        plugin.getActiveTeleports().put(request.getSender(), request);

        // Integer division at 20 ticks per second: 100 ticks shows 5, and 30 ticks shows 1.
        int warmupSeconds = plugin.getTpaWarmupTicks() / 20;
        senderPlayer.sendMessage(ChatColor.GREEN + "Teleport request accepted! " + ChatColor.YELLOW + "Stand still for " + warmupSeconds + " seconds...");
        player.sendMessage(ChatColor.GREEN + "Teleport request accepted. " + senderPlayer.getName() + " must stand still for " + warmupSeconds + " seconds.");

        // Trigger teleport after warm-up
        request.setTask(plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Any state other than ACCEPTED ends the task at once, without teleporting and without
            // removing the active entry.
            if (request.getState() != TeleportRequest.State.ACCEPTED) {
                return;
            }

            Player senderStillOnline = plugin.getServer().getPlayer(request.getSender());
            Player targetStillOnline = plugin.getServer().getPlayer(request.getTarget());

            if (senderStillOnline == null || !senderStillOnline.isOnline()) {
                // Sender went offline, cleanup
                if (player.isOnline()) {
                    player.sendMessage(ChatColor.RED + "The teleporting player is no longer online.");
                }
                cleanup(request);
                return;
            }

            if (targetStillOnline == null || !targetStillOnline.isOnline()) {
                senderStillOnline.sendMessage(ChatColor.RED + "The target player is no longer online.");
                cleanup(request);
                return;
            }

            // The request is marked COMPLETED before the teleport call, so its state no longer
            // reads ACCEPTED whatever the call returns.
            request.setState(TeleportRequest.State.COMPLETED);
            boolean success = senderStillOnline.teleport(targetStillOnline.getLocation());
            if (success) {
                senderStillOnline.sendMessage(ChatColor.GREEN + "You have been teleported to " + targetStillOnline.getName() + ".");
                targetStillOnline.sendMessage(ChatColor.GREEN + senderStillOnline.getName() + " has been teleported to you.");
            } else {
                // Any false result from teleport leads to this message.
                senderStillOnline.sendMessage(ChatColor.RED + "Teleport cancelled. You cannot teleport while in combat!");
            }

            cleanup(request);
        }, plugin.getTpaWarmupTicks()));

        return true;
    }

    /**
     * Cancels the request's scheduled task when one is set and drops the requester's entry from
     * the active map. When called from inside the delayed task, that one-shot task has already
     * started, so the cancel has no later run to stop.
     */
    private void cleanup(TeleportRequest request) {
        if (request.getTask() != null) {
            request.getTask().cancel();
        }
        plugin.getActiveTeleports().remove(request.getSender());
    }
}
