/*
 * Denies the newest trade request waiting for the command's player. A request that is no longer
 * pending is just removed. A pending one is marked CANCELLED, removed from the trade manager, and
 * reported to its sender if that sender is online. No trade-in-progress or range check applies
 * here.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.model.TradeRequest;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TradeDenyCommand implements CommandExecutor {
    private final FennoZa plugin;

    public TradeDenyCommand(FennoZa plugin) {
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

        TradeRequest request = plugin.getTradeManager().getNewestRequest(player);
        if (request == null) {
            player.sendMessage(ChatColor.RED + "You have no pending trade requests.");
            return true;
        }

        // The stale request is removed as well as reported, rather than left for the next call.
        if (request.getState() != TradeRequest.State.PENDING) {
            player.sendMessage(ChatColor.RED + "That request is no longer valid.");
            plugin.getTradeManager().removeRequest(request);
            return true;
        }

        // The state is set before removal, so any other holder of this request object sees it as
        // CANCELLED.
        request.setState(TradeRequest.State.CANCELLED);
        plugin.getTradeManager().removeRequest(request);
        player.sendMessage(ChatColor.RED + "Trade request denied.");

        Player senderPlayer = plugin.getServer().getPlayer(request.getSender());
        if (senderPlayer != null && senderPlayer.isOnline()) {
            senderPlayer.sendMessage(ChatColor.RED + player.getName() + " has denied your trade request.");
        }

        return true;
    }
}
