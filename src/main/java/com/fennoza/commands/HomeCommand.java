/*
 * Handles several home commands with one executor by dispatching on the label used: sethome,
 * delhome and homes each have a handler, and every other label runs the teleport. Homes are
 * stored, looked up and counted through HomeManager by player UUID and home name. A teleport waits
 * for a configured number of ticks, with the plugin's shared warmup map, keyed by UUID and holding
 * the start location, used both to refuse a second /home while one is pending and to drop a
 * pending teleport when its entry is gone or replaced before the delay ends.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.HomeManager;
import com.fennoza.model.PlayerHome;

import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class HomeCommand implements CommandExecutor, TabCompleter {

    private final FennoZa plugin;
    private final HomeManager homeManager;

    public HomeCommand(FennoZa plugin, HomeManager homeManager) {
        this.plugin = plugin;
        this.homeManager = homeManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (!plugin.isHomeEnabled()) {
            player.sendMessage(ChatColor.RED + "Home system is disabled.");
            return true;
        }

        // The label is the alias the player typed, compared without regard to case.
        if (label.equalsIgnoreCase("sethome")) {
            return handleSetHome(player, args);
        }
        if (label.equalsIgnoreCase("delhome")) {
            return handleDelHome(player, args);
        }
        if (label.equalsIgnoreCase("homes")) {
            return handleHomes(player);
        }

        // /home command
        return handleHome(player, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completion applies only to the first argument; the typed part is lowercased before
        // matching because sethome stores lowercased names, so "Ba" matches a home named "base".
        if (sender instanceof Player player && args.length == 1) {
            List<PlayerHome> homes = homeManager.getHomes(player.getUniqueId());
            String partial = args[0].toLowerCase();
            return homes.stream()
                    .map(PlayerHome::getName)
                    .filter(name -> name.startsWith(partial))
                    .collect(Collectors.toList());
        }
        return List.of();
    }

    private boolean handleHome(Player player, String[] args) {
        // With no argument, the home named "home" is used.
        String name = args.length > 0 ? args[0] : "home";
        PlayerHome home = homeManager.getHome(player.getUniqueId(), name);

        if (home == null) {
            player.sendMessage(ChatColor.RED + "Home '" + name + "' not found.");
            return true;
        }

        // Only one warmup may be pending per player; a second /home is refused while the map holds
        // an entry.
        if (plugin.getHomeWarmups().containsKey(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You already have a home teleport in progress.");
            return true;
        }

        // Integer division only affects the message: 70 ticks shows "3 seconds", while the task
        // itself is still delayed by the full 70 ticks.
        int warmupSeconds = plugin.getHomeWarmupTicks() / 20;
        // The clone gives this warmup its own object, which the task compares by reference to tell
        // its own entry from a newer one.
        Location startLoc = player.getLocation().clone();
        plugin.getHomeWarmups().put(player.getUniqueId(), startLoc);

        player.sendMessage(ChatColor.YELLOW + "Teleporting to home '" + name + "' in " + warmupSeconds + " seconds... stand still!");

        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The teleport goes on only while the map still holds this task's own start location.
            // Removing it is how a warmup gets cancelled, and a later /home puts its own there.
            if (plugin.getHomeWarmups().get(player.getUniqueId()) != startLoc) return;
            // The entry is removed before the online check, so a player who left does not keep a
            // pending warmup that blocks the next /home.
            plugin.getHomeWarmups().remove(player.getUniqueId());
            if (!player.isOnline()) return;

            Location loc = home.toLocation(player.getWorld());
            if (loc == null) {
                player.sendMessage(ChatColor.RED + "Home '" + home.getName() + "' is in a world that no longer exists.");
                return;
            }
            // A false result from teleport is reported to the player as a combat block.
            boolean success = player.teleport(loc);
            if (success) {
                player.sendMessage(ChatColor.GREEN + "Teleported to home '" + home.getName() + "'.");
            } else {
                player.sendMessage(ChatColor.RED + "Teleport cancelled. You cannot teleport while in combat!");
            }
        }, plugin.getHomeWarmupTicks());

        return true;
    }

    private boolean handleSetHome(Player player, String[] args) {
        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + "Usage: /sethome <name>");
            return true;
        }

        // The name is lowercased before validation and storage, so /sethome Base and /sethome base
        // set the same home.
        String name = args[0].toLowerCase();
        if (!name.matches("[a-zA-Z0-9_]+") || name.length() > 32) {
            player.sendMessage(ChatColor.RED + "Invalid home name. Use letters, numbers, and underscores only (max 32 chars).");
            return true;
        }

        int max = homeManager.getMaxHomes(player.getUniqueId());
        int count = homeManager.homeCount(player.getUniqueId());

        PlayerHome existing = homeManager.getHome(player.getUniqueId(), name);
        // The limit applies only to new names; for example, with max 3 and count 3, /sethome base
        // still works when "base" already exists, replacing it.
        if (existing == null && count >= max) {
            player.sendMessage(ChatColor.RED + "You have reached the maximum of " + max + " homes. Use /delhome to remove one.");
            return true;
        }

        PlayerHome home = new PlayerHome(name, player.getLocation());
        homeManager.setHome(player.getUniqueId(), home);
        player.sendMessage(ChatColor.GREEN + "Home '" + name + "' has been set.");
        return true;
    }

    private boolean handleDelHome(Player player, String[] args) {
        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + "Usage: /delhome <name>");
            return true;
        }

        // The raw argument is passed to delHome, while the messages show it lowercased.
        boolean deleted = homeManager.delHome(player.getUniqueId(), args[0]);
        if (deleted) {
            player.sendMessage(ChatColor.GREEN + "Home '" + args[0].toLowerCase() + "' deleted.");
        } else {
            player.sendMessage(ChatColor.RED + "Home '" + args[0].toLowerCase() + "' not found.");
        }
        return true;
    }

    private boolean handleHomes(Player player) {
        List<PlayerHome> homes = homeManager.getHomes(player.getUniqueId());
        if (homes.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "You have no homes set. Use /sethome <name> to create one.");
            return true;
        }

        StringBuilder sb = new StringBuilder();
        // Produces a line such as "Your homes (2/5): base, farm", with the maximum taken from
        // HomeManager for this player.
        sb.append(ChatColor.GOLD).append("Your homes (").append(homes.size()).append("/").append(homeManager.getMaxHomes(player.getUniqueId())).append("): ");
        for (int i = 0; i < homes.size(); i++) {
            if (i > 0) sb.append(ChatColor.GRAY).append(", ");
            sb.append(ChatColor.WHITE).append(homes.get(i).getName());
        }
        player.sendMessage(sb.toString());
        return true;
    }
}
