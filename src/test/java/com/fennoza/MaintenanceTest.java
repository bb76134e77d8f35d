/*
 * Tests maintenance mode under /fennoza maintenance. It covers kicking non-ops, refusing joins
 * except for ops, scheduling with a start delay and a duration, cancel and status, keeping the
 * state in maintenance.yml across restarts, and the feature switch. join returns null when the
 * server refuses the player, which is how refusals are checked.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MaintenanceTest extends PluginTest {

    @Test
    void maintenanceKicksNonOpsAndRefusesJoinsUntilOff() throws Exception {
        start();
        server.setOp("p1", true);
        Player p1 = join("p1");
        Player p2 = join("p2");
        p1.perform("/fennoza maintenance on");
        assertTrue(got(p2, "Maintenance mode is now active."));
        // p2 is told first, and the kick lands within 0.1 s, which is two ticks.
        seconds(0.1);
        assertFalse(p2.isOnline());
        assertTrue(p1.isOnline());
        assertNull(join("p3"));
        // p4 is made op before joining and gets in while p3 is refused.
        server.setOp("p4", true);
        assertNotNull(join("p4"));
        p1.perform("/fennoza maintenance off");
        assertTrue(got(p1, "Maintenance mode has been deactivated."));
        assertNotNull(join("p3"));
    }

    @Test
    void scheduleStartsThenEndsAndCancelDropsAPendingStart() throws Exception {
        start();
        server.setOp("p1", true);
        Player p1 = join("p1");
        // "10s 1m" schedules a start 10 seconds away that lasts one minute. After 10 s joins are
        // refused, and after 60 more seconds the window has ended.
        p1.perform("/fennoza maintenance schedule 10s 1m");
        assertTrue(got(p1, "maintenance in 10s for 1m!"));
        p1.perform("/fennoza maintenance status");
        assertEquals("A maintenance start is scheduled.", last(p1));
        seconds(10);
        assertNull(join("p2"));
        seconds(60);
        assertNotNull(join("p2"));

        // A schedule with only a start delay is dropped by cancel, so six seconds later
        // maintenance is still not active.
        p1.perform("/fennoza maintenance schedule 5s");
        p1.perform("/fennoza maintenance cancel");
        seconds(6);
        p1.perform("/fennoza maintenance status");
        assertEquals("Maintenance is not active.", last(p1));
    }

    @Test
    void activeMaintenanceSurvivesARestartUnlessItsWindowEnded() throws Exception {
        start();
        // Maintenance turned on from the console is still active after the restart.
        server.dispatchCommand(server.getConsoleSender(), "fennoza maintenance on");
        restart();
        assertNull(join("p2"));
        server.stop();
        // With expiry set to 1 the file is read as a window that has already ended, so p2 can
        // join.
        Files.writeString(dir.resolve("plugins/FennoZa/maintenance.yml"), "active: true\nexpiry: 1\n");
        start();
        assertNotNull(join("p2"));
    }

    @Test
    void disabledFeatureRefusesSubcommandsAndNeverBlocksJoins() throws Exception {
        Files.createDirectories(dir.resolve("plugins/FennoZa"));
        // The file says active, yet with the feature off p2 still joins.
        Files.writeString(dir.resolve("plugins/FennoZa/maintenance.yml"), "active: true\nexpiry: -1\n");
        start("features.maintenance-mode", false);
        server.setOp("p1", true);
        Player p1 = join("p1");
        p1.perform("/fennoza maintenance on");
        assertEquals("Maintenance mode is disabled.", last(p1));
        assertNotNull(join("p2"));
    }
}
