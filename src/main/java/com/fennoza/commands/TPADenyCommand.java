/*
 * Denies the oldest teleport request waiting for the command's player. It takes the head of that
 * player's queue from the plugin's shared map, marks it CANCELLED if it was still pending, and
 * tells the requester if they are online. Like accept, it consumes the head even when that request
 * turns out to be no longer pending.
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

public class TPADenyCommand implements CommandExecutor {
    private final FennoZa plugin;

    public TPADenyCommand(FennoZa plugin) {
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

        List<TeleportRequest> targetRequests = plugin.getRequests().get(player.getUniqueId());
        if (targetRequests == null || targetRequests.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You have no pending teleport requests.");
            return true;
        }

        // Deny the first (oldest) request in the queue
        TeleportRequest request = targetRequests.get(0);
        // Removing the key once the list is empty keeps the map free of empty queues, which
        // matches the null-or-empty check above.
        targetRequests.remove(0);
        if (targetRequests.isEmpty()) {
            plugin.getRequests().remove(player.getUniqueId());
        }

        if (request.getState() != TeleportRequest.State.PENDING) {
            player.sendMessage(ChatColor.RED + "That request is no longer valid.");
            return true;
        }

        request.setState(TeleportRequest.State.CANCELLED);
        player.sendMessage(ChatColor.RED + "Teleport request denied.");

        Player senderPlayer = plugin.getServer().getPlayer(request.getSender());
        // The requester is told only when online; the denial itself takes effect either way.
        if (senderPlayer != null && senderPlayer.isOnline()) {
            senderPlayer.sendMessage(ChatColor.RED + player.getName() + " has denied your teleport request.");
        }

        return true;
    }
}
