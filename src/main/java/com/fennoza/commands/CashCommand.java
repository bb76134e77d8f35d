package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.EconomyManager;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Handles /cash <amount>: withdraws the amount and gives a paper cash note that CashItemListener
 * redeems on right-click.
 */
public class CashCommand implements CommandExecutor {

    /** The note's display name, which CashItemListener checks before it redeems a note. */
    public static final String NOTE_NAME = ChatColor.GREEN + "Cash Note";

    private final FennoZa plugin;
    private final EconomyManager economyManager;

    public CashCommand(FennoZa plugin, EconomyManager economyManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The Player check runs first, so the console is refused even when the economy is off.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (!plugin.isEconomyEnabled() || economyManager == null) {
            player.sendMessage(ChatColor.RED + "Economy is disabled.");
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usage: /cash <amount>");
            return true;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[0]);
        } catch (NumberFormatException e) {
            // Text that is not a number becomes -1, so the single check below rejects it.
            amount = -1;
        }
        // The note's lore shows the value in whole units, and that text is what gets redeemed, so
        // only whole amounts are accepted. !(amount > 0) refuses NaN too.
        if (!(amount > 0) || amount != Math.floor(amount)) {
            player.sendMessage(ChatColor.RED + "Amount must be a positive whole number.");
            return true;
        }

        // The withdrawal happens before the note is built, so a failed withdrawal gives no item.
        if (!economyManager.withdraw(player.getUniqueId(), amount)) {
            player.sendMessage(ChatColor.RED + "You don't have enough money.");
            return true;
        }

        // The lore shows the amount as the economy provider formats it.
        String value = plugin.getEconomyProvider().format(amount);
        ItemStack note = new ItemStack(Material.PAPER);
        ItemMeta meta = note.getItemMeta();
        // Redemption needs this exact display name, so NOTE_NAME must stay the single source of
        // it.
        meta.setDisplayName(NOTE_NAME);
        meta.setLore(List.of(
                ChatColor.GRAY + "Value: " + ChatColor.GOLD + value,
                ChatColor.YELLOW + "Right-click to redeem"
        ));
        note.setItemMeta(meta);

        // What does not fit in the inventory drops at the player's feet.
        for (ItemStack left : player.getInventory().addItem(note).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }

        player.sendMessage(ChatColor.GREEN + "Withdrew " + value + " as a cash note.");
        return true;
    }
}
