// Stand-in for org.bukkit.inventory.ItemStack (Bukkit API): a material, an amount and its meta.
package org.bukkit.inventory;

import java.util.Objects;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    /**
     * Bukkit has no such constant; there the limit is per material, through getMaxStackSize, and
     * some items stack only to 16.
     */
    public static final int MAX_STACK = 64;

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() {
        return meta != null && (meta.hasDisplayName() || meta.hasLore());
    }

    /** A copy of the meta, as on a server: changes count once set back with setItemMeta. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && Objects.equals(o.meta, meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() {
        String s = amount + " x " + type;
        if (meta != null && meta.hasDisplayName()) s += " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"";
        if (meta != null && meta.hasLore()) s += " " + ChatColor.stripColor(String.join(" | ", meta.getLore()));
        return s;
    }
}
