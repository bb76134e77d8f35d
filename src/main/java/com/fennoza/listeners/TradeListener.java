/*
 * Enforces who may touch which slots of a two-player trade window, and passes close and quit
 * events on to the session. Each handler first checks that the view's top inventory is held by a
 * TradeSession. It then works out slot ownership from which of the session's two inventories is
 * open: in inventoryP1 the left column belongs to player1 and the right column to player2, and in
 * inventoryP2 it is the reverse. Clicks and drags that are let through are reported with
 * scheduleSync, and during a running countdown they first unready the acting player. Closing an
 * unfinished trade, or quitting, calls cancelForPlayer.
 */
package com.fennoza.listeners;

import com.fennoza.FennoZa;
import com.fennoza.model.TradeSession;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class TradeListener implements Listener {

    /**
     * Used only by onPlayerQuit, to reach the trade manager.
     */
    private final FennoZa plugin;

    public TradeListener(FennoZa plugin) {
        this.plugin = plugin;
    }

    // ── Left/right slot helpers ────────────────────────────────────────────────

    private boolean inLeftSlots(int slot) {
        // Linear scan of LEFT_SLOTS; whose offer this column holds depends on which of the two
        // session inventories is open.
        for (int s : TradeSession.LEFT_SLOTS) if (s == slot) return true;
        return false;
    }

    /**
     * Same scan over RIGHT_SLOTS, the column owned by the other player of the inventory being
     * viewed.
     */
    private boolean inRightSlots(int slot) {
        for (int s : TradeSession.RIGHT_SLOTS) if (s == slot) return true;
        return false;
    }

    /**
     * Moves the shift-clicked stack from the player's inventory into the first
     * empty left-column slot of the open trade inventory.
     */
    private void handleBottomShiftClick(Player player, TradeSession session, InventoryClickEvent event) {
        // Null or air means an empty slot was shift-clicked, so there is nothing to move.
        ItemStack current = event.getCurrentItem();
        if (current == null || current.getType().isAir()) return;

        // Picks the session inventory this view shows; the left column of that inventory is the
        // clicking player's own offer.
        Inventory theirInv = session.getInventoryP1().equals(event.getView().getTopInventory())
                ? session.getInventoryP1()
                : session.getInventoryP2();

        // Find first empty slot in their left-column slots
        for (int slot : TradeSession.LEFT_SLOTS) {
            // Only empty or air slots qualify, so a partial stack of the same item is not topped
            // up. If every left slot is filled, nothing moves, while the caller has already
            // cancelled the click.
            ItemStack existing = theirInv.getItem(slot);
            if (existing == null || existing.getType().isAir()) {
                // The whole stack is copied in and the source slot is then cleared, so the item
                // moves rather than being duplicated; for example, 32 cobblestone leave the
                // player's inventory and land in the first free left slot.
                theirInv.setItem(slot, current.clone());
                event.setCurrentItem(null);
                session.scheduleSync();
                // A changed offer mid-countdown drops the player's ready state, so the offer must
                // be confirmed again.
                if (session.isCountdownActive()) {
                    session.setNotReady(player.getUniqueId());
                }
                return;
            }
        }
    }

    // ── Click events ───────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can act in a trade; any other clicker is ignored.
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        Inventory top = event.getView().getTopInventory();
        InventoryHolder holder = top.getHolder();

        if (!(holder instanceof TradeSession)) return;
        TradeSession session = (TradeSession) holder;

        UUID uuid = player.getUniqueId();
        boolean isP1 = uuid.equals(session.getPlayer1());
        boolean isP2 = uuid.equals(session.getPlayer2());

        // A viewer who is neither trader may not change anything.
        if (!isP1 && !isP2) {
            event.setCancelled(true);
            return;
        }

        // A double-click gathers similar items from the whole view, the other side's offer and the
        // locked slots included, so it is never allowed here.
        if (event.getClick() == ClickType.DOUBLE_CLICK) {
            event.setCancelled(true);
            return;
        }

        // Raw slots number the top inventory from 0 to topSize - 1 and continue into the player's
        // inventory below, so this range test tells which half was clicked. Negative values, which
        // are clicks outside the window, fall to the else branch.
        int rawSlot = event.getRawSlot();
        int topSize = top.getSize();

        // ── Click happened in the top (trade) inventory ───────────────────────
        if (rawSlot >= 0 && rawSlot < topSize) {
            // Locked slots — always cancel
            if (TradeSession.LOCKED_SLOTS.contains(rawSlot)) {
                event.setCancelled(true);
                return;
            }

            // Slot ownership check
            Inventory clickedInv = event.getInventory();
            // For a top click this is the top inventory, so it decides whose view is being clicked
            // and therefore who owns each column.
            boolean isP1Inv = clickedInv.equals(session.getInventoryP1());

            // Allow ready button clicks — silently ignore for wrong player
            if (rawSlot == TradeSession.READY_LEFT) {
                // Ready buttons never move items and only toggle readiness. READY_LEFT belongs to
                // the left-column owner: player2 clicking it in inventoryP2 toggles player2, while
                // player1 clicking it there does nothing.
                event.setCancelled(true);
                UUID readyOwner = isP1Inv ? session.getPlayer1() : session.getPlayer2();
                if (uuid.equals(readyOwner)) session.toggleReadyFor(uuid);
                return;
            }
            if (rawSlot == TradeSession.READY_RIGHT) {
                event.setCancelled(true);
                // Mirrored case: READY_RIGHT belongs to this inventory's right-column owner.
                UUID readyOwner = isP1Inv ? session.getPlayer2() : session.getPlayer1();
                if (uuid.equals(readyOwner)) session.toggleReadyFor(uuid);
                return;
            }

            // Trade slots — must be your own
            if (inLeftSlots(rawSlot)) {
                // Example: in inventoryP1 a left slot belongs to player1, so a click there from
                // player2 is cancelled. Top slots outside both columns pass without an ownership
                // check.
                UUID owner = isP1Inv ? session.getPlayer1() : session.getPlayer2();
                if (!uuid.equals(owner)) { event.setCancelled(true); return; }
            } else if (inRightSlots(rawSlot)) {
                UUID owner = isP1Inv ? session.getPlayer2() : session.getPlayer1();
                if (!uuid.equals(owner)) { event.setCancelled(true); return; }
            }

            // A change to the offer during the countdown unreadies the clicking player
            if (!event.isCancelled() && session.isCountdownActive()) {
                // Only clicks that were let through can alter an offer, so only they unready the
                // clicker and reach scheduleSync.
                session.setNotReady(uuid);
            }
            if (!event.isCancelled()) session.scheduleSync();

        } else {
            // ── Click in the player's own inventory (shift-click) ─────────────
            if (event.isShiftClick()) {
                // A normal shift-click would let the server choose the target slot in the top
                // inventory, so it is cancelled and replayed into the clicker's own left column.
                // Other clicks in the bottom inventory pass unchanged and trigger no sync.
                event.setCancelled(true);
                handleBottomShiftClick(player, session, event);
            }
        }
    }

    // ── Drag events ────────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        Inventory top = event.getView().getTopInventory();
        InventoryHolder holder = top.getHolder();

        if (!(holder instanceof TradeSession)) return;
        TradeSession session = (TradeSession) holder;

        UUID uuid = player.getUniqueId();
        boolean isP1 = uuid.equals(session.getPlayer1());
        boolean isP2 = uuid.equals(session.getPlayer2());

        // Ownership comes from the view's top inventory, following the same rule as the click
        // handler.
        boolean isP1Inv = top.equals(session.getInventoryP1());

        // Every slot the drag covers is checked, and one forbidden slot cancels the whole drag and
        // ends the loop.
        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot >= top.getSize()) continue; // bottom inventory — always OK

            // Ready buttons and locked slots can never receive dragged items, whoever drags.
            if (rawSlot == TradeSession.READY_LEFT ||
                rawSlot == TradeSession.READY_RIGHT) {
                event.setCancelled(true);
                return;
            }
            if (TradeSession.LOCKED_SLOTS.contains(rawSlot)) {
                event.setCancelled(true);
                return;
            }
            // Same column ownership as for clicks: left belongs to this inventory's player, right
            // to the other player.
            if (inLeftSlots(rawSlot)) {
                UUID owner = isP1Inv ? session.getPlayer1() : session.getPlayer2();
                if (!uuid.equals(owner)) { event.setCancelled(true); return; }
            } else if (inRightSlots(rawSlot)) {
                UUID owner = isP1Inv ? session.getPlayer2() : session.getPlayer1();
                if (!uuid.equals(owner)) { event.setCancelled(true); return; }
            }
        }

        // An allowed drag during the countdown unreadies the dragging player
        if (!event.isCancelled()) {
            // Unreadying happens only during a countdown, but any allowed drag schedules a sync,
            // including one that covers only the player's own inventory.
            if (session.isCountdownActive()) session.setNotReady(uuid);
            session.scheduleSync();
        }
    }

    // ── Close event ────────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;

        Player player = (Player) event.getPlayer();
        Inventory top = event.getView().getTopInventory();
        InventoryHolder holder = top.getHolder();

        if (!(holder instanceof TradeSession)) return;
        TradeSession session = (TradeSession) holder;

        // Once a trade is completed, closing its window is expected and is not reported as a
        // cancellation.
        if (session.isCompleted()) return; // completed trade — not a cancel

        // Any other close of a trade view, by either trader, cancels the trade for that player.
        session.cancelForPlayer(player, "You closed the trade.");
    }

    // ── Disconnect cleanup ─────────────────────────────────────────────────────

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // The session is found through the trade manager by player, not through an open view; null
        // means the player was not trading.
        TradeSession session = plugin.getTradeManager().getSession(player);
        if (session != null) {
            session.cancelForPlayer(player, ChatColor.RED + "Player disconnected.");
        }
    }
}
