// Stand-in for org.bukkit.event.inventory.InventoryDragEvent (Bukkit API): the cursor spread over raw slots.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Only the raw slots are kept; Bukkit's drag event also gives the new items, the cursors and the
 * drag type.
 */
public class InventoryDragEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final Set<Integer> rawSlots;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        this.view = view;
        this.rawSlots = rawSlots;
    }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public Set<Integer> getRawSlots() { return rawSlots; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
