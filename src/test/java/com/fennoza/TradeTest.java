/*
 * Tests the trade feature with simulated players: requests and replies, the shared trade view, the
 * ready countdown and the return of offers. trading leaves p1 and p2 in an open trade with one
 * offer each; seconds advances server ticks, and at and drag read a view slot or fire a drag
 * through the plug-in's listeners.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class TradeTest extends PluginTest {

    Player p1, p2;

    /** p1 offers 5 diamonds, p2 3 iron, in an open trade. */
    void trading() throws Exception {
        start();
        p1 = join("p1");
        p2 = join("p2");
        p1.give(new ItemStack(Material.DIAMOND, 5));
        p2.give(new ItemStack(Material.IRON_INGOT, 3));
        p1.perform("/trade p2");
        assertTrue(got(p2, "/tradeaccept to accept or /tradedeny"));
        p2.perform("/tradeaccept");
        // Raw slot 54 holds each player's given stack, and clicking it with the last flag set puts
        // it in that player's offer, shown at slot 0 of one's own view and slot 5 of the
        // partner's.
        p1.click(54, false, true);
        p2.click(54, false, true);
        seconds(0.1);
    }

    static Material at(Player p, int rawSlot) {
        ItemStack item = p.getOpenView().getItem(rawSlot);
        return item == null ? null : item.getType();
    }

    boolean drag(Player p, Integer... slots) {
        InventoryDragEvent e = new InventoryDragEvent(p.getOpenView(), Set.of(slots));
        server.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    @Test
    void bothReadyExchangesTheOffersAfterTheCountdown() throws Exception {
        trading();
        assertEquals(Material.IRON_INGOT, at(p1, 5));
        assertEquals(Material.DIAMOND, at(p2, 5));
        p1.click(47, false, false);
        p2.click(47, false, false);
        // Raw slot 47 is each player's ready button; once both are ready the exchange comes
        // between 4.5 and 5.5 seconds later, not done at 4.5 but done one second on.
        seconds(4.5);
        assertFalse(got(p1, "Trade completed!"));
        seconds(1);
        // p1's 3 iron land in slot 0, which the 5 diamonds left empty.
        assertEquals(3, p1.getInventory().getItem(0).getAmount());
        assertEquals(Material.IRON_INGOT, p1.getInventory().getItem(0).getType());
        assertEquals(Material.DIAMOND, p2.getInventory().getItem(0).getType());
        assertTrue(got(p1, "Trade completed!") && got(p2, "Trade completed!"));
        assertNull(p1.getOpenView());
        assertNull(p2.getOpenView());
    }

    @Test
    void eachPlayerChangesOnlyTheirOwnSideAndAChangeStopsTheCountdown() throws Exception {
        trading();
        p1.give(new ItemStack(Material.IRON_INGOT));
        // The extra iron lands in raw slot 54; the double-click gathers only that 1, so the 3 iron
        // in p2's offer are not collected.
        p1.doubleClick(54);
        assertEquals(1, p1.getOpenView().getCursor().getAmount());
        assertEquals(Material.IRON_INGOT, at(p1, 5));
        // Slots 5, 4 and 51 of p2's view are not p2's to change: the cursor stays empty and p1's
        // offer and red button are untouched.
        for (int slot : new int[] {5, 4, 51}) p2.click(slot, false, false);
        assertNull(p2.getOpenView().getCursor());
        assertEquals(Material.DIAMOND, at(p1, 0));
        assertEquals(Material.RED_WOOL, at(p1, 47));
        // Drags over 5, over 0 with 14, over 47 or over 13 are cancelled, while drags over slots 1
        // and 2 or lower slot 60 go through.
        assertTrue(drag(p2, 5) && drag(p2, 0, 14) && drag(p2, 47) && drag(p2, 13));
        assertFalse(drag(p2, 1, 2) || drag(p2, 60));

        p1.click(47, false, false);
        p2.click(47, false, false);
        seconds(1);
        // One second into the countdown p2 takes back its offer from slot 0, which resets both
        // ready flags.
        p2.click(0, false, false);
        assertTrue(got(p1, "ready status reset") && got(p2, "ready status reset"));
        seconds(0.1);
        // After the update p1 sees slot 51 red again and p2's offer gone from slot 5; the later
        // six seconds show the countdown stopped.
        assertEquals(Material.RED_WOOL, at(p1, 51));
        assertNull(at(p1, 5));
        seconds(6);
        assertFalse(got(p1, "Trade completed!"));
    }

    @Test
    void closingOrQuittingGivesEachOfferBack() throws Exception {
        trading();
        // Closing the view cancels for both and returns each offer to its owner's slot 0.
        p1.closeInventory();
        assertTrue(got(p2, "Trade cancelled"));
        assertEquals(Material.DIAMOND, p1.getInventory().getItem(0).getType());
        assertEquals(Material.IRON_INGOT, p2.getInventory().getItem(0).getType());
        assertNull(p2.getOpenView());

        p1.perform("/trade p2");
        p2.perform("/tradeaccept");
        p1.click(54, false, true);
        p2.click(54, false, true);
        // Quitting cancels the same way: the full 5 and 3 come back and p1 leaves the trade.
        server.quit(p2);
        assertTrue(got(p1, "Trade cancelled: Player disconnected."));
        assertEquals(5, p1.getInventory().getItem(0).getAmount());
        assertEquals(3, p2.getInventory().getItem(0).getAmount());
        assertFalse(plugin.getTradeManager().isInTrade(p1));
    }

    @Test
    void rangeIsCheckedAtRequestAndAtAccept() throws Exception {
        start();
        Player p1 = join("p1"), p2 = join("p2");
        p2.move(11, 64, 0, null);
        p2.perform("/trade p1");
        assertEquals("That player is too far away (max 10 blocks).", last(p2));
        p2.move(5, 64, 0, "nether");
        p2.perform("/trade p1");
        assertEquals("That player is too far away or in a different world.", last(p2));
        // At exactly 10 blocks the request goes through, yet the accept checks again and fails
        // once p2 is 20 blocks off or in another world.
        p2.move(10, 64, 0, "world");
        p2.perform("/trade p1");
        p2.move(20, 64, 0, null);
        p1.perform("/tradeaccept");
        assertEquals("That player is too far away (max 10 blocks).", last(p1));
        p2.move(0, 64, 0, "nether");
        p1.perform("/tradeaccept");
        assertEquals("That player is too far away or in a different world.", last(p1));
        p2.move(3, 64, 0, "world");
        p1.perform("/tradeaccept");
        assertTrue(plugin.getTradeManager().isInTrade(p1));

        server.stop();
        // With trade.range at 0 both the distance and world checks are skipped, as the 500-block
        // trade across worlds shows.
        start("trade.range", 0);
        p1 = join("p1");
        p2 = join("p2");
        p2.move(500, 64, 0, "nether");
        p2.perform("/trade p1");
        p1.perform("/tradeaccept");
        assertTrue(got(p1, "Trade started with p2."));
    }

    @Test
    void acceptAndDenyTakeTheNewestRequest() throws Exception {
        start();
        Player p1 = join("p1"), p2 = join("p2"), p3 = join("p3"), p4 = join("p4");
        p2.perform("/trade p1");
        p2.perform("/trade p1");
        assertEquals("You already have a pending trade request for that player.", last(p2));
        p3.perform("/trade p1");
        p4.perform("/trade p1");
        // With requests from p2, p3 and p4 pending, deny answers p4, the newest, and accept then
        // takes p3.
        p1.perform("/tradedeny");
        assertEquals("p1 has denied your trade request.", last(p4));
        p1.perform("/tradeaccept");
        assertTrue(got(p1, "Trade started with p3."));
        p2.perform("/trade p3");
        assertEquals("That player is already in a trade.", last(p2));
        p4.perform("/trade p4");
        assertEquals("You cannot trade with yourself.", last(p4));
    }
}
