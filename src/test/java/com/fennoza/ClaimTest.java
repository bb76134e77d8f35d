/*
 * Drives the claim map GUI through the player helpers. The map is a 5 × 5 grid of cells centred on
 * the player's chunk in slot 22: green cells are free, gold are the player's own, and red belong
 * to others. Clicking a free cell claims it, and clicking your own claim opens Chunk Settings,
 * where toggles relax the break, place, interact and PvP protections. Also covers the claim limit,
 * the unclaim confirmation screen, and persistence across a restart.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.md_5.bungee.api.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ClaimTest extends PluginTest {

    /** Opens the map after the 300 ms click cooldown and clicks a cell. */
    static void mapClick(Player p, int slot, boolean right) throws InterruptedException {
        // 310 ms leaves a small margin past the cooldown, so the click is not ignored.
        Thread.sleep(310);
        p.perform("/claim");
        p.click(slot, right, false);
    }

    static Material at(Player p, int slot) {
        return p.getOpenView().getItem(slot).getType();
    }

    static String title(Player p) {
        return ChatColor.stripColor(p.getOpenView().getTitle());
    }

    @Test
    void clickingAGreenCellClaimsThatChunk() throws Exception {
        start();
        Player p1 = join("p1"), p2 = join("p2");
        p1.perform("/claim");
        assertEquals("Claim Map", title(p1));
        // Slot 22 is the player's own chunk, (0, 0) at spawn.
        assertEquals(Material.GREEN_WOOL, at(p1, 22));
        p1.click(22, false, false);
        assertEquals("Chunk (0, 0) claimed!", last(p1));
        assertEquals(Material.GOLD_BLOCK, at(p1, 22));
        p2.perform("/claim");
        assertEquals(Material.RED_WOOL, at(p2, 22));
        // Other players see the chunk as red, with the owner's name at the end of the second lore
        // line.
        assertTrue(p2.getOpenView().getItem(22).getItemMeta().getLore().get(1).endsWith("p1"));
    }

    @Test
    void eachProtectionHoldsUntilItsToggleIsOnAndSurvivesARestart() throws Exception {
        start();
        Player p1 = join("p1"), p2 = join("p2");
        mapClick(p1, 22, false);
        p1.closeInventory();
        // Straight after claiming, each protection blocks others: x = 3 lies inside chunk 0.
        assertFalse(p2.blockAction("break", 3, 64, 3));
        assertEquals("You cannot break blocks in this chunk.", last(p2));
        assertFalse(p2.blockAction("place", 3, 64, 3));
        assertEquals("You cannot place blocks in this chunk.", last(p2));
        assertFalse(p2.blockAction("interact", 3, 64, 3));
        assertEquals("You cannot interact with blocks in this chunk.", last(p2));
        // PvP is blocked in both directions: the hitter is told, and the victim stays at 20
        // health.
        p2.hit(p1, 1);
        assertEquals("PvP is disabled in this chunk.", last(p2));
        assertEquals(20, p1.getHealth());
        // x = 16 is in chunk 1, outside the claim.
        assertTrue(p2.blockAction("break", 16, 64, 3));
        assertTrue(p1.blockAction("break", 3, 64, 3) && p1.blockAction("place", 3, 64, 3)
                && p1.blockAction("interact", 3, 64, 3));
        p1.hit(p2, 1);
        assertEquals("PvP is disabled in this chunk.", last(p1));
        assertEquals(20, p2.getHealth());

        // Clicking one's own claimed cell opens the settings rather than claiming again.
        mapClick(p1, 22, false);
        assertEquals("Chunk Settings", title(p1));
        // Three toggles, in slots 11, 13 and 15; afterwards break, place, interaction and PvP are
        // all allowed, and slot 22 returns to the map.
        p1.click(11, false, false);
        p1.click(13, false, false);
        p1.click(15, false, false);
        assertEquals("Interaction allowed in this chunk.", last(p1));
        p1.click(22, false, false);
        assertEquals("Claim Map", title(p1));

        restart();
        p1 = join("p1");
        p2 = join("p2");
        assertTrue(p2.blockAction("break", 3, 64, 3) && p2.blockAction("place", 3, 64, 3)
                && p2.blockAction("interact", 3, 64, 3));
        p1.perform("/claim");
        assertEquals(Material.GOLD_BLOCK, at(p1, 22));
        p2.hit(p1, 1);
        // After the restart, hits land for 1 damage, so the toggles were saved.
        assertEquals(19, p1.getHealth());
        p1.hit(p2, 1);
        assertEquals(19, p2.getHealth());
    }

    @Test
    void theLimitRefusesAClaimAndUnclaimIsConfirmedOrCancelled() throws Exception {
        start("chunk-claim.max-claims", 1);
        Player p1 = join("p1");
        mapClick(p1, 22, false);
        // The second claim goes over the limit of 1, and the open view is closed.
        mapClick(p1, 23, false);
        assertEquals("You have reached the maximum of 1 claims.", last(p1));
        assertNull(p1.getOpenView());

        // Right-clicking your own claim asks for confirmation; slot 15 there cancels back to the
        // settings, where slot 18 leads back to the confirmation and slot 11 confirms.
        mapClick(p1, 22, true);
        assertEquals("Confirm Unclaim", title(p1));
        p1.click(15, false, false);
        assertEquals("Chunk Settings", title(p1));
        p1.click(18, false, false);
        p1.click(11, false, false);
        assertEquals("Chunk (0, 0) has been unclaimed.", last(p1));
        // Unclaiming frees the one allowed claim, so chunk (1, 0) can now be taken.
        assertNull(plugin.getChunkManager().getClaim("world", 0, 0));
        mapClick(p1, 23, false);
        assertEquals("Chunk (1, 0) claimed!", last(p1));
    }

    @Test
    void theGridCornersMapToTheChunksAroundThePlayer() throws Exception {
        start();
        Player p1 = join("p1");
        // At x = 50, z = -20 the player stands in chunk (3, -2); columns map to x and rows to z
        // around slot 22.
        p1.move(50, 64, -20, null);
        mapClick(p1, 2, false);
        // Slot 2 is row 0, column 2, i.e. two left and two up: (3 − 2, −2 − 2) = (1, −4).
        assertEquals("Chunk (1, -4) claimed!", last(p1));
        mapClick(p1, 42, false);
        // Slot 42 is row 4, column 6: (3 + 2, −2 + 2) = (5, 0).
        assertEquals("Chunk (5, 0) claimed!", last(p1));
        mapClick(p1, 6, false);
        assertEquals("Chunk (5, -4) claimed!", last(p1));
        // The reopened map now shows the newly claimed corner cell as gold.
        assertEquals(Material.GOLD_BLOCK, at(p1, 6));
    }
}
