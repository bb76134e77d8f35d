/*
 * Accepts the newest trade request addressed to the command's player and opens a trade session
 * between the two. It checks that neither player is already trading, that the request is still
 * pending, that its sender is online and that the range rule still holds. It then marks the
 * request ACCEPTED, removes it from the trade manager, registers a new session and opens each
 * player's side of the trade inventory. Invalid requests are removed when found, but a range
 * failure leaves the request in place.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.model.TradeRequest;
import com.fennoza.model.TradeSession;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TradeAcceptCommand implements CommandExecutor {
    private final FennoZa plugin;

    public TradeAcceptCommand(FennoZa plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (!plugin.isTradeEnabled()) {
            player.sendMessage(ChatColor.RED + "Trade system is disabled.");
            return true;
        }

        if (plugin.getTradeManager().isInTrade(player)) {
            player.sendMessage(ChatColor.RED + "You are already in a trade.");
            return true;
        }

        // Unlike teleports, trades take the newest request rather than the oldest.
        TradeRequest request = plugin.getTradeManager().getNewestRequest(player);
        if (request == null) {
            player.sendMessage(ChatColor.RED + "You have no pending trade requests.");
            return true;
        }

        if (request.getState() != TradeRequest.State.PENDING) {
            player.sendMessage(ChatColor.RED + "That request is no longer valid.");
            plugin.getTradeManager().removeRequest(request);
            return true;
        }

        Player senderPlayer = plugin.getServer().getPlayer(request.getSender());
        if (senderPlayer == null || !senderPlayer.isOnline()) {
            player.sendMessage(ChatColor.RED + "That player is no longer online.");
            plugin.getTradeManager().removeRequest(request);
            return true;
        }

        if (plugin.getTradeManager().isInTrade(senderPlayer)) {
            player.sendMessage(ChatColor.RED + "That player is already in a trade.");
            plugin.getTradeManager().removeRequest(request);
            return true;
        }

        // Validate distance again at accept time
        int range = plugin.getTradeRange();
        // A range of zero or less turns off both the world check and the distance check.
        if (range > 0) {
            // The world check comes first because Bukkit's Location.distance throws when the two
            // locations are in different worlds.
            if (!player.getWorld().equals(senderPlayer.getWorld())) {
                player.sendMessage(ChatColor.RED + "That player is too far away or in a different world.");
                return true;
            }
            // The distance, a double, is compared against the int range: with a range of 10, 10.0
            // blocks passes and 10.5 fails. On failure the request stays, so it can be accepted
            // again once the players are closer.
            if (player.getLocation().distance(senderPlayer.getLocation()) > range) {
                player.sendMessage(ChatColor.RED + "That player is too far away (max " + range + " blocks).");
                return true;
            }
        }

        request.setState(TradeRequest.State.ACCEPTED);
        plugin.getTradeManager().removeRequest(request);

        // The requester becomes the first party and the acceptor the second, so the requester is
        // shown getInventoryP1 and the acceptor getInventoryP2.
        TradeSession session = new TradeSession(plugin, senderPlayer, player);
        plugin.getTradeManager().startSession(session);
        
        senderPlayer.openInventory(session.getInventoryP1());
        player.openInventory(session.getInventoryP2());

        senderPlayer.sendMessage(ChatColor.GREEN + "Trade started with " + player.getName() + ".");
        player.sendMessage(ChatColor.GREEN + "Trade started with " + senderPlayer.getName() + ".");
        senderPlayer.sendMessage(ChatColor.YELLOW + "Place items on your left side and click Ready when done.");
        player.sendMessage(ChatColor.YELLOW + "Place items on your left side and click Ready when done.");
        
        return true;
    }
}
