/*
 * Turns right-clicked cash notes into account balance. A note is paper whose display name matches
 * the cash command's note name and whose lore has a "Value:" line. The number on that line is
 * deposited into the player's account and one item is taken from the stack. The interaction is
 * cancelled so the paper is not used normally.
 */
package com.fennoza.listeners;

import com.fennoza.FennoZa;
import com.fennoza.commands.CashCommand;
import com.fennoza.managers.EconomyManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CashItemListener implements Listener {

    private final FennoZa plugin;
    private final EconomyManager manager;

    public CashItemListener(FennoZa plugin, EconomyManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInteract(PlayerInteractEvent event) {
        // Check for right click action
        if (!event.getAction().name().contains("RIGHT_CLICK")) return;

        ItemStack item = event.getItem();
        if (item == null || item.getType() == Material.AIR) return;

        // Check if it is a Cash Note: paper under the name that /cash gives it
        if (item.getType() != Material.PAPER || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        if (!CashCommand.NOTE_NAME.equals(meta.getDisplayName())) return;

        // The note's value is read from its lore
        if (!meta.hasLore()) return;

        double value = parseCashValue(meta);
        // A missing, unparsable or non-positive value leaves the click untouched.
        if (value <= 0) return;

        // It is a valid cash note
        Player p = event.getPlayer();
        event.setCancelled(true); // Prevent placing paper

        // Process
        manager.createAccount(p.getUniqueId());
        manager.deposit(p.getUniqueId(), value);

        // Consume Item
        item.setAmount(item.getAmount() - 1);

        // The singular symbol is used only for exactly 1. The value gets thousands separators and
        // no decimals.
        String currency = (value == 1) ? plugin.getConfig().getString("economy.currency-singular", "$") : plugin.getConfig().getString("economy.currency-plural", "$");
        p.sendMessage(ChatColor.GREEN + "Redeemed " + currency + String.format("%,.0f", value) + "!");
    }

    private double parseCashValue(ItemMeta meta) {
        // Lore lines are scanned in order, with color codes stripped and a case-insensitive match.
        // The first "Value:" line that yields a number decides the value.
        for (String line : meta.getLore()) {
            String stripped = ChatColor.stripColor(line);
            // Look for a "Value:" line
            int idx = stripped.toLowerCase().indexOf("value:");
            if (idx != -1) {
                 // The offset 6 skips the length of "value:".
                 String valPart = stripped.substring(idx + 6).trim();
                 // Extract the number, skipping commas and spaces
                 StringBuilder sb = new StringBuilder();
                 // Digits and dots are collected and commas and spaces skipped. Other characters
                 // before the first digit are passed over, and the first other character after one
                 // ends the number. For example, "$1,250 each" gives "1250".
                 for (char c : valPart.toCharArray()) {
                     if (Character.isDigit(c) || c == '.') sb.append(c);
                     else if (c == ',' || c == ' ') continue;
                     else if (sb.length() > 0) break; // done
                 }
                 if (sb.length() > 0) {
                     // Text such as "1.2.3" fails to parse, and the scan moves on to later lore
                     // lines.
                     try { return Double.parseDouble(sb.toString()); } catch (NumberFormatException ignored) {}
                 }
            }
        }
        // -1 means no value was found, which the caller treats as not a note.
        return -1;
    }
}
