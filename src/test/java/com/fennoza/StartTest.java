/*
 * Starts the plug-in, checks that its enable messages reach the log, then saves a home at the
 * spawn point (0, 64, 0), walks to (5, 64, 5) and checks that /home, after six seconds of ticks,
 * puts the player back at X and Z 0.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {

    @Test
    void enablesEachFeatureAndAHomeWorksAfterItsWarmup() throws Exception {
        start();
        assertTrue(server.getLog().contains("[FennoZa] FennoZa enabled!"));
        assertTrue(server.getLog().contains("[FennoZa] Home system enabled."));

        Player p1 = join("p1");
        p1.perform("/sethome base");
        p1.perform("/homes");
        assertEquals("Your homes (1/3): base", last(p1));
        p1.move(5, 64, 5, null);
        p1.perform("/home base");
        seconds(6);
        assertEquals("Teleported to home 'base'.", last(p1));
        assertEquals(0, p1.getLocation().getX());
        assertEquals(0, p1.getLocation().getZ());
    }
}
