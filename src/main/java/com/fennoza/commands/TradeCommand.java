/*
 * Sends a trade request from the command's player to a named online player. It refuses when the
 * system is off, the argument count is wrong, either side is already trading, the target is the
 * sender, the two are out of range, or the sender already has a pending request to that target.
 * Otherwise it stores a new request in the trade manager and tells both players how to respond.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.model.TradeRequest;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TradeCommand implements CommandExecutor {
    private final FennoZa plugin;

    public TradeCommand(FennoZa plugin) {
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

        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usage: /trade <player>");
            return true;
        }

        // This is checked before the name lookup, so a player already trading gets this message
        // even for an unknown name.
        if (plugin.getTradeManager().isInTrade(player)) {
            player.sendMessage(ChatColor.RED + "You are already in a trade.");
            return true;
        }

        Player target = plugin.getServer().getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player '" + args[0] + "' is not online.");
            return true;
        }

        if (target.equals(player)) {
            player.sendMessage(ChatColor.RED + "You cannot trade with yourself.");
            return true;
        }

        if (plugin.getTradeManager().isInTrade(target)) {
            player.sendMessage(ChatColor.RED + "That player is already in a trade.");
            return true;
        }

        int range = plugin.getTradeRange();
        // This is the same rule as on accept: a range of zero or less allows any distance in any
        // world. The world check must come before the distance check because Location.distance
        // throws across worlds.
        if (range > 0) {
            if (!player.getWorld().equals(target.getWorld())) {
                player.sendMessage(ChatColor.RED + "That player is too far away or in a different world.");
                return true;
            }
            // With a range of 16, a target 16.0 blocks away passes and one 16.2 blocks away is
            // refused.
            if (player.getLocation().distance(target.getLocation()) > range) {
                player.sendMessage(ChatColor.RED + "That player is too far away (max " + range + " blocks).");
                return true;
            }
        }

        // Only a PENDING request from this sender blocks a new one; the sender's requests in other
        // states do not.
        for (TradeRequest req : plugin.getTradeManager().getRequests(target)) {
            if (req.getSender().equals(player.getUniqueId()) && req.getState() == TradeRequest.State.PENDING) {
                player.sendMessage(ChatColor.RED + "You already have a pending trade request for that player.");
                return true;
            }
        }

        TradeRequest request = new TradeRequest(player, target);
        plugin.getTradeManager().addRequest(request);

        player.sendMessage(ChatColor.GREEN + "Trade request sent to " + target.getName() + ".");
        target.sendMessage(ChatColor.AQUA + player.getName() + ChatColor.YELLOW + " wants to trade with you.");
        target.sendMessage(ChatColor.YELLOW + "Type " + ChatColor.GREEN + "/tradeaccept" + ChatColor.YELLOW + " to accept or " + ChatColor.RED + "/tradedeny" + ChatColor.YELLOW + " to deny.");
        
        return true;
    }
}
