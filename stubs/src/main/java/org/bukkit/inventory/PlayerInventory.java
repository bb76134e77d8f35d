// Stand-in for org.bukkit.inventory.PlayerInventory (Bukkit API): 36 slots, slot 0 held in the main hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(null, 36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        // Always slot 0 here; Bukkit's main hand is the selected hotbar slot.
        return getItem(0);
    }
}
