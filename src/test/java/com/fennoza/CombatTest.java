/*
 * Tests the combat tag that a hit puts on both players: the chat notices, the countdown, refusing
 * commands not listed in combat.allowed-commands, cancelling teleport warmups, restarting the
 * count on a second hit, and what quitting or dying does to the tag. Each test starts the plugin
 * with its own config values through start. Time then passes through seconds, which ticks the
 * server twenty times per second.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CombatTest extends PluginTest {

    @Test
    void aHitTagsBothRefusesCommandsAndTeleportsUntilItEnds() throws Exception {
        // One-second warmups let the queued /home and /tpaccept teleports reach their end while
        // both players are still tagged, so they are seen to be cancelled. With the action-bar
        // system off, the last action-bar text is the combat countdown.
        start("combat.allowed-commands", List.of("home", "tpaccept"), "home.warmup-seconds", 1,
                "tpa.warmup-seconds", 1, "features.actionbar-system", false);
        Player p1 = join("p1"), p2 = join("p2");
        p1.perform("/sethome base");
        p1.move(3, 64, 3, null);
        // The request from p2 to p1 is pending before the hit, so p1 accepts it while tagged.
        p2.perform("/tpa p1");
        p1.hit(p2, 2);
        assertTrue(got(p2, "You are now in combat!"));
        assertTrue(got(p1, "p2 is now in combat for 10 seconds!"));
        // Two seconds into the ten-second tag, the refusal below reports 8s left.
        seconds(2);
        assertTrue(p2.getLastActionBar().endsWith("9s"));
        p1.perform("/homes");
        assertEquals("You cannot use that command while in combat! (8s left)", last(p1));
        p1.perform("/home base");
        p1.perform("/tpaccept");
        // Waiting 1.5 seconds runs past both one-second warmups. Both ends of the request get the
        // cancel message, and p1 stays at x = 3 instead of going home to the origin.
        seconds(1.5);
        assertEquals("Teleport cancelled. You cannot teleport while in combat!", last(p1));
        assertEquals("Teleport cancelled. You cannot teleport while in combat!", last(p2));
        assertEquals(3, p1.getLocation().getX());
        // Eight more seconds takes both tags past ten seconds, so they end together and /homes
        // works again.
        seconds(8);
        assertEquals("✔ You are no longer in combat.", last(p1));
        assertEquals("✔ You are no longer in combat.", last(p2));
        p1.perform("/homes");
        assertEquals("Your homes (1/3): base", last(p1));
    }

    @Test
    void allowedCommandsIgnoreCaseAndSlashAndASecondHitRestartsTheCount() throws Exception {
        // Listing "/Homes" shows that allowed commands match without case and without the leading
        // slash. With combat.action-bar off, the tag shows as a title, which is checked below.
        start("combat.allowed-commands", List.of("/Homes"), "combat.action-bar", false);
        Player p1 = join("p1"), p2 = join("p2");
        p1.hit(p2, 1);
        p1.perform("/HOMES");
        assertTrue(last(p1).startsWith("You have no homes set."));
        p1.perform("/home");
        assertTrue(last(p1).startsWith("You cannot use that command while in combat!"));
        seconds(5);
        // The hit at 5 s restarts both tags. Seven seconds later (12 s after the first hit) 10 - 7
        // = 3 seconds are left for each player.
        p2.hit(p1, 1);
        seconds(7);
        assertTrue(p1.getLastTitle().startsWith("⚔ IN COMBAT"));
        p1.perform("/home");
        assertEquals("You cannot use that command while in combat! (3s left)", last(p1));
        p2.perform("/home");
        assertEquals("You cannot use that command while in combat! (3s left)", last(p2));
    }

    @Test
    void quittingWhileTaggedKillsUnlessTurnedOffAndDeathEndsTheTag() throws Exception {
        start();
        Player p1 = join("p1"), p2 = join("p2");
        // A 20-point hit kills p2, and the death ends the tag without waiting out the count.
        p1.hit(p2, 20);
        assertTrue(got(p2, "no longer in combat"));
        p1.hit(p2, 1);
        server.quit(p2);
        assertTrue(server.getLog().stream().anyMatch(l -> l.contains("p2 logged out while in combat and was killed.")));
        // The first server is stopped so that a second one can start on the same folder with
        // kill-on-quit turned off.
        stop();

        start("combat.kill-on-quit", false);
        p1 = join("p1");
        p2 = join("p2");
        p1.hit(p2, 1);
        server.quit(p2);
        assertFalse(server.getLog().stream().anyMatch(l -> l.contains("logged out while in combat")));
        // After the 1-point hit, p2 keeps 19 health because quitting no longer kills.
        assertEquals(19, p2.getHealth());
    }
}
