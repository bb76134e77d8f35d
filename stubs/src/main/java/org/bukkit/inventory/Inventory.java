// Stand-in for org.bukkit.inventory.Inventory (Bukkit API): slots of ItemStacks with a holder and a title.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public String getTitle() { return title; }

    /** The stored stack itself, so a change of its amount changes the slot; an amount of 0 empties it. */
    public ItemStack getItem(int slot) {
        if (items[slot] != null && items[slot].getAmount() <= 0) items[slot] = null;
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    /** Fills similar stacks up to 64, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int amount = stacks[i].getAmount();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int slot = 0; slot < items.length && amount > 0; slot++) {
                    ItemStack here = getItem(slot);
                    if (pass == 0 && here != null && here.isSimilar(stacks[i])) {
                        // Fills to 64 whatever the material; Bukkit stops at the item's own
                        // maximum stack size.
                        int moved = Math.min(amount, ItemStack.MAX_STACK - here.getAmount());
                        here.setAmount(here.getAmount() + Math.max(0, moved));
                        amount -= Math.max(0, moved);
                    } else if (pass == 1 && here == null) {
                        ItemStack put = stacks[i].clone();
                        put.setAmount(Math.min(amount, ItemStack.MAX_STACK));
                        items[slot] = put;
                        amount -= put.getAmount();
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }
}
