/*
 * Sets or clears a player's nickname through NicknameManager, keyed by UUID. A sender that is not
 * a player, a disabled feature, or anything other than exactly one argument is refused before the
 * manager is touched.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.NicknameManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /nick <name> and /nick off. The nickname is stored with its & codes already translated,
 * because ChatListener shows it as legacy text.
 */
public class NicknameCommand implements CommandExecutor {

    private final FennoZa plugin;
    private final NicknameManager nicknameManager;

    public NicknameCommand(FennoZa plugin, NicknameManager nicknameManager) {
        this.plugin = plugin;
        this.nicknameManager = nicknameManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (!plugin.isNicknameEnabled() || nicknameManager == null) {
            player.sendMessage(ChatColor.RED + "Nickname system is disabled.");
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usage: /nick <name|off>");
            return true;
        }

        // Any casing of off clears the nickname, so that word itself can never be set as a
        // nickname.
        if (args[0].equalsIgnoreCase("off")) {
            if (nicknameManager.removeNickname(player.getUniqueId())) {
                player.sendMessage(ChatColor.GREEN + "Your nickname has been removed.");
            } else {
                player.sendMessage(ChatColor.RED + "You have no nickname.");
            }
            return true;
        }

        // Turns & codes into section-sign codes, so &aBob is stored as Bob in green. Since the
        // name is a single argument, it cannot contain spaces.
        String nickname = ChatColor.translateAlternateColorCodes('&', args[0]);
        nicknameManager.setNickname(player.getUniqueId(), nickname);
        // RESET clears the message's green so the nickname shows its own colours, and GREEN
        // afterwards restores it for the full stop.
        player.sendMessage(ChatColor.GREEN + "Your nickname is now " + ChatColor.RESET + nickname + ChatColor.GREEN + ".");
        return true;
    }
}
