// Stand-in for org.bukkit.event.inventory.InventoryClickEvent (Bukkit API): a click on a raw slot of a view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int rawSlot;
    private final boolean rightClick;
    private final boolean shiftClick;
    private final boolean doubleClick;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean rightClick, boolean shiftClick, boolean doubleClick) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
        this.shiftClick = shiftClick;
        this.doubleClick = doubleClick;
    }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public boolean isRightClick() { return rightClick; }
    public boolean isShiftClick() { return shiftClick; }
    public ItemStack getCurrentItem() { return view.getItem(rawSlot); }
    public void setCurrentItem(ItemStack item) { view.setItem(rawSlot, item); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    /**
     * The type comes from three flags alone, so Bukkit's middle, number-key, drop and other click
     * types never occur here.
     */
    public ClickType getClick() {
        if (doubleClick) return ClickType.DOUBLE_CLICK;
        if (rightClick) return shiftClick ? ClickType.SHIFT_RIGHT : ClickType.RIGHT;
        return shiftClick ? ClickType.SHIFT_LEFT : ClickType.LEFT;
    }
}
