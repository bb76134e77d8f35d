/*
 * Tests homes and teleport requests. For homes it covers setting, listing, tab completion, use and
 * deletion, name rules, the limit of three homes, warmups cancelled by movement, and homes whose
 * world is gone after a restart. For requests it covers accepting, denying, duplicates, cancelling
 * by moving, and the target quitting. Warmups are set to one second, and the tests wait 1.5
 * seconds to pass them. Disabled features must answer every command with their own message.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class HomeAndTeleportTest extends PluginTest {

    @Test
    void homesAreSetListedUsedDeletedAndKeptOverARestart() throws Exception {
        start("home.warmup-seconds", 1);
        Player p1 = join("p1");
        p1.perform("/sethome base");
        // base was set where p1 joined, at x = 0. farm is set five blocks away.
        p1.move(5, 64, 5, null);
        p1.perform("/sethome farm");
        p1.perform("/homes");
        assertEquals("Your homes (2/3): base, farm", last(p1));
        assertEquals(List.of("base"), server.tabComplete(p1, "home b"));
        // "Base" finds the home saved as base, so home names match without case.
        p1.perform("/home Base");
        seconds(1.5);
        assertEquals("Teleported to home 'base'.", last(p1));
        assertEquals(0, p1.getLocation().getX());
        p1.perform("/delhome farm");
        p1.perform("/home farm");
        assertEquals("Home 'farm' not found.", last(p1));

        restart();
        p1 = join("p1");
        p1.perform("/homes");
        assertEquals("Your homes (1/3): base", last(p1));
    }

    @Test
    void homeNamesLimitWarmupAndMissingWorld() throws Exception {
        start("home.warmup-seconds", 1);
        Player p1 = join("p1");
        p1.perform("/sethome");
        assertEquals("Usage: /sethome <name>", last(p1));
        p1.perform("/sethome bad-name!");
        assertTrue(last(p1).startsWith("Invalid home name."));
        // home and a are set in world, b in the nether, and c is refused as a fourth home.
        p1.perform("/sethome home");
        p1.perform("/sethome a");
        p1.move(5, 64, 5, "nether");
        p1.perform("/sethome b");
        p1.perform("/sethome c");
        assertTrue(last(p1).contains("maximum of 3 homes"));
        p1.move(7, 64, 0, "world");
        // Setting a again while at the limit succeeds, so replacing an existing home does not
        // count against the maximum.
        p1.perform("/sethome a");
        assertEquals("Home 'a' has been set.", last(p1));

        // A home named "home" exists, so /home with no name starts its warmup, and the next /home
        // is refused while that warmup is running.
        p1.perform("/home");
        p1.perform("/home a");
        assertEquals("You already have a home teleport in progress.", last(p1));
        // A 0.4-block step does not cancel the warmup, but the move to x = 8 does.
        p1.move(7.4, 64, 0, null);
        assertFalse(got(p1, "cancelled"));
        p1.move(8, 64, 0, null);
        assertEquals("Home teleport cancelled — you moved!", last(p1));
        seconds(1.5);
        // p1 stays at x = 8 after the warmup would have finished.
        assertEquals(8, p1.getLocation().getX());

        restart();
        p1 = join("p1");
        p1.perform("/home b");
        seconds(1.5);
        // The nether world where b was set is not there after the restart, so the teleport reports
        // it.
        assertEquals("Home 'b' is in a world that no longer exists.", last(p1));
    }

    @Test
    void aCancelledWarmupLeavesTheNextHomeItsOwnTeleport() throws Exception {
        start("home.warmup-seconds", 1);
        Player p1 = join("p1");
        p1.perform("/sethome base");
        p1.move(30, 64, 30, null);
        p1.perform("/sethome farm");
        p1.move(10, 64, 10, null);
        p1.perform("/home farm");
        // farm's warmup started at 0 s. The move at 0.5 s cancels it, and /home base starts a new
        // one-second warmup that ends at 1.5 s.
        seconds(0.5);
        p1.move(14, 64, 14, null);
        p1.perform("/home base");
        // At 1.25 s, farm's original timer has run out, but no farm teleport happened.
        seconds(0.75);
        assertFalse(got(p1, "Teleported to home 'farm'."));
        // At 1.75 s, base's own warmup is over and p1 is back at x = 0.
        seconds(0.5);
        assertEquals("Teleported to home 'base'.", last(p1));
        assertEquals(0, p1.getLocation().getX());
    }

    @Test
    void acceptedRequestTeleportsTheSenderAfterItsWarmup() throws Exception {
        start("tpa.warmup-seconds", 1);
        Player p1 = join("p1"), p2 = join("p2");
        p2.move(20, 64, 20, null);
        p1.perform("/tpa p2");
        assertTrue(last(p2).contains("/tpaccept to accept or /tpdeny to deny"));
        p2.perform("/tpaccept");
        seconds(1.5);
        // The sender is the one who moves, to p2's x = 20.
        assertEquals(20, p1.getLocation().getX());
        assertEquals("You have been teleported to p2.", last(p1));
        assertEquals("p1 has been teleported to you.", last(p2));
    }

    @Test
    void requestRulesOldestFirstMoveAndQuit() throws Exception {
        start("tpa.warmup-seconds", 1);
        Player p1 = join("p1"), p2 = join("p2"), p3 = join("p3");
        p1.perform("/tpa p1");
        assertEquals("You cannot teleport to yourself.", last(p1));
        p1.perform("/tpa nobody");
        assertEquals("Player 'nobody' is not online.", last(p1));
        p1.perform("/tpa p2");
        p1.perform("/tpa p2");
        assertEquals("You already have a pending request for that player.", last(p1));

        // p2 now has requests from p1 and from p3. /tpdeny answers the older one (p1), and
        // /tpaccept then takes p3's.
        p3.perform("/tpa p2");
        p2.perform("/tpdeny");
        assertEquals("p2 has denied your teleport request.", last(p1));
        p2.perform("/tpaccept");
        assertTrue(last(p3).startsWith("Teleport request accepted!"));
        // The sender moving during the warmup cancels it with a message to both players, and p3
        // stays at x = 30.
        p3.move(30, 64, 30, null);
        assertEquals("Teleport cancelled — you moved!", last(p3));
        assertEquals("p3 moved — teleport cancelled.", last(p2));
        seconds(1.5);
        assertEquals(30, p3.getLocation().getX());

        p1.perform("/tpa p2");
        // When the target quits, any sender with a pending request to it is told.
        server.quit(p2);
        assertEquals("Your teleport request target has disconnected.", last(p1));
    }

    @Test
    void disabledSystemsAnswerEachCommand() throws Exception {
        start("features.home-system", false, "features.tpa-system", false);
        Player p1 = join("p1");
        for (String c : List.of("/home", "/sethome a", "/delhome a", "/homes")) {
            p1.perform(c);
            assertEquals("Home system is disabled.", last(p1));
        }
        for (String c : List.of("/tpa p1", "/tpaccept", "/tpdeny")) {
            p1.perform(c);
            assertEquals("TPA system is disabled.", last(p1));
        }
    }
}
