/*
 * Handles a player's request to teleport to another online player. After checking that the system
 * is enabled, that there is one argument and that the target is valid, it rejects a duplicate
 * pending request from the same sender. Otherwise it appends a new request to the target's queue
 * in the plugin's shared map and tells both players how to respond.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.model.TeleportRequest;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPACommand implements CommandExecutor {
    private final FennoZa plugin;

    public TPACommand(FennoZa plugin) {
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

        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usage: /tpa <player>");
            return true;
        }

        Player target = plugin.getServer().getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player '" + args[0] + "' is not online.");
            return true;
        }

        // The comparison is between player objects, so any name argument that resolves to the
        // sender is refused.
        if (target.equals(player)) {
            player.sendMessage(ChatColor.RED + "You cannot teleport to yourself.");
            return true;
        }

        // Check if there is already a pending request from sender to target
        List<TeleportRequest> targetRequests = plugin.getRequests().get(target.getUniqueId());
        if (targetRequests != null) {
            for (TeleportRequest req : targetRequests) {
                if (req.getSender().equals(player.getUniqueId()) && req.getState() == TeleportRequest.State.PENDING) {
                    player.sendMessage(ChatColor.RED + "You already have a pending request for that player.");
                    return true;
                }
            }
        }

        // Add new request
        TeleportRequest request = new TeleportRequest(player, target);
        // computeIfAbsent creates the list on the first request to this target. Appending to the
        // end keeps the queue oldest-first, which is the order that accept and deny read from.
        plugin.getRequests().computeIfAbsent(target.getUniqueId(), k -> new ArrayList<>()).add(request);

        player.sendMessage(ChatColor.GREEN + "Teleport request sent to " + target.getName() + ".");
        target.sendMessage(ChatColor.AQUA + player.getName() + ChatColor.YELLOW + " wants to teleport to you.");
        target.sendMessage(ChatColor.YELLOW + "Type " + ChatColor.GREEN + "/tpaccept" + ChatColor.YELLOW + " to accept or " + ChatColor.RED + "/tpdeny" + ChatColor.YELLOW + " to deny.");
        
        return true;
    }
}
